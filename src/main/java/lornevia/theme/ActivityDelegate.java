package lornevia.theme;

/**
 * A display ActivityLifecycleDelegate hands an activity to: also told of low memory, and disposed
 * of when it fails.
 */
public interface ActivityDelegate extends AdDisplay {
    void onLowMemory();

    void dispose();
}
