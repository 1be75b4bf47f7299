package lornevia.theme;

/**
 * 获取 DuRTB 广告的回调
 */
public interface DuRtbCallback {

    /**
     * @param error 错误码
     * @param msg   错误信息
     */
    void onFail(int error, String msg);

    /**
     * Receives the loaded ad; failures go to onFail.
     */
    void onSuccess(NativeAdData info);

    void onUpdate(NativeAdData info, boolean canReloaded);
}
