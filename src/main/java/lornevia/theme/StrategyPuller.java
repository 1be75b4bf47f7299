/*
 * Runs one strategy fetch: it builds a query from the app key, configured sids and stored pk,
 * sends it through HttpClient, and turns the JSON reply into per-sid timeouts, priority lists and
 * global settings in AdSdkConfig. Each path through run schedules the next fetch through
 * DelayCallback via applyPrioTime. A successful parse schedules it with the server's prioTime, and
 * failures schedule it with 0, which falls back to the stored interval. A tcpp pull interval in
 * the reply is handed to applyTcppPullTime, which asks TcppPuller for a pull once it has run.
 * Outcomes are reported with elapsed time; -101 marks a JSON parse failure and -102 a bad URL.
 */
package lornevia.theme;

import android.content.Context;
import android.os.SystemClock;

import com.duapps.ad.PullRequestController;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get priority from the server.
 */
class StrategyPuller implements Runnable {
	
	/**
	 * Used for every AdSdkConfig, AdConfigManager, VideoPrefStore and reporter lookup, including
	 * those inside the asynchronous response callback.
	 */
	Context context;

    /**
     * Receives the delay for the next run; applyPrioTime is its only caller here.
     */
    private DelayCallback callback;

	public StrategyPuller(Context context, DelayCallback callback) {
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	public void run() {

        // Elapsed time is taken from the monotonic clock, so reported durations are unaffected by
        // wall-clock changes, and each report measures from this single start point.
        final long startTime = SystemClock.elapsedRealtime();
		try {

			// Build src api.
			List<NameValuePair> params = RequestParams.buildRequestParams(context, AdConfigManager.getInstance(context).getAppKey());
			List<Integer> sids = AdConfigManager.getInstance(context).getSidList();
			StringBuilder sb = new StringBuilder();
			// Joins the sids with commas and then drops the trailing comma: [3, 7] becomes "3,7,"
			// and then "3,7". An empty list leaves "", which the length check skips.
			for(int i=0;i<sids.size();i++) {
				sb.append(sids.get(i));
				sb.append(",");
			}
			String sid = sb.toString();
			if (sid.length() > 0) {
				sid = sid.substring(0, sid.length() - 1);
			}
			params.add(new BasicNameValuePair("sid", sid));
			params.add(new BasicNameValuePair("res", "1080*460,244*244,170*170,108*108"));
			params.add(new BasicNameValuePair("pk", AdSdkConfig.getInstance(context).getPk()));
			String reqParams = URLEncodedUtils.format(params, "UTF-8");
			// The encoded query is appended directly to AdPriorityHandler.serverUrl with no
			// separator added here; a URL that cannot be built ends in the -102 branch below.
			URL url = new URL(AdPriorityHandler.serverUrl + reqParams);
			
			DxLogger.logDebug(AdPriorityHandler.TAG, "get src priority url: " + url);
			HttpClient.request(url, new JsonResponseCallback() {

				@Override
				public void onResponse(int status, HttpResponse response) {
					// Headers are stored before the status is checked, so every response that
					// reaches onResponse updates them, including 304 and errors.
					AdSdkConfig.getInstance(context).setResponseHeaders(response.headers);
					JSONObject jsonObject = response.json;

					DxLogger.logDebug(AdPriorityHandler.TAG, "getSrc code :" + status);

					try {
						// A 200 without a parsed JSON body falls through to the else branch and is
						// treated like any other failure status.
						if (200 == status && jsonObject != null) {
							// parseStrategy schedules the next run itself through applyPrioTime,
							// so this branch does not call it.
							parseStrategy(jsonObject);
						} else if (304 == status) {
							// For 304 the next run is scheduled at the stored interval, and the
							// early return means no src event is reported.
							applyPrioTime(0);
							return;
						} else {
							applyPrioTime(0);
						}
						// Reached for 200 after a full parse and for unexpected statuses,
						// reporting the raw HTTP status with the elapsed time.
						BehaviorReporter.reportSrcEvent(context, status, SystemClock.elapsedRealtime() - startTime);
					} catch (JSONException e) {
						// Any JSON error thrown part-way through parseStrategy lands here, so
						// settings written before the failing key stay applied.
						applyPrioTime(0);
						BehaviorReporter.reportSrcEvent(context, -101, SystemClock.elapsedRealtime() - startTime);
					}
				}

				@Override
				public void onFailure(int status, String message) {
					// Transport failures clear the ad cache before reporting, whereas a parse
					// failure leaves it untouched.
					AdSdkConfig.getInstance(context).clearCache();
					BehaviorReporter.reportSrcEvent(context, status, SystemClock.elapsedRealtime() - startTime);
					applyPrioTime(0);
				}
			}, AdSdkConfig.getInstance(context).getRequestTimeout());
		} catch (MalformedURLException e) {
			BehaviorReporter.reportSrcEvent(context, -102, SystemClock.elapsedRealtime() - startTime);
			applyPrioTime(0);
		}
	}

    /**
     * Parse strategy data.
     */
	private void parseStrategy(JSONObject jsonObject) throws JSONException {
		JSONObject jsonData = null;
		// Decode
		try {
			// First reads "datas" as a string passed through NetworkUtils2.decode and parses the
			// result; if any step throws, the catch instead reads "datas" as a plain JSON object.
			jsonData = new JSONObject(NetworkUtils2.decode(jsonObject.getString("datas")));
			DxLogger.logDebug(AdPriorityHandler.TAG, NetworkUtils2.decode(jsonObject.getString("datas")));
			DxLogger.logDebug(AdPriorityHandler.TAG, "strategy decode succ");
		} catch (Exception e) {
			// If "datas" is neither decodable text nor an object, this throws JSONException out of
			// parseStrategy.
			jsonData = jsonObject.getJSONObject("datas");
			DxLogger.logDebug(AdPriorityHandler.TAG, "strategy decode fail");
		}
		// Timeout
		JSONArray jsonArray = jsonData.getJSONArray("list");
		for(int i=0;i<jsonArray.length();i++) {
			JSONObject jsonObjectInnert = jsonArray.optJSONObject(i);
			if(jsonObjectInnert != null) {
				int sid = jsonObjectInnert.optInt("sid");
				// The raw entry is saved only for sids AdConfigManager accepts, but its timeouts
				// and priority below are applied whether or not the sid was accepted.
				if(AdConfigManager.getInstance(context).isSidValid(sid)) {
					VideoPrefStore.saveSessionId(context, sid, jsonObjectInnert.toString());
				}
				
				JSONObject wt = jsonObjectInnert.optJSONObject("wt");
				// An entry without a non-empty "wt" object is skipped entirely, so its "priority"
				// list is ignored as well.
				if(wt == null || wt.length() == 0) {
					continue;
				}
				
				int timeDl,timeFb,timeInmobi,timeOnline,timeAdmob,timeDlh,timeAdmob1,timeMopub, timeBuzz;
				int timeTaboola, timeIWorkTBW, timeMopubB,timeDURTB,timeAdMobB,timeAndroidContentAd,timeFacebook1,timeCmbrad,timeAdx,timeIwrk,timeAdmobis,timeOgury,timeFbis,timeAppnextSdk;
				// Each network timeout defaults to 2000 when its key is absent and is stored per
				// sid; keys the server sends but this list does not name are ignored.
				timeDl = wt.optInt("download", 2000);
				AdSdkConfig.getInstance(context).setDownloadTimeout(sid, timeDl);
				timeFb = wt.optInt("facebook", 2000);
				AdSdkConfig.getInstance(context).setFacebookTimeout(sid, timeFb);
				timeInmobi = wt.optInt("inmobi", 2000);
				AdSdkConfig.getInstance(context).setInmobiTimeout(sid, timeInmobi);
				timeOnline = wt.optInt("online", 2000);
				AdSdkConfig.getInstance(context).setOnlineTimeout(sid, timeOnline);
				timeAdmob = wt.optInt("admob", 2000);
				AdSdkConfig.getInstance(context).setAdmobTimeout(sid, timeAdmob);
				timeDlh = wt.optInt("dlh", 2000);
				AdSdkConfig.getInstance(context).setDlhTimeout(sid, timeDlh);
				timeAdmob1 = wt.optInt("admob1", 2000);
				AdSdkConfig.getInstance(context).setAdmob1Timeout(sid, timeAdmob1);
				timeMopub = wt.optInt("mopub", 2000);
				AdSdkConfig.getInstance(context).setMopubTimeout(sid, timeMopub);
				timeBuzz = wt.optInt("buzz", 2000);
				AdSdkConfig.getInstance(context).setBuzzTimeout(sid, timeBuzz);
				timeTaboola = wt.optInt("taboola", 2000);
				AdSdkConfig.getInstance(context).setTaboolaTimeout(sid, timeTaboola);
				timeIWorkTBW = wt.optInt("tbw", 2000);
				AdSdkConfig.getInstance(context).setTbwTimeout(sid,timeIWorkTBW);
				timeMopubB = wt.optInt("mopubb", 2000);
				AdSdkConfig.getInstance(context).setMopubBTimeout(sid, timeMopubB);
				timeDURTB = wt.optInt("durtb", 2000);
				AdSdkConfig.getInstance(context).setDurtbTimeout(sid, timeDURTB);
				timeAdMobB = wt.optInt("admobb", 2000);
				AdSdkConfig.getInstance(context).setAdmobBTimeout(sid, timeAdMobB);
				timeAndroidContentAd = wt.optInt("avoc", 2000);
				AdSdkConfig.getInstance(context).setAvocTimeout(sid, timeAndroidContentAd);
				timeFacebook1 = wt.optInt("facebook1", 2000);
				AdSdkConfig.getInstance(context).setFacebook1Timeout(sid, timeFacebook1);
				timeCmbrad = wt.optInt("cmbrand", 2000);
				AdSdkConfig.getInstance(context).setCmbrandTimeout(sid, timeCmbrad);
				timeAdx = wt.optInt("adx", 2000);
				AdSdkConfig.getInstance(context).setAdxTimeout(sid, timeAdx);
				timeIwrk = wt.optInt("i2wb", 2000);
				AdSdkConfig.getInstance(context).setI2wbTimeout(sid, timeIwrk);
				timeAdmobis = wt.optInt("admobis", 2000);
				AdSdkConfig.getInstance(context).setAdmobIsTimeout(sid, timeAdmobis);
				timeOgury = wt.optInt("ogury", 2000);
				AdSdkConfig.getInstance(context).setOguryTimeout(sid, timeOgury);
				timeFbis = wt.optInt("fbis", 2000);
				AdSdkConfig.getInstance(context).setFbisTimeout(sid, timeFbis);
				timeAppnextSdk = wt.optInt("appnextsdk", 2000);
				AdSdkConfig.getInstance(context).setAppnextSdkTimeout(sid, timeAppnextSdk);

				// An absent or empty "priority" array leaves the stored priority for this sid
				// unchanged.
				JSONArray mJSONArray = jsonObjectInnert.optJSONArray("priority");
				if(mJSONArray != null && mJSONArray.length() > 0) {
					StringBuilder temp = new StringBuilder();
					for(int j=0; j< mJSONArray.length(); j++) {					
						// Items are joined with "#" and the trailing "#" is cut: ["a", "b"] gives
						// "a#b#", then "a#b" is stored and split into {"a", "b"} for
						// PullRequestController.
						temp = temp.append(mJSONArray.get(j));
						temp.append("#");
					}
					String strategy = temp.toString();
					
					DxLogger.logDebug(AdPriorityHandler.TAG, "sid = " + sid + " , strategy = " + strategy);
					AdSdkConfig.getInstance(context).setPriority(sid, strategy.substring(0, strategy.length() - 1));
					String[] priority = strategy.substring(0, strategy.length() - 1).split("#");
					PullRequestController.getInstance(context).updatePriorityChange(sid, priority);
				}

			}
		}
		
		
		// getInt makes "logPriority" required: without it the method throws here and run reports
		// -101.
		int logTimeout = jsonData.getInt("logPriority");
		AdSdkConfig.getInstance(context).setLogPriority(logTimeout);
		VideoPrefStore.saveLogPriority(context, logTimeout);
		DxLogger.logDebug(AdPriorityHandler.TAG, "getSrc logPriority :" + logTimeout);

		int ttsCacheTime = jsonData.optInt("ttsCacheTime");
		long cacheTime = 0;
		if (ttsCacheTime > 0) {
			// Converts minutes to milliseconds, for example 5 gives 300000; zero, negative or
			// absent values store 0.
			cacheTime = ttsCacheTime * 60 * 1000;
		}
		AdSdkConfig.getInstance(context).setTtsCacheTime(cacheTime);
		DxLogger.logDebug(AdPriorityHandler.TAG, "getSrc ttsCacheTime :" + cacheTime);

		// Inmobi ID.
		String inmobiId = jsonData.optString("imId");
		AdSdkConfig.getInstance(context).setInmobiId(inmobiId);
		DxLogger.logDebug(AdPriorityHandler.TAG, "getSrc Inmobi ID = " + inmobiId);

		// Clear ad cache.
		AdSdkConfig.getInstance(context).clearCache();

		// Tcpp
		int tctp = jsonData.optInt("tcppTctp");
		AdSdkConfig.getInstance(context).setTcppTctp(tctp);
		DxLogger.logDebug(AdPriorityHandler.TAG, "tcppTctp = " + tctp);
		if (jsonData.has("tcppCacheTime")) {
			// The optional tcpp keys are read with getInt only when present, so a present but
			// non-numeric value still throws.
			int tcppCacheTime = jsonData.getInt("tcppCacheTime");
			DxLogger.logDebug(AdPriorityHandler.TAG, "tcppCacheTime  = " + tcppCacheTime);
			AdSdkConfig.getInstance(context).setTcppCacheTime(tcppCacheTime);
		}

		if (jsonData.has("tcppPullTime")) {
			int tcppPullTime = jsonData.getInt("tcppPullTime");
			// Besides storing an accepted interval, this also triggers TcppPuller.pullIfDue.
			applyTcppPullTime(tcppPullTime);
		}

		if (jsonData.has("mbct")) {
			int mbct = jsonData.getInt("mbct");
			AdSdkConfig.getInstance(context).setMbct(mbct);
		}

		if (jsonData.has("i2wbct")) {
			int iwrkct = jsonData.getInt("i2wbct");
			AdSdkConfig.getInstance(context).setI2wbct(iwrkct);
		}

		int fbct = jsonData.optInt("fbct", 0);
		DxLogger.logDebug("StrategyPuller", "fbct  = " + fbct);
		// Only a positive fbct is stored, so 0 or an absent key keeps the previous value.
		if (fbct > 0) {
			AdSdkConfig.getInstance(context).setFbct(fbct);
		}

		// Should we enter a delay to pull data from the server.
		int prioTime = jsonData.optInt("prioTime");
		// An absent or zero prioTime is below 30, so the stored interval is used.
		applyPrioTime(prioTime);

		// Pk
		String pk = jsonData.optString("pk");
		AdSdkConfig.getInstance(context).setPk(pk);

		String location = jsonData.optString("location");
		DxLogger.logDebug("TEST", "location:" + location);
		AdSdkConfig.getInstance(context).setLocation(location);

		// Flags default to 1 when absent, and any positive value means true; for example, a
		// missing "isSus" sets sus to true.
		int sus = jsonData.optInt("isSus", 1);
		boolean isSus = sus > 0 ? true : false;
		DxLogger.logDebug("StrategyPuller", "isSus:" + isSus);
		AdSdkConfig.getInstance(context).setSus(isSus);

		int isAllowC = jsonData.optInt("isAllowC", 1);
		int isAllowT = jsonData.optInt("isAllowT", 1);
		int isAllowS = jsonData.optInt("isAllowS", 1);
		AdSdkConfig.getInstance(context).setAllowC(isAllowC > 0 ? true : false);
		AdSdkConfig.getInstance(context).setAllowT(isAllowT > 0 ? true : false);
		AdSdkConfig.getInstance(context).setAllowS(isAllowS > 0 ? true : false);

		int shouldWriteData = jsonData.optInt("itwd", 1);
		AdSdkConfig.getInstance(context).setItwd(shouldWriteData > 0 ? true : false);

		// Browser priority.
		JSONArray browserArray = jsonData.optJSONArray("priorityBrowsers");
		if (browserArray != null && browserArray.length() > 0) {
			DxLogger.logDebug("ToolStatsCore", "browserArray : " + browserArray.toString());
			AdSdkConfig.getInstance(context).setPriorityBrowsers(browserArray.toString());
		}

		String exg = jsonData.optString("exg");
		DxLogger.logDebug("StrategyPuller", "exg:" + exg);
		AdSdkConfig.getInstance(context).setExg(exg);

		// An absent "tps" defaults to "1000", which enables only the first switch.
		String tps = jsonData.optString("tps", "1000");
		applyTpsSwitches(tps);

		JSONObject paramJson = jsonData.optJSONObject("pInfo");
		// The "pInfo" values are applied only when that object is present; otherwise the stored
		// values are kept.
		if (paramJson != null) {
			String fbfi = paramJson.optString("fbfi");
			AdSdkConfig.getInstance(context).setFbfi(fbfi);

			int fbc = paramJson.optInt("fbc");
			AdSdkConfig.getInstance(context).setFbc(fbc);

			// As with the top-level flags, a missing "itwdp" defaults to 1 and becomes true.
			int dtwdp = paramJson.optInt("itwdp", 1);
			AdSdkConfig.getInstance(context).setItwdp(dtwdp > 0 ? true : false);

			int as = paramJson.optInt("analysisSwitch", 1);
			AdSdkConfig.getInstance(context).setAnalysisSwitch(as);

			int gp = paramJson.optInt("gpSwitch", 1);
			AdSdkConfig.getInstance(context).setGpSwitch(gp);

		}
	}

    /**
     * Apply tps id switches.
     */
	private void applyTpsSwitches(String tps) {
		if (tps.length() < 4) {
			tps = "1000";
		}
		AdSdkConfig.getInstance(context).setTpsOne(tps.charAt(0) == '1');
		AdSdkConfig.getInstance(context).setTpsTwo(tps.charAt(1) == '1');
		AdSdkConfig.getInstance(context).setTpsThree(tps.charAt(2) == '1');
		AdSdkConfig.getInstance(context).setTpsFour(tps.charAt(3) == '1');
	}

    /**
     * Apply delay strategy time.
     */
	private void applyPrioTime(int prioTime) {
		long delayTime = 0;
		DxLogger.logDebug(AdPriorityHandler.TAG, "prioTIme  = " + prioTime);
		if(prioTime < 30) {
			// Fall back to the stored interval.
			delayTime= AdSdkConfig.getInstance(context).getPrioTimeMillis();
		} else {
			delayTime = prioTime * 60 * 1000;
			AdSdkConfig.getInstance(context).setPrioTime(prioTime);
		}
		callback.scheduleNext(delayTime);
	}

	/**
	 * Store the tcpp pull interval if accepted and trigger a pull when due.
	 */
	private void applyTcppPullTime(int tcppPullTime) {
		DxLogger.logDebug(AdPriorityHandler.TAG, "tcppPullTime  = " + tcppPullTime);
		if (tcppPullTime == 0 || tcppPullTime >= 30) {
			AdSdkConfig.getInstance(context).setTcppPullTime(tcppPullTime);
		}
		TcppPuller.getInstance(context).pullIfDue();

	}
		
}
