/*
 * Tracks progress toward a cue point's end condition. create picks a subclass from the cue's type.
 * setProgress stores an interval and delay, and addLoaded counts loaded campaigns and sums their
 * durations. Both call update, which each subclass implements to recompute finished and dependency
 * from these fields.
 */
package lornevia.theme;

import com.torrobex.sdk.CEAdBreak;

public abstract class CueTracker {
	int dependency = 0;
	int cueInterval = 0;
	int trackedCount = 0;
	
	long cueDelay = 0;
	long elapsed = 0;
	boolean finished = false;
	
	CEAdBreak cuePoint = null;
	
	CueTracker(CEAdBreak point) {
		this.cuePoint = point;
	}
	
	/**
	 * Types 1 to 4 map to the four subclasses below; a null point or any other type gives null.
	 */
	public static CueTracker create(CEAdBreak point) {
		CueTracker ct = null;
		
		if (null != point) {
			switch (point.getType()) {
			case 1:
				ct = new SkipTimeState(point);
				break;
				
			case 2:
				ct = new DurationCueTracker(point);
				break;
				
			case 3:
				ct = new ImpressionCapState(point);
				break;
				
			case 4:
				ct = new MaxAdBreakState(point);
				break;
				
			default:
				break;
			}
		}
		
		return ct;
	}
	
	/**
	 * A negative interval or delay is ignored completely: the earlier values stay and update is
	 * not called.
	 */
	public void setProgress(int interval, long delay) {
		if (0 <= interval && 0 <= delay) {
			this.cueInterval = interval;
			this.cueDelay = delay;
			update();
		}
	}
	
	public int getDependency() {
		return dependency;
	}
	
	/**
	 * A campaign with a negative duration is neither counted nor added.
	 */
	public void addLoaded(AdData2 campaign) {
		if (0 <= campaign.getDurationMs()) {
			++trackedCount;
			elapsed += campaign.getDurationMs();
			update();
		}
	}
	
	public boolean isFinished() {
		return finished;
	}
	
	public int getTrackedCount() {
		return trackedCount;
	}
	
	public long getElapsed() {
		return elapsed;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append("ISF[").append(finished).append("]")
				.append("DEP[").append(dependency).append("]")
				.append("CA[").append(cueInterval).append("]")
				.append("CD[").append(cueDelay).append("]")
				.append("UC[").append(trackedCount).append("]")
				.append("UD[").append(elapsed).append("]")
				.append((null == cuePoint.getCuePoint()) ? "" : cuePoint.getCuePoint().toString())
				.toString();
	}
	
	protected abstract void update();
}
