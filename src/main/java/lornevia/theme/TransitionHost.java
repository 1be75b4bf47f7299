/*
 * Builds the overlay shown over the texture view at a screen offset, and decides whether forward
 * transitions may run.
 */
package lornevia.theme;

import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public interface TransitionHost {
    RelativeLayout createOverlay(ViewGroup contentView, TextureView textureView, ScreenOffset offset);
    boolean isReady();
}
