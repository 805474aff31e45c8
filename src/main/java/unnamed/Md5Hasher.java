/*
 * Computes a file's MD5 by streaming it through MessageDigest in 8 KB chunks and returns the
 * digest as lowercase hex. When getting the digest, opening the file or reading it fails, it logs
 * the failure and returns null instead.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {

  /**
   * Get MD5 digest for file as a 32-character hex string, or null on failure.
   */
  public static String computeMd5(File updateFile) {
    MessageDigest shaDigest = null;
    try {
      shaDigest = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      Logger.exception(e, "Exception while getting digest");
      return null;
    }

    InputStream inputStream = null;
    try {
      inputStream = new FileInputStream(updateFile);
    } catch (FileNotFoundException e) {
      Logger.exception(e, "Exception while getting FileInputStream");
      return null;
    }

    byte[] bytes = new byte[8192];
    int byteCount;
    try {
      while ((byteCount = inputStream.read(bytes)) > 0) {
        shaDigest.update(bytes, 0, byteCount);
      }

      byte[] digest = shaDigest.digest();
      // BigInteger drops leading zeros, so the hex is space-padded to 32 characters and the spaces
      // become zeros. For example, a digest starting with byte 0x0a yields 31 hex digits starting
      // "a", restored to "0a…".
      return String.format("%32s", new BigInteger(1, digest).toString(16)).replace(' ', '0');
    } catch (IOException ex) {
      Logger.exception(ex, "Unable to process file for MD5");
      return null;
    } finally {
      try {
        // Runs after both success and read failure, since the stream is already open at this
        // point; a close failure is only logged and doesn't change the returned value.
        inputStream.close();
      } catch (IOException e) {
        Logger.exception(e, "Exception on closing MD5 input stream");
      }
    }
  }
}
