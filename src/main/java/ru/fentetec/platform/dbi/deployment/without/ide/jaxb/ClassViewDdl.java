package ru.fentetec.platform.dbi.deployment.without.ide.jaxb;

/**
 * A view of a class, read from views/&lt;CLASS_ID&gt;/&lt;VIEW_NAME&gt;.sql: the text is its whole DDL.
 */
public class ClassViewDdl implements Comparable<ClassViewDdl> {

  private final String name;
  private final String ddl;

  public ClassViewDdl(String name, String ddl) {
    this.name = name;
    this.ddl = ddl;
  }

  public String getName() {
    return name;
  }

  public String getDdl() {
    return ddl;
  }

  @Override
  public int compareTo(ClassViewDdl o) {
    return name.compareTo(o.name);
  }
}
