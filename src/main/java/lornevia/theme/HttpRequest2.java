package lornevia.theme;

public abstract class HttpRequest2 {
    private String url;
    protected String method;
    protected String contentType;
    protected byte[] body;

    public HttpRequest2(String url, RequestParams3 params) {
        if (url == null) {
            throw new IllegalArgumentException("url is null");
        }

        this.url = url;

        if (params != null) {
            if (url.contains("?")) {
                this.url += "&" + params.encode();
            } else {
                this.url += "?" + params.encode();
            }
        }
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getBody() {
        return body;
    }

    public boolean hasBody() {
        return "POST".equals(method) && body != null;
    }
}
