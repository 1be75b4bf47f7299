/*
 * Plain record of one click report: the ad unit id, the URL to request, a timestamp and a retry
 * counter.
 */
package lornevia.theme;

public class MopubClickData {
    /**
     * 广告id
     */
    public String adUnitId;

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
     * Equality looks only at requestUrl, so two records with the same URL are equal whatever their
     * other fields hold.
     */
    @Override
    public boolean equals(Object o) {
        if(o == null){
            return false;
        }
        MopubClickData item = (MopubClickData)o;
        if(requestUrl.equals(item.requestUrl)){
            return true;
        }
        return false;
    }
}
