/*
 * Receives a string reply, or an integer status when a request fails.
 */
package lornevia.theme;

public interface StringCallback {
	void onSuccess(String data);
	void onFailure(int status);
}
