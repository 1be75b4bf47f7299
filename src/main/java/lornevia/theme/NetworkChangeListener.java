package lornevia.theme;

import android.net.NetworkInfo;

/**
 * Called on the worker thread; info may be null.
 */
public interface NetworkChangeListener {
	public void onNetworkChanged(NetworkInfo info);
}
