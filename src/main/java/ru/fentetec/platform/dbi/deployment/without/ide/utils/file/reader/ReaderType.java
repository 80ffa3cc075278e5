/*
 * Maps a file path to the kind of reader that handles it, picked by the path's extension.
 */
package ru.fentetec.platform.dbi.deployment.without.ide.utils.file.reader;

public enum ReaderType {
  TBP(".hbm.xml"), INDEX(".idx.xml"), CONSTRAINT(".chk.xml"), NESTED_TABLE(".nstd.xml"), VIEW_DDL(".sql"), PART_PROFILE(".part.xml"), NONE(".none");

  private String extension;

  ReaderType(String extension) {
    this.extension = extension;
  }

  /**
   * Checks constants in declaration order and returns the first whose extension ends the path, so
   * "a.idx.xml" gives INDEX; a path matching none gives NONE.
   */
  public static ReaderType getReaderTypeByFilePath(String filePath) {
    for (ReaderType type : values()) {
      if (filePath.endsWith(type.extension)) {
        return type;
      }
    }

    return ReaderType.NONE;
  }

  public String getExtension() {
    return extension;
  }
}
