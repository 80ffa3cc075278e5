/*
 * Orders view drop changes so drops run in the reverse of the given create order. Each name's
 * position in the reversed list of create names is its sort key.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.view.targetsql;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.ddlutils.alteration.AddViewDdlChange;
import org.apache.ddlutils.alteration.RemoveViewDdlChange;

public class RemoveViewDdlChangeComparator implements Comparator<RemoveViewDdlChange>{
  private List<String> viewTargetSqlCreateNames;

  public RemoveViewDdlChangeComparator(List<AddViewDdlChange> viewTargetSqlCreate) {
    List<String> names = viewTargetSqlCreate.stream().map(ch -> ch.getNewViewDdl().getName()).collect(Collectors.toList());
    // Reversed so that a view created later is dropped earlier.
    Collections.reverse(names);
    this.viewTargetSqlCreateNames = names;
  }

  @Override
  public int compare(RemoveViewDdlChange o1, RemoveViewDdlChange o2) {
    // A name missing from the create list gets -1 and sorts before every listed view.
    Integer orderValueO1 = viewTargetSqlCreateNames.indexOf(o1.getNewViewDdl().getName());
    Integer orderValueO2 = viewTargetSqlCreateNames.indexOf(o2.getNewViewDdl().getName());
    return orderValueO1.compareTo(orderValueO2);
  }

}
