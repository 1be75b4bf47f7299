/*
 * Hex-encodes message digests of strings and of installed packages' signing certificates. md5 and
 * signatureHash both go through digest, which hashes the bytes with MessageDigest and turns the
 * result into lowercase hex via toHex. The PackageManager comes from the first Context passed and
 * is cached statically.
 */
package lornevia.theme;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtils {
    private static PackageManager packageManager = null;

    public static String md5(String str) {
        // String to bytes uses the platform default charset.
        return digest("MD5", str.getBytes());
    }

    private static String digest(String algo, byte[] input) {
        String digest = null;
        try {
            MessageDigest md = MessageDigest.getInstance(algo);
            md.reset();
            md.update(input);
            digest = toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            // If the algorithm is not available, returns the decimal hashCode of the byte array
            // instead of a hex digest.
            digest = String.valueOf(input.hashCode());
        }
        return digest;
    }

    public static String toHex(byte[] bytes) {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            // Pads one-digit values so every byte yields exactly two characters: 0x0A becomes
            // "0a", while -1 as a signed byte is masked to 255 and becomes "ff".
            if (b < 0x10) {
                s.append("0").append(Integer.toHexString(b));
            } else if (b >= 0x10) {
                s.append(Integer.toHexString(b));
            }
        }
        return s.toString();
    }

    /**
     * Returns the hash of the given package's signature, or null on failure.
     * 
     * algo should be SHA1, MD5, etc.
     */
    public static String signatureHash(Context context, String algo, String pkg,
            int signatureIndex) {
        if (packageManager == null) {
            packageManager = context.getPackageManager();
        }

        String sha1 = null;
        try {
            // Any failure is swallowed and leaves the result null, for example an unknown package
            // or a signatureIndex past the end of the signatures array.
            PackageInfo pkgInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            Signature sig = pkgInfo.signatures[signatureIndex];
            byte[] encoded = sig.toByteArray();
            sha1 = digest(algo, encoded);
        } catch (Exception e) {
        }

        return sha1;
    }

    public static String packageSha1(Context context, String packageName) {
        // Hashes the first signature with SHA1.
        return signatureHash(context, "SHA1", packageName, 0);
    }
}
