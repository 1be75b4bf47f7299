/*
 * Host callbacks that the consent code uses for keyed values, revocation notices and do-not-track.
 */
package lornevia.theme;

public interface ConsentHost {
	String getValue(int key, String defaultValue);
	void notifyConsentRevoked();
	void setDoNotTrack(boolean dnt);
	void putValue(int key, String value);
}
