/*
 * Swaps a TextureView for an overlay layout supplied by a TransitionHost, using animated fades and
 * a transform. animateForward fades the overlay in and the texture out. At the same time it
 * rotates, moves and scales the overlay so its center lands on the center of the viewWidth by
 * viewHeight area, with width and height swapped. animateBackward restores the identity transform
 * and reverses the fades. setTransitionHost must be called before forward transitions do anything.
 * isAnimating, set by TransitionListener, rejects a new transition while one is running.
 */
package lornevia.theme;

import android.app.Activity;
import android.content.Context;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;

public class TextureSwitchAnimator {

    private TransitionHost transitionHost = null;

    private static int durationMs = 800;

    private TextureView textureView = null;
    private RelativeLayout overlayLayout = null;

    /**
     * Identity transform that animateBackward returns the overlay to.
     */
    private static float fromX = 0F, fromY = 0F, fromRotation = 0F, fromScaleX = 1F, fromScaleY = 1F;
    public static float startAngle = -90F;
    public static float endAngle = 90F;

    private int viewWidth = 0;
    private int viewHeight = 0;

    private int centerX = 0;
    private int centerY = 0;

    private int viewX = 0;
    private int viewY = 0;

    private int screenCenterX = 0;
    private int screenCenterY = 0;

    private float deltaX = 0.0f;
    private float deltaY = 0.0f;

    private float scaleX = 0.0f;
    private float scaleY = 0.0f;

    private ViewGroup contentParent = null;

    boolean isAnimating = false;

    /**
     * The target-size center is fixed here; the view's screen position is measured again on each
     * forward call.
     */
    public TextureSwitchAnimator(Context context, TextureView textureView, int viewWidth, int viewHeight) {
        this.textureView = textureView;
        setViewSize(viewWidth, viewHeight);
        findContentParent(context);
    }

    public void updateLocation() {
        int[] location = getScreenLocation();
        if (location != null) {
            computeOffsets(location);
        }
    }

    public void animateForward(float toAngle, Interpolator interpolator, final TransitionCallback callback) {
        if (textureView == null || transitionHost == null || isAnimating) {
            return;
        }
        updateLocation();

        // The overlay is created once and reused; without a content parent or an overlay from the
        // host, nothing animates.
        if (overlayLayout == null) {
            if (contentParent != null) {
                ScreenOffset screenOffset = new ScreenOffset();
                screenOffset.offsetX = viewX;
                screenOffset.offsetY = viewY;

                overlayLayout = transitionHost.createOverlay(contentParent, textureView, screenOffset);
            }

            if (overlayLayout == null) {
                return;
            }
        }

        // When the host is not ready, the created overlay is kept and no animation starts.
        if (transitionHost.isReady()) {
            // The overlay fade-in runs 1000 ms against the texture's 800 ms fade-out; backward
            // mirrors this.
            ViewAnimator.animate(overlayLayout).duration(durationMs + 200).alpha(1);
            ViewAnimator.animate(textureView).duration(durationMs).alpha(0);
            animateView(overlayLayout, durationMs, toAngle, deltaX, deltaY, scaleX, scaleY, interpolator, callback);
        }
    }

    public void animateBackward(Interpolator interpolator, final TransitionCallback callback) {
        // Backward needs the overlay, so it only runs after a forward call has created one.
        if (textureView == null || overlayLayout == null || isAnimating) {
            return;
        }
        ViewAnimator.animate(textureView).duration(durationMs + 200).alpha(1);
        ViewAnimator.animate(overlayLayout).duration(durationMs).alpha(0);
        animateView(overlayLayout, durationMs, fromRotation, fromX, fromY, fromScaleX, fromScaleY, interpolator, callback);
    }

    /**
     * Only this transform animation carries the TransitionListener, so isAnimating and the
     * callback follow it, not the fades.
     */
    private void animateView(View view, int duration, float rotation, float translationX, float translationY, float scaleX, float scaleY, Interpolator interpolator, final TransitionCallback callback) {
        ViewAnimator.animate(view)
            .duration(duration)
            .setInterpolator(interpolator)
            .rotation(rotation)
            .translationX(translationX)
            .translationY(translationY)
            .scaleX(scaleX)
            .scaleY(scaleY)
        .setListener( new TransitionListener(this, callback) );
    }

    /**
     * With textureView null afterwards, both animate methods return at once.
     */
    public void reset() {
        contentParent = null;
        if (textureView != null) {
            textureView.clearAnimation();
            textureView = null;
        }

        if (overlayLayout != null) {
            overlayLayout.clearAnimation();
            overlayLayout = null;
        }
    }

    private void findContentParent(Context context) {
        // Non-activity contexts leave contentParent null, so no overlay can be created.
        if (context == null || !(context instanceof Activity)) {
            return;
        }

        Activity activity = (Activity)context;

        View view = activity.findViewById(android.R.id.content);
        if (view != null && view instanceof ViewGroup) {
            ViewGroup tmp = (ViewGroup)view;
            if (tmp.getChildCount() > 0 && tmp.getChildAt(0) instanceof ViewGroup) {
                // The first child of android.R.id.content is the root of the activity's own
                // layout.
                contentParent = (ViewGroup)((ViewGroup)activity.findViewById(android.R.id.content)).getChildAt(0);
            }
        }
    }

    private void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;

        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
    }

    private int[] getScreenLocation() {
        if (textureView == null) {
            return null;
        }

        int[] location = new int[2];
        textureView.getLocationOnScreen(location);
        return location;
    }

    // offsets and scales that move the view's center to the given size's center with width and height swapped
    private void computeOffsets(int[] location) {
        // Example: a view at (0, 200) sized 1080 by 608 with a target of 1080 by 1920 gives screen
        // center (540, 504), delta (0, 456), scaleX 1920/1080 ≈ 1.778 and scaleY 1080/608 ≈ 1.776.
        viewX = location[0];
        viewY = location[1];

        screenCenterX = viewX + textureView.getWidth() / 2;
        screenCenterY = viewY + (textureView.getHeight() / 2);

        deltaX = centerX - screenCenterX;
        deltaY = centerY - screenCenterY;

        // Before layout, the view's width or height is 0, and the float division then yields an
        // infinite or NaN scale.
        scaleX = (float)(viewHeight) / textureView.getWidth();
        scaleY = (float)(viewWidth) / textureView.getHeight();
    }

    public void setTransitionHost(TransitionHost transitionHost) {
        this.transitionHost = transitionHost;
    }
}
