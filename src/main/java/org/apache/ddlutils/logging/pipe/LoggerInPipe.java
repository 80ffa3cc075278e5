/*
 * Appends INFO and ERROR messages to a shared file while holding an OS file lock on it. The first
 * 8 bytes of the file hold a size limit, written by whichever writer finds the file empty. Every
 * later write caps the file at the smaller of that header and its own limit. Messages are encoded
 * through Utils as VARCHAR2-typed records. All other levels, and the reports of write failures, go
 * to the inherited Log4j logger.
 */
package org.apache.ddlutils.logging.pipe;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.apache.ddlutils.logging.Logger;

public final class LoggerInPipe extends Logger {

  /**
   * Pause after each failed lock attempt. With the 2000 ms timeout used by write(String,String),
   * that allows roughly three attempts.
   */
  private static final long SLEEP_PERIOD = 1000;
  /**
   * Bounds the attempts only when timeout is 0. The loop gives up at i = 6, after six tries and
   * about six seconds of sleeping.
   */
  private static final int SLEEP_COUNT = 5;
  /**
   * The public write returns 0 on success or one of these negative codes.
   */
  public static final int ERROR_TIMEOUT = -5;
  /**
   * Read/write mode where every content and metadata update is written synchronously to storage.
   */
  private static final String FILE_MODE = "rws";
  public static final int ERROR_DO_NOT_LOCKED_FILE = -1;
  public static final int ERROR_OVERSIZING = -4;
  public static final int ERROR_UNKNOWN = -2;
  public static final int ERROR_FILE_IS_NOT_CLOSING = -3;
  private final String fileName;

  /**
   * The empty name is what the inherited debug and error(Object) calls use to report write
   * problems.
   */
  private LoggerInPipe(final String fileName) {
    super("");
    this.fileName = fileName;
  }

  private LoggerInPipe() {
    super("");
    this.fileName = null;
  }

  /**
   * A null name gives a logger whose info and error write nothing. Otherwise the file is created
   * if it is missing, and null is returned if creation fails.
   */
  public static LoggerInPipe init(final String fileName) {
    if (fileName == null || fileName.isEmpty()) {
      return new LoggerInPipe(fileName);
    }

    File file = Paths.get(fileName).toFile();
    if (!file.exists()) {
      try {
        file.createNewFile();
      } catch (IOException e) {
        System.err.println("Error occured while create log file.");
        return null;
      }
    }

    return new LoggerInPipe(fileName);
  }

  @Override
  public void info(String msg) {
    // Overriding only info(String) and error(String) sends just these two levels to the file.
    write("INFO", msg);
  }

  @Override
  public void error(String msg) {
    write("ERROR", msg);
  }

  /**
   * Builds text such as "INFO started", encodes it as UTF-8 and wraps it as a VARCHAR2 message. It
   * then writes with a 2000 ms lock timeout and a 10 MiB (10485760-byte) limit. The result code is
   * not inspected.
   */
  private void write(String type, String msg) {
    if (fileName != null) {
      String text = type + " " + msg;

      Utils.Message message = new Utils.Message(MsgType.VARCHAR2_TYPE, text.getBytes(StandardCharsets.UTF_8));
      write(new File(fileName), Utils.getMsg(message), 2000, 10 * 1024 * 1024);
    }
  }

