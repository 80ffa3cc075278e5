/*
 * Orders the view changes of a change list: each view being added becomes a graph node keyed by
 * its upper-cased name and is linked to the nodes named by its parent view names. A depth-first
 * post-order walk then puts every linked parent ahead of the views that read it. Removals are
 * sorted by a comparator built from that add order. All work happens in the constructor, and the
 * getters return the internal lists themselves.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.view.targetsql;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.ddlutils.alteration.AddViewDdlChange;
import org.apache.ddlutils.alteration.RemoveViewDdlChange;
import org.apache.ddlutils.alteration.TableChangeImplBase;

/**
 * Orders view changes: a view is created after the views it reads, and dropped before them.
 */
public class ViewOrderCalculator {

  private final List<AddViewDdlChange> sortedAdd = new ArrayList<>();
  private final List<RemoveViewDdlChange> sortedRemove = new ArrayList<>();

  public ViewOrderCalculator(List<TableChangeImplBase> changes) {
    Map<String, ViewNode> nodes = new LinkedHashMap<>();
    for (TableChangeImplBase change : changes) {
      if (change instanceof AddViewDdlChange) {
        AddViewDdlChange add = (AddViewDdlChange) change;
        // A second add of the same name replaces the first node. Parent names are looked up as
        // given, so a parent is found only when its name matches the upper-cased key.
        nodes.put(add.getNewViewDdl().getName().toUpperCase(), new ViewNode(add));
      } else if (change instanceof RemoveViewDdlChange) {
        sortedRemove.add((RemoveViewDdlChange) change);
      }
    }
    for (ViewNode node : nodes.values()) {
      for (String parentName : node.getParentViewNames()) {
        ViewNode parent = nodes.get(parentName);
        // Parents that are not being added, a view naming itself, and an edge already recorded are
        // skipped, so each parent is linked at most once.
        if (parent != null && parent != node && !node.getLeaves().contains(parent)) {
          node.getLeaves().add(parent);
          parent.getRoots().add(node);
        }
      }
    }
    // Example: if B names A as a parent, visiting B first visits A and appends it, then appends B,
    // giving [A, B]. The visited flag stops a cycle from recursing forever, but the order inside a
    // cycle then follows the map's insertion order.
    nodes.values().forEach(this::visit);
    // This must run after the walk, because the comparator is given the finished add order.
    sortedRemove.sort(new RemoveViewDdlChangeComparator(sortedAdd));
  }

  private void visit(ViewNode node) {
    if (node.isVisited()) {
      return;
    }
    node.setVisited(true);
    node.getLeaves().forEach(this::visit);
    sortedAdd.add(node.getChange());
  }

  public List<AddViewDdlChange> getSortedAddViews() {
    return sortedAdd;
  }

  public List<RemoveViewDdlChange> getSortedRemoveViews() {
    return sortedRemove;
  }

  public List<String> getSortedAddViewDDL() {
    return sortedAdd.stream().map(c -> c.getNewViewDdl().getDdl()).collect(Collectors.toList());
  }

  public List<String> getSortedRemoveViewDDL() {
    return sortedRemove.stream().map(c -> c.getNewViewDdl().getDdl()).collect(Collectors.toList());
  }
}
