/*
 * A mutable holder of inputs that ActionFactory fills and each BaseAction subclass reads in its
 * constructor. Only the fields an action kind needs are set. The HTTP session is set only for HTTP
 * actions. Context, type, extras, timeout, class name and video flag are set only for custom-event
 * requests. Fields left unset stay null, zero or at their declared defaults.
 */
package lornevia.theme;

import android.content.Context;

import org.json.JSONObject;

public class ActionParams {

	private RequestSender httpSession;
	private JSONObject paramsJson;
	private int providerIndex;
	private EventDispatcher logger;

	private Context context;
	/**
	 * AdRequestAction matches this against NATIVE, SPLASH, REWARDED_VIDEO, INSTREAM_VIDEO and
	 * CARD, and any other value leaves it without an adapter.
	 */
	private String type;				// Ad format
	private JSONObject localExtra;
	private JSONObject serverExtra;
	/**
	 * The default is 60000 ms and holds whenever setTimeout is never called.
	 */
	private long timeout = 1000 * 60;
	private String className;
	private boolean video = false;

	public RequestSender getHttpSession() {
		return httpSession;
	}

	public void setHttpSession(RequestSender session) {
		this.httpSession = session;
	}

	public JSONObject getParamsJson() {
		return paramsJson;
	}

	public void setParamsJson(JSONObject paramsJson) {
		this.paramsJson = paramsJson;
	}

	public int getProviderIndex() {
		return providerIndex;
	}

	public void setProviderIndex(int providerIndex) {
		this.providerIndex = providerIndex;
	}

	public EventDispatcher getLogger() {
		return logger;
	}

	public void setLogger(EventDispatcher logger) {
		this.logger = logger;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public void setLocalExtra(JSONObject localExtra) {
		this.localExtra = localExtra;
	}

	public JSONObject getLocalExtra() {
		return localExtra;
	}

	public void setServerExtra(JSONObject serverExtra) {
		this.serverExtra = serverExtra;
	}

	public JSONObject getServerExtra() {
		return serverExtra;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getClassName() {
		return className;
	}

	public void setTimeout(long timeout) {
		this.timeout = timeout;
	}

	public long getTimeout() {
		return timeout;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isVideo() {
		return video;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}
}
