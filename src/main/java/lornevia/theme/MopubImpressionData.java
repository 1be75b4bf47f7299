/*
 * Plain record of one impression report: the ad unit id, a JSON array of impression URLs, a
 * request URL, a timestamp and a retry counter.
 */
package lornevia.theme;

import org.json.JSONArray;

public class MopubImpressionData {
    /**
     * 广告id
     */
    public String adUnitId;

    /**
     * 上报请求地址
     */
    public JSONArray impressionUrls;

    /**
     * 上报请求地址
     */
    public String requestUrl;

    /**
     * 上报发送时间戳
     */
    public long timestamp;

    /**
     * 已尝试发送次数
     */
    public int retryCount = 0;

    /**
     * Two records are equal only when both their impression URL arrays and their request URLs
     * compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if(o == null){
            return false;
        }
        MopubImpressionData item = (MopubImpressionData)o;
        if(impressionUrls.equals(item.impressionUrls)
                && requestUrl.equals(item.requestUrl)){
            return true;
        }
        return false;
    }
}
