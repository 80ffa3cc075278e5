package org.apache.ddlutils.pck;

import java.util.ArrayList;
import java.util.List;

/**
 * A class named in the pck with its indexes and views.
 */
public class PckObject {

  private final List<ElementPck> indexes = new ArrayList<>();
  private final List<ElementPck> view = new ArrayList<>();

  public List<ElementPck> getIndexes() {
    return indexes;
  }

  public List<ElementPck> getView() {
    return view;
  }
}
