package org.apache.ddlutils.logging.pipe;

import java.nio.ByteBuffer;

/**
 * Record format of the log file: the type's code byte, a 4-byte big-endian length, the payload.
 */
final class Utils {

  private Utils() {
  }

  static final class Message {
    private final MsgType type;
    private final byte[] payload;

    Message(MsgType type, byte[] payload) {
      this.type = type;
      this.payload = payload;
    }
  }

  static byte[] getMsg(Message message) {
    return ByteBuffer.allocate(5 + message.payload.length).put(message.type.getCode())
      .putInt(message.payload.length).put(message.payload).array();
  }

  static byte[] longToBytes(long value) {
    return ByteBuffer.allocate(Long.BYTES).putLong(value).array();
  }

  static long bytesToLong(byte[] bytes) {
    return ByteBuffer.wrap(bytes).getLong();
  }
}
