/*
 * Sends all pending events as one JSON array, clears the queue and re-arms the flush. An empty
 * queue ends the cycle until enqueue runs again.
 */
package lornevia.theme;

import android.text.TextUtils;

final class SendBatchTask implements Runnable{

    @Override
    public void run(){
        if( EventLogger.pendingEvents.size() > 0){
            String data = "[" + TextUtils.join(",", EventLogger.pendingEvents) +"]";
            EventLogger.pendingEvents.clear();

            EventLogger.postJson(EventLogger.endpointUrl, data);
            EventLogger.mainHandler.postDelayed(EventLogger.flushTask, EventLogger.batchTimeout);
        }
    }

}
