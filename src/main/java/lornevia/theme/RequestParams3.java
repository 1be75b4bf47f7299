package lornevia.theme;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestParams3 {
    private Map<String, String> params = new HashMap<>();

    public String encode() {
        StringBuilder builder = new StringBuilder();
        for(String key : params.keySet()) {
            if (builder.length() > 0) {
                builder.append("&");
            }

            builder.append(key);

            String val = params.get(key);
            if (val != null) {
                builder.append("=");
                try {
                    builder.append(URLEncoder.encode(val,"UTF-8"));
                } catch (UnsupportedEncodingException e) {
                }
            }
        }

        return builder.toString();
    }

    public byte[] toBytes() {
        return encode().getBytes();
    }

    public String put(String key, String val) {
        return params.put(key, val);
    }
}
