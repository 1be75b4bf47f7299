/*
 * Runnable that copies an MPData's reporting fields, including its impression URL array W, into a
 * MopubImpressionData when constructed, and passes that record to a new MopubImpressionReporter
 * when run.
 */
package lornevia.theme;

import android.content.Context;

import com.duapps.ad.mopub.model.MPData;

public class MopubImpressionTask implements Runnable {
    private Context context = null;
    private MopubImpressionData impressionData = null;

    public MopubImpressionTask(Context context, MPData data) {
        // With null data or context the record stays null, and run() hands null to
        // reportImpression, which ignores it.
        if (data == null || context == null) {
            return;
        }
        this.context = context;
        impressionData = new MopubImpressionData();
        impressionData.adUnitId = data.X;
        impressionData.requestUrl = data.Y;
        impressionData.impressionUrls = data.W;
        impressionData.timestamp = data.D;
    }

    @Override
    public void run() {
        MopubImpressionReporter reporter = new MopubImpressionReporter(context);
        reporter.reportImpression(impressionData);
    }

}
