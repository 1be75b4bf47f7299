package lornevia.theme;

public interface StopListener{
	/**
	 * Called when playback stops.
	 */
	void onStop();
}
