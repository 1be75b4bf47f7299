package lornevia.theme;

/**
 * What every ad item of the SDK carries: the app key of the request, the sid (slot) and the
 * channel (label).
 */
public class AdBase {
    protected String appKey;
    protected int slot;
    protected String label;

    public AdBase(String appKey, int slot, String label) {
        this.appKey = appKey;
        this.slot = slot;
        this.label = label;
    }
}
