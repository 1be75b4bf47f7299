package lornevia.theme;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * String helpers of the video-ad SDK: emptiness checks, hex digests of a text, ids and the
 * extension of a url.
 */
public class StringUtils2 {
    private static final SecureRandom random = new SecureRandom();
    private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789";

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        return isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String md5(String s) {
        return digest("MD5", s);
    }

    public static String sha1(String s) {
        return digest("SHA-1", s);
    }

    /** The md5 of a text in hex; file names of downloaded assets start with it. */
    public static String hash(String s) {
        return md5(s);
    }

    private static String digest(String algorithm, String s) {
        try {
            byte[] bytes = MessageDigest.getInstance(algorithm).digest(s.getBytes("UTF-8"));
            StringBuilder out = new StringBuilder();
            for (byte b : bytes) {
                out.append(String.format("%02x", b & 0xff));
            }
            return out.toString();
        } catch (Exception e) {
            Logger4.logError(e);
            return "";
        }
    }

    /** Lower-case extension of the url's last path segment without query, or "". */
    public static String getExtension(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) {
            path = path.substring(0, q);
        }
        path = path.substring(path.lastIndexOf('/') + 1);
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase();
    }

    /** The strings of a json array under key; an empty array when absent. */
    public static String[] getStringArray(JSONObject json, String key) {
        JSONArray array = json == null ? null : json.optJSONArray(key);
        if (array == null) {
            return new String[0];
        }
        String[] out = new String[array.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.optString(i);
        }
        return out;
    }

    public static String newId() {
        return UUID.randomUUID().toString();
    }

    public static String randomId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static String randomString(int length) {
        StringBuilder out = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            out.append(ALPHABET.charAt(random.nextInt(ALPHABET.length())));
        }
        return out.toString();
    }
}
