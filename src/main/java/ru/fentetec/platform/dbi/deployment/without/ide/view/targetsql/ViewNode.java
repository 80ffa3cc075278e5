package ru.fentetec.platform.dbi.deployment.without.ide.view.targetsql;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ddlutils.alteration.AddViewDdlChange;
import org.apache.ddlutils.model.ViewDdl;

public class ViewNode {
  /**
   * A match is a whole name: it starts after a character that no name holds and runs up to the
   * next one. Only the all-upper "VW_" and all-lower "vw_" prefixes match.
   */
  private static final Pattern viewNames = Pattern.compile("(?<![\\w#$])(VW_|vw_)[\\w#$]*");
  private String name;
  private AddViewDdlChange change;
  private List<ViewNode> leaves;
  private List<ViewNode> roots;
  private boolean visited;
  private List<String> leavesViewNames;

  public ViewNode(AddViewDdlChange change) {
    ViewDdl view = change.getNewViewDdl();
    this.change = change;
    this.name = view.getName();
    this.leaves = new ArrayList<>();
    this.roots = new ArrayList<>();
    this.visited = false;
    // Holds the names of the views this view's definition refers to, excluding itself.
    this.leavesViewNames = findLeavesViewNames(view.getDdl(), view.getName());
  }

  public String getName() {
    return name;
  }

  public AddViewDdlChange getChange() {
    return change;
  }

  public List<ViewNode> getLeaves() {
    return leaves;
  }

  public List<ViewNode> getRoots() {
    return roots;
  }

  public boolean isVisited() {
    return visited;
  }

  public void setVisited(boolean visited) {
    this.visited = visited;
  }

  public List<String> getParentViewNames() {
    return leavesViewNames;
  }

  private static List<String> findLeavesViewNames(String ddl, String name) {
    List<String> list = new ArrayList<>();
    Matcher m = viewNames.matcher(ddl);

    while (m.find()) {
      // Upper-cased to compare with stored names. A view referenced several times is listed
      // several times.
      String currentViewName = m.group().toUpperCase();
      // exclude the view's reference to itself
      if (!currentViewName.equalsIgnoreCase(name)) {
        list.add(currentViewName);
      }
    }

    return list;
  }
}
