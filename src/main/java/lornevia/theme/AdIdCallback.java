package lornevia.theme;

/**
 * 用于接收广告标示符
 */
public interface AdIdCallback {

    /**
     * 广告ID获取结果
     */
    void onResult(String adId, boolean limitAdTrackingEnabled);

}
