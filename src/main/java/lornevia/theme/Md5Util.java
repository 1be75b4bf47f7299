/*
 * Hashes bytes with MD5 and writes the digest as an unsigned number in a chosen radix, base 36 by
 * default. Any exception yields null.
 */
package lornevia.theme;

import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5Util {

    public static String md5(byte[] bytes) {
        return md5ToRadix(bytes, Character.MAX_RADIX);
    }

    public static String md5ToRadix(byte[] bytes, int radix) {
        String result = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.update(bytes);
            // The digest is read as a signed number, so abs drops a leading minus sign.
            BigInteger bi = new BigInteger(messageDigest.digest());
            result = bi.abs().toString(radix);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
