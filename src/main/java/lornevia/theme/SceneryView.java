package lornevia.theme;

import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.widget.FrameLayout;

/**
 * Base class for the scenery views, each with a header image, content text and a button.
 */
public abstract class SceneryView extends FrameLayout {
    private static final boolean debugLogging = Logger3.isDebugEnabled();
    protected Bundle extras;
    protected Context context;
    protected SceneryClickListener clickListener;

    public void setOnScneryViewClickListener(SceneryClickListener listener) {
        clickListener = listener;
    }

    /**
     * Return the resource id of the header image for the scene.
     */
    protected abstract int getHeadImage();

    /**
     * Return the content text to display for the scene.
     */
    protected abstract Spanned getContentText();

    /**
     * Return the button text to display for the scene.
     */
    protected abstract Spanned getButtonText();

    /**
     * Return the resource id of the button background.
     */
    protected abstract int getButtonBg();

    /**
     * Should ad content be displayed or not?
     */
    protected abstract boolean getAdShowFlag();

    /**
     * Return the package recommended by default, or null if there is none.
     */
    protected abstract String getDefaultRecommendPkg();

    public void onShow() {

    }

    protected SceneryView() {
        super(null);
    }
}
