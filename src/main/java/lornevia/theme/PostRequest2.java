package lornevia.theme;

public class PostRequest2 extends HttpRequest2 {
    public PostRequest2(String url, RequestParams3 params) {
        super(url, null);
        if (params == null) {
            throw new IllegalArgumentException("params is null");
        }

        method = "POST";
        contentType = "application/x-www-form-urlencoded";
        body = params.toBytes();
    }
}
