package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Stand-in of the video-ad servers the SDK's VAST and tracking code talks to. Not part of the
 * product.
 * <ul>
 * <li>/vast/NAME serves data/vast/NAME, a VAST document, with {{base}} replaced by this server's
 * url, so that wrapper tags and media urls point back here; an unknown NAME answers 404.</li>
 * <li>/media/NAME serves the bytes of data/vast/NAME (a placeholder media file).</li>
 * <li>/track/... takes any tracking or error GET or POST and answers 200 (the request is
 * recorded); /track/fail/... answers 500.</li>
 * </ul>
 */
public final class VideoAdRoutes {
    private VideoAdRoutes() {
    }

    static void register() {
        StandInServer.route("/vast/", VideoAdRoutes::vast);
        StandInServer.route("/media/", VideoAdRoutes::media);
        StandInServer.route("/track/", ex -> StandInServer.send(ex, 200, "text/plain", ""));
        StandInServer.route("/track/fail/", ex -> StandInServer.send(ex, 500, "text/plain", "failed"));
    }

    private static File file(HttpExchange ex, String prefix) {
        String name = ex.getRequestURI().getPath().substring(prefix.length());
        if (name.isEmpty() || name.contains("..")) {
            return null;
        }
        File f = new File(System.getProperty("standin.data", "stubs/standin/data"), "vast/" + name);
        return f.isFile() ? f : null;
    }

    private static void vast(HttpExchange ex) throws IOException {
        File f = file(ex, "/vast/");
        if (f == null) {
            StandInServer.send(ex, 404, "text/plain", "no such VAST document");
            return;
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        String xml = new String(Files.readAllBytes(f.toPath()), "UTF-8").replace("{{base}}", base);
        StandInServer.send(ex, 200, "application/xml; charset=utf-8", xml);
    }

    private static void media(HttpExchange ex) throws IOException {
        File f = file(ex, "/media/");
        if (f == null) {
            StandInServer.send(ex, 404, "text/plain", "no such media file");
            return;
        }
        byte[] bytes = Files.readAllBytes(f.toPath());
        ex.getResponseHeaders().set("Content-Type", "video/mp4");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
