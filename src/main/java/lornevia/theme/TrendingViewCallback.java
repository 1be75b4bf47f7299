package lornevia.theme;

import android.widget.TextView;

import java.util.ArrayList;

/**
 * Receives the trending term views or an error
 */
public interface TrendingViewCallback {

    /**
     * TrendingPresenter delivers both methods on the main thread.
     */
    void onViewsReady(ArrayList<TextView> views);

    void onError(int errorCode, String errorMessage);
}
