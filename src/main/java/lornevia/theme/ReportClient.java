package lornevia.theme;

import android.util.Pair;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportClient {

    private HttpClient2 http = new HttpClient2();

    public ApiResult<Object> sendReport(String report) {
        return sendReport(report, (Pair)null);
    }

    public ApiResult<Object> sendReport(String report, Pair... pairs) {
        RequestParams3 params = new RequestParams3();
        params.put("report", report);
        String uri = buildQuery("", pairs);
        HttpResponse2 response = http.execute(new PostRequest2(uri, params));
        if (response != null){
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                int responseCode = jsonObject.getInt("");
                return new ApiResult<>(responseCode, null);
            } catch (JSONException e) {

            }
        }

        return null;
    }

    public ApiResult<Object> sendStat(String report) {
        return sendStat(report, (Pair)null);
    }

    public ApiResult<Object> sendStat(String report, Pair... pairs) {
        RequestParams3 params = new RequestParams3();
        params.put("report", report);
        String uri = buildQuery("", pairs);
        HttpResponse2 response = http.execute(new PostRequest2(uri, params));
        if (response != null){
            try {
                JSONObject jsonObject = new JSONObject(response.getBody());
                int responseCode = jsonObject.getInt("");
                return new ApiResult<>(responseCode, null);
            } catch (JSONException e) {

            }
        }

        return null;
    }

    private static String buildQuery(String url, Pair... pairs) {
        StringBuilder builder = new StringBuilder(url);
        if (pairs != null && pairs.length > 0) {
            for (Pair pair : pairs) {
                if (pair != null && pair.first != null && pair.second != null) {
                    if (builder.toString().contains("?")) {
                        builder.append("&");
                    } else {
                        builder.append("?");
                    }
                    builder.append(pair.first).append("=").append(pair.second);
                } else {
                    System.out.println(pair == null ? "pair == null" : pair.first == null ? "pair.first == null" : "pair.second == null");
                }
            }
        }

        return builder.toString();
    }
}
