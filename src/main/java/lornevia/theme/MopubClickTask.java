/*
 * Runnable that copies the reporting fields of an MPData into a MopubClickData when constructed,
 * and hands that record to a new MopubClickReporter when run.
 */
package lornevia.theme;

import android.content.Context;

import com.duapps.ad.mopub.model.MPData;

public class MopubClickTask implements Runnable {
    private Context context = null;
    private MopubClickData clickData = null;

    public MopubClickTask(Context context, MPData data) {
        // With null data or context, both fields stay null; run() then passes a null record, which
        // reportClick ignores.
        if (data == null || context == null) {
            return;
        }
        this.context = context;
        clickData = new MopubClickData();
        clickData.adUnitId = data.X;
        clickData.requestUrl = data.Y;
        clickData.timestamp = data.D;
    }

    @Override
    public void run() {
        MopubClickReporter reporter = new MopubClickReporter(context);
        reporter.reportClick(clickData);
    }

}