  /**
   * Returns 0 when the message is appended, or when the file is already at its limit. Returns
   * ERROR_TIMEOUT, ERROR_DO_NOT_LOCKED_FILE, ERROR_OVERSIZING, ERROR_UNKNOWN or
   * ERROR_FILE_IS_NOT_CLOSING otherwise. A non-zero timeout is in milliseconds.
   */
  public int write(File file, byte[] msg, long timeout, long maxsize) {
    int rc = 0;
    int msgLength = msg.length;
    RandomAccessFile raf = null;
    FileChannel channel = null;
    FileLock lock = null;
    try {
      long startTime = System.currentTimeMillis();
      /* Пытаемся захватить файл */
      for (int i = 0; lock == null; i++) {
        /*В случае неудачи ждем*/
        if (timeout != 0 && System.currentTimeMillis() - startTime > timeout) {
          // Non-zero timeout: once elapsed time exceeds it, the loop exits with no lock, which
          // later yields ERROR_DO_NOT_LOCKED_FILE.
          if (raf != null) {
            raf.close();
          }

          break;
        }

        // Zero timeout: the attempt count sets the bound instead of the clock.
        if (timeout == 0 && i > SLEEP_COUNT) {
          if (raf != null) {
            raf.close();
          }

          rc = ERROR_TIMEOUT;
          super.debug("ERROR_TIMEOUT");
          return rc;
        }

        try {
          // A fresh handle is opened on each attempt, because the previous one is closed after a
          // failure.
          raf = new RandomAccessFile(file, FILE_MODE);
          channel = raf.getChannel();
          // tryLock returns null while another process holds the lock. It throws
          // OverlappingFileLockException when this JVM already holds an overlapping lock, and that
          // case is treated as a failed attempt.
          lock = channel.tryLock();
        } catch (OverlappingFileLockException e) {
          if (raf != null) {
            raf.close();
          }
        }

        // The handle is closed before sleeping so no open file is kept while waiting.
        if (lock == null && raf != null) {
          raf.close();
          Thread.sleep(SLEEP_PERIOD);
        }
      }

      if (lock == null) {
        rc = ERROR_DO_NOT_LOCKED_FILE;
        super.debug("ERROR_FILE_LOCK " + file.getName());
        return rc;
      }

      try {
        // Length measured before any header is written, so 0 means a brand-new file.
        long fileLength = file.length();
        if (fileLength == 0) {
          // The first writer stamps its own limit into the header. Later writers cannot raise it.
          saveFirstSize(raf, maxsize);
        }

        raf.seek(0);
        byte[] bMsg = new byte[8];
        raf.read(bMsg, 0, 8);
        // The effective limit is the smaller of the header and the caller's value. Example: header
        // 10 MiB and caller 5 MiB gives 5 MiB.
        long maxFileSize = Utils.bytesToLong(bMsg);

        if (maxFileSize < maxsize) {
          maxsize = maxFileSize;
        }

        // When the file has already reached the limit nothing is written and rc stays 0.
        if (fileLength < maxsize) {
          // A message that would cross the limit is not written at all. Example: limit 100, file
          // 90 bytes, message 20 bytes gives 110 > 100, so ERROR_OVERSIZING.
          if (msgLength + fileLength > maxsize) {
            msgLength = (int) (maxsize - fileLength);
            rc = ERROR_OVERSIZING;
            super.debug("ERROR_OVERSIZING");
          } else {
            // Appends after everything already present, including the header.
            raf.seek(file.length());
            raf.write(msg, 0, msgLength);
          }
        }
      } finally {
        // The lock is released before the outer finally closes the handle.
        if (lock != null) {
          lock.release();
        }
      }
    } catch (Exception e) {
      // Any failure, including an interrupted sleep, maps to ERROR_UNKNOWN and is logged through
      // the inherited logger.
      rc = ERROR_UNKNOWN;
      super.error("write: " + e.getMessage());
    } finally {
      if (raf != null) {
        try {
          raf.close();
        } catch (IOException e) {
          // A failed close overrides whatever code was set before.
          rc = ERROR_FILE_IS_NOT_CLOSING;
          super.error(e);
        }
      }
    }

    return rc;
  }

  /**
   * Stores the encoded limit at offset 0. write later reads it back as the first 8 bytes.
   */
  private static void saveFirstSize(RandomAccessFile raf, final long maxsize) throws IOException {
    byte[] bMsg = Utils.longToBytes(maxsize);
    raf.seek(0);
    raf.write(bMsg, 0, bMsg.length);
  }
}
