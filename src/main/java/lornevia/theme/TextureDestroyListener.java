package lornevia.theme;

/**
 * Told when a video view's surface is gone.
 */
public interface TextureDestroyListener {
    void onDestroyed();
}
