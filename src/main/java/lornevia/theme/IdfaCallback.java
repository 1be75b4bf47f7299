/*
 * Receives the advertising-ID result and posts an IdfaTask to the given handler, so ConsentManager
 * is updated on that handler's thread.
 */
package lornevia.theme;

import android.os.Handler;

class IdfaCallback implements AdIdCallback
{
	final ConsentManager owner;
	final Handler handler;

	IdfaCallback(ConsentManager consentmanager, Handler handler1)
	{
		super();
		owner = consentmanager;
		handler = handler1;
	}
	
	@Override
	public void onResult(String idfa, boolean isDnt)
	{
		handler.post(new IdfaTask(this, idfa, isDnt));
	}
	
}
