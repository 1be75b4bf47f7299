package lornevia.theme;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
    public static String hashToBase64(String source) {
        String result = source;

        try {
            MessageDigest digest = MessageDigest.getInstance("");
            digest.update(source.getBytes("UTF-8"));
            byte[] digestBytes = digest.digest();
            result = Base64.encodeToString(digestBytes, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException|UnsupportedEncodingException e) {

        }

        return result;
    }
}
