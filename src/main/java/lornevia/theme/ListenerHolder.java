/*
 * Pairs a set of string keys with a weakly referenced IntentReceiver, so holding this object does
 * not keep the receiver alive.
 */
package lornevia.theme;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public class ListenerHolder {
	public HashSet<String> keys = new HashSet<String>();
	public WeakReference<IntentReceiver> listener;
}
