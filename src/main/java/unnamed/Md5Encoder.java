/*
 * Hashes a string with MD5 and writes the 16-byte digest as a base-36 number; null or empty input
 * yields an empty string.
 */
package unnamed;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Encoder {

    public String digestToBase36(String source) {
        String result = "";
        if (!TextUtils.isEmpty(source)) {
            byte[] digest = md5(source.getBytes());
            // The digest is read as a signed number, so abs gives digests n and -n the same text,
            // and small values yield fewer than the maximum of 25 digits.
            result = new BigInteger(digest).abs().toString(36);
        }

        return result;
    }

    public final byte[] md5(byte[] input) {
        byte[] digest = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(input);
            digest = md5.digest();
        } catch (NoSuchAlgorithmException ignored) {

        }
        return digest;
    }

}
