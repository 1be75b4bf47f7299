package lornevia.theme;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class  HttpClient2 {
    public HttpResponse2 execute(HttpRequest2 request) {
        try {
            URL url = new URL(request.getUrl());
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(30000);
            conn.setReadTimeout(8000);

            conn.setRequestMethod(request.getMethod());
            conn.setDoOutput(request.hasBody());
            if (request.getContentType() != null) {
                conn.setRequestProperty("Content-Type", request.getContentType());
            }
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setRequestProperty("user-agent", System.getProperty("http.agent"));

            conn.connect();
            if (conn.getDoOutput()) {
                OutputStream os = conn.getOutputStream();
                if (os != null) {
                    os.write(request.getBody());
                    os.close();
                }
            }

            InputStream is = conn.getInputStream();
            if (is != null) {
                byte[] buffer = new byte[16384];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int readBytes;
                while((readBytes = is.read(buffer)) != -1) {
                    baos.write(buffer, 0, readBytes);
                }
                is.close();
                return new HttpResponse2(conn, baos.toString());
            }
        } catch (IOException e) {
        }

        return null;
    }
}
