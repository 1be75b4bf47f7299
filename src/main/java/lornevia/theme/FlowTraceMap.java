/*
 * Tracks start time, end time and result for each config-update stage of one ConfigUpdater. begin
 * records a stage once, complete stamps its result and end time, and isSucceeded answers from the
 * stored result. All three methods are synchronized on the map, and a successful completion in
 * debug mode posts a toast through the owner's handler.
 */
package lornevia.theme;

import android.widget.Toast;

import java.util.HashMap;

class FlowTraceMap extends HashMap<FlowStage, FlowTrace> {

    private static final long serialVersionUID = 1L;

    final ConfigUpdater owner;

    FlowTraceMap(ConfigUpdater updater){
        super();

        owner = updater;
    }

    public synchronized void begin(final FlowStage stage) {
        // A repeated begin is ignored, so the first start time is kept.
        if (!containsKey(stage)) {
            FlowTrace state = new FlowTrace(owner);
            state.stage = stage;
            state.startTime = System.currentTimeMillis();
            put(stage, state);
        }
    }

    public synchronized void complete(final FlowStage stage, FlowResult result) {
        // Completing a stage that never began does nothing, and completing it twice overwrites its
        // result and end time.
        if (containsKey(stage)) {
            get(stage).result = result;
            get(stage).endTime = System.currentTimeMillis();

            if (AppSettings.debugMode && result == FlowResult.SUCCESS) {
                owner.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(owner.env.getContext(), "Update config: " + stage.toString(), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    public synchronized boolean isSucceeded(FlowStage stage) {
        if (containsKey(stage) && get(stage).result == FlowResult.SUCCESS) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sbuf = new StringBuilder();
        long total = 0;
        if (size() > 0) {
            // HashMap iteration order is unspecified, so stages may print in any order, and the
            // total sums each stage's own duration.
            for (FlowTrace s : values()) {
                sbuf.append(s).append("\n");
                total += s.endTime - s.startTime;
            }

            sbuf.append("Total Time[").append(total).append(" ms]").append("\n");
        }
        return sbuf.toString();
    }

}
