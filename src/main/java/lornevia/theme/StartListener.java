package lornevia.theme;

public interface StartListener{
	/**
	 * Called when playback starts.
	 */
	void onStart();
}
