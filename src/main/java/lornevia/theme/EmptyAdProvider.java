package lornevia.theme;

/**
 * A cache with no ads. EMPTY marks a failure of the controller itself (no network, time-out)
 * rather than of one of its caches.
 */
public class EmptyAdProvider extends AdProvider<NativeAdData> {

    public static final EmptyAdProvider EMPTY = new EmptyAdProvider();

    private EmptyAdProvider() {
        super(null, 0, 0);
    }

    @Override
    public Object getAd() {
        return null;
    }

    @Override
    public void load() {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public int getMaxCount() {
        return 0;
    }

    @Override
    public void setPlacement(int size) {
    }

    @Override
    public void release() {
    }
}
