/*
 * Adapts an AdClickListener3 to the RemoteAdClickListener type by forwarding each click callback
 * to the wrapped listener unchanged.
 */
package lornevia.theme;

@KeepAnnotation
public final class AdClickListenerStub
        extends RemoteAdClickListener {
    private final AdClickListener3 listener;

    public AdClickListenerStub(AdClickListener3 listener) {
        this.listener = listener;
    }

    @Override
    public void onAdClicked() {
        this.listener.onAdClicked();
    }
}
