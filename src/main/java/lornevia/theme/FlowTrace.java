/*
 * Timing record for one stage, filled in by FlowTraceMap's begin and complete.
 */
package lornevia.theme;

class FlowTrace {

    final ConfigUpdater owner;

    FlowStage stage;
    FlowResult result;
    long startTime;
    long endTime;

    FlowTrace(ConfigUpdater updater) {
        owner = updater;

        stage = FlowStage.NONE;
        result = FlowResult.NONE;
        startTime = 0L;
        endTime = 0L;
    }

    @Override
    public String toString() {
        StringBuilder sbuf = new StringBuilder();
        sbuf.append("Flow[").append(stage.toString()).append("] ");
        sbuf.append("State[").append(result).append("] ");
        sbuf.append("start[").append(startTime).append("] ");
        sbuf.append("end[").append(endTime).append("] ");
        // For example, start 1000 and end 1250 print total[250 ms]. Before complete sets endTime
        // it stays 0, so the printed total is negative.
        sbuf.append("total[").append(endTime - startTime).append(" ms").append("]");
        return sbuf.toString();
    }

}
