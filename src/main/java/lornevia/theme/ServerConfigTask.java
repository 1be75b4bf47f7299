package lornevia.theme;

import android.text.TextUtils;

import java.net.HttpURLConnection;

public abstract class ServerConfigTask {
    private static HttpClient2 http = new HttpClient2();

    public abstract String getUrl();
    public abstract void handleResponse(String response);

    final void execute() {
        String url = getUrl();
        if (!TextUtils.isEmpty(url)) {
            HttpResponse2 response = http.execute(new GetRequest2(url));
            if (response != null && response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                handleResponse(response.getBody());
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ServerConfigTask)) {
            return false;
        }
        return ((ServerConfigTask)obj).getUrl().equals(this.getUrl());
    }

    @Override
    public int hashCode() {
        return getUrl().hashCode();
    }
}
