/*
 * Contract for producing a JSON object of signals from an Android context.
 */
package lornevia.theme;

import android.content.Context;

import org.json.JSONObject;

public interface SignalGenerator
{
  public abstract JSONObject buildSignals(Context context);
}
