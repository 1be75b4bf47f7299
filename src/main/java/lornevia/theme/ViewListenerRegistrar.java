/*
 * Registers layout and scroll listeners through weakly holding attachments, so callers must keep
 * the listener referenced or it gets detached.
 */
package lornevia.theme;

import android.view.View;
import android.view.ViewTreeObserver;

@KeepAnnotation
public class ViewListenerRegistrar {

    public void addGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        new GlobalLayoutAttachment(view, listener).attach();
    }

    public void addScrollChangedListener(View view, ViewTreeObserver.OnScrollChangedListener listener) {
        new ScrollChangedAttachment(view, listener).attach();
    }
}
