package lornevia.theme;

public class GetRequest2 extends HttpRequest2 {
    public GetRequest2(String url, RequestParams3 params) {
        super(url, params);
        method = "GET";
    }

    public GetRequest2(String url) {
        this(url, null);
    }
}
