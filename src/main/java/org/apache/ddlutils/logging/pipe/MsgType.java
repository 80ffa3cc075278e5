package org.apache.ddlutils.logging.pipe;

/**
 * Tags a message payload with a one-letter type and a byte code. Both letters and codes are
 * unique.
 */
enum MsgType {

  DATE_TYPE("D", (byte) 12),

  VARCHAR2_TYPE("V", (byte) 9),

  NUMBER_TYPE("N", (byte) 6),

  RAW_TYPE("R", (byte) 23),

  ROWID_TYPE("I", (byte) 11);

  private final String value;
  private final byte code;

  MsgType(String value, byte code) {
    this.value = value;
    this.code = code;
  }

  public String getType() {
    return value;
  }

  public byte getCode() {
    return code;
  }

  /**
   * The letter is matched ignoring case. Null or an unknown letter gives null.
   */
  public static MsgType getType(String item) {
    if (item == null) {
      return null;
    }

    for (MsgType value : values()) {
      if (value.value.equalsIgnoreCase(item)) {
        return value;
      }
    }

    return null;
  }

  /**
   * An unknown code gives null.
   */
  public static MsgType getType(byte code) {
    for (MsgType value : values()) {
      if (value.code == code) {
        return value;
      }
    }

    return null;
  }

  /**
   * Returns the letter, not the constant name, so valueOf(toString()) does not round-trip. Use
   * getType(String) instead.
   */
  @Override
  public String toString() {
    return value;
  }

  /**
   * Проверяет, является ли тип D
   * <p>
   * Value - "D", code = 12
   */
  public boolean isDate() {
    return MsgType.DATE_TYPE.value.equals(value);
  }

  /**
   * Проверяет, является ли тип V
   * <p>
   * Value - "V", code = 9
   */
  public boolean isVarchar2() {
    return MsgType.VARCHAR2_TYPE.value.equals(value);
  }

  /**
   * Проверяет, является ли тип N
   * <p>
   * Value - "N", code = 6
   */
  public boolean isNumber() {
    return MsgType.NUMBER_TYPE.value.equals(value);
  }

  /**
   * Проверяет, является ли тип R
   * <p>
   * Value - "R", code = 23
   */
  public boolean isRaw() {
    return MsgType.RAW_TYPE.value.equals(value);
  }

  /**
   * Проверяет, является ли тип I
   * <p>
   * Value - "I", code = 11
   */
  public boolean isRowId() {
    return MsgType.ROWID_TYPE.value.equals(value);
  }
}
