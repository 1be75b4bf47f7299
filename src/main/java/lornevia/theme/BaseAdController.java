/*
 * Runs one ad load cycle for a placement and then records tracking events for the ad it loaded.
 * The constructor binds the placement through updateRequest. loadAd2 resets the per-load state,
 * releases the previous container and copies the current ad-break values. If the SDK manager is
 * initialized, it then checks canLoad and calls startLoad at once; if not, it polls through
 * timeoutChecker on handler. startLoad fetches synchronously on the UI thread when the timeout is
 * zero and asynchronously otherwise, and ends in the subclass's show() or onLoadError(). The track
 * methods all funnel into trackEventFull, which builds a TriggerRequest from the ad data and
 * container and passes it to the manager.
 */
package lornevia.theme;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Process;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.elderix.sdk.model.actions.TriggerResponse;
import com.torrobex.sdk.AdError;
import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.InternalRequestInfo;
import com.torrobex.sdk.RequestInfo;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

import org.json.JSONObject;

public abstract class BaseAdController {

	protected String logTag = "";
	protected Context context = null;
	protected AdManager sdkManager = null;
	protected AdData2 adData = null;
	protected String placement = null;
	protected String placementId = null;
	/**
	 * Id carried by every report and trigger. loadAd2 regenerates it for each load, and the track
	 * methods that take a serial overwrite it.
	 */
	protected String lastEventId = null;
	protected String requestTag = null;
	/**
	 * Used in the load key, in reports and as the trigger priority; nothing in this class changes
	 * it from 1.
	 */
	protected int adIndex = 1;
	/**
	 * Set by loadAd2 to the preloader's count, or to 1 when there is no preloader.
	 */
	protected int sourceType ;
	/**
	 * cueType, cueValue and cuePointType are copied from the preloader's current ad break by
	 * loadAd2. Each is -1 when there is no break, and cuePointType is also -1 when the break has
	 * no cue point.
	 */
	protected int cueType ;
	protected long cueValue ;
	protected int cuePointType ;
	protected Rect visibleRect = new Rect();
	/**
	 * Event types already tracked for the current ad. It is cleared when loadAd2 releases the old
	 * container, and it decides the first-firing flag in trackEventFull.
	 */
	protected Set<EventType2> firedEvents = new HashSet<EventType2>();
	protected WeakReference<View> viewRef = null;
	/**
	 * Prefix of the load key that startLoad builds.
	 */
	protected String adKey = "";
	/**
	 * Container of the current ad. While it is null, registered views are queued in pendingViews
	 * and every container-derived trigger field is -1.
	 */
	protected AdView2 adContainer = null;
	protected String sessionId = null;
	protected int positionIndex = -1;
	/**
	 * Computed by loadAd2 before the old container is released, while its content view is still
	 * attached to its parent.
	 */
	protected int containerIndex = -1;
	/**
	 * loadAd2 and the onAdReceived callback use this without a null check, so it must be assigned
	 * before a load starts.
	 */
	protected Handler handler = null;
	/**
	 * Zero selects the synchronous UI-thread path in startLoad; loadAd2 clamps a negative timeout
	 * to zero.
	 */
	protected long timeoutMs = 0;

	/**
	 * Taken from elapsedRealtime when a load starts; timeoutChecker measures against it and every
	 * report carries it.
	 */
	protected long startTime = 0;
	/**
	 * -1 until the first load; then either the manager's current time or the caller's expiredTime.
	 */
	protected long requestTime = -1;
	protected InternalRequestInfo requestInfo = null;
	protected AdPreloader cueManager = null;
	protected ViewGroup parentView = null;

	/**
	 * Cleared at the start of each load and set on the branches that end an attempt. It decides
	 * whether lastLoadKey is dropped or cancelled on reload and on destroy.
	 */
	protected boolean loading = false;
	protected boolean destroyed = false;
	protected boolean rendering = false;
	protected boolean testMode = false;
	protected boolean autoShow = true;
	protected int loadCount = 0;
	protected int pid = Process.myPid();
	/**
	 * Key of the latest fetch request. startLoad and destroy cancel it only while that attempt has
	 * not settled.
	 */
	private String lastLoadKey = null;
	/**
	 * Weak keys let views that are collected before a container exists drop out of the queue.
	 */
	protected WeakHashMap<View, String> pendingViews = null;
	
	/**
	 * retain turns on retain-break mode in the preloader, which later makes getSlotJson include
	 * the placement's ad rule.
	 */
	public BaseAdController(Context context, boolean retain, RequestInfo requestInfo) {
		init(context, retain, requestInfo);
	}
	
	/**
	 * Called once ad data has arrived; returning false makes the load fail with the internal
	 * error.
	 */
	protected abstract boolean isAdReady();
	/**
	 * Called inline on the synchronous path and from a runnable posted to handler on the
	 * asynchronous path.
	 */
	protected abstract void show();
	protected abstract void onLoadError(AdError e);
	/**
	 * A null host makes canLoad refuse the load after a report, without calling onLoadError.
	 */
	protected abstract Object getAdHost();
	
	
	/**
	 * With a null context no preloader or manager is created, so every later loadAd2 fails with
	 * the context-is-null error.
	 */
	private void init(Context context, boolean retain, RequestInfo requestInfo) {
		if (context != null) {
			this.context = context;
			cueManager = new AdPreloader(this.context, AppSettings.debugMode);

			if (retain)
				cueManager.setRetainBreak();

			sdkManager = AdManager.getInstance(this.context);
		}

		pendingViews = new WeakHashMap<View, String>();
		updateRequest(requestInfo, false);
	}

	/**
	 * A null requestInfo keeps the current placement and rebuilds the internal request only when
	 * slotChange is true. A non-null one replaces the placement (an empty string when it has
	 * none), marks it active and always triggers a rebuild. Without a manager no rebuild happens
	 * and requestInfo keeps its old value.
	 */
	void updateRequest(RequestInfo requestInfo, boolean slotChange) {
		boolean isValid = false;

		if (requestInfo == null) {
			isValid = slotChange;
		} else {
			isValid = true;
		}

		if (requestInfo != null) {
			String tmp = placement;

			// A different placement is only logged; the new value still replaces the old one.
			if (null != tmp && !tmp.equals(requestInfo.getPlacement())) {
				Logger4.logMessage("Request info's placement is different previous placement. Current: " + requestInfo.getPlacement() + " Previous: " + tmp);
			}

			placement  = (requestInfo.getPlacement() != null ? requestInfo.getPlacement() : "");
			PlacementGroup g = (sdkManager != null) ? sdkManager.getPlacementGroup(placement) : null;
			// When no group is found, placementId keeps its earlier value.
			if (g != null)
				placementId = g.getName();
			
			if (sdkManager != null)
				sdkManager.setActivePlacement(placement);
		}

		if (isValid && sdkManager != null)
			this.requestInfo = new InternalRequestInfo(this.placement, sdkManager.getActivePlacements(), requestInfo);
	}

	/**
	 * immediately chooses two things: whether requestTime is the manager's current time or
	 * expiredTime, and whether the request is reported at all.
	 */
	protected void loadAd2(final long timeout, final boolean immediately, final long expiredTime) {
		// A settled attempt forgets its key here, so startLoad cancels only a previous request
		// that never settled.
		if (loading)
			lastLoadKey = null;

		loading = false;
		++loadCount;

		// Without a manager the load ends at once: with the context-is-null error when there is no
		// context, otherwise with the internal error.
		if (sdkManager == null) {
			loading = true;

			if (context == null) {
				Logger4.log(logTag, this + "context is null");
				onLoadError(new AdError(110, "context is null"));
			} else {
				Logger4.log(logTag, this + "internal error");
				onLoadError(new AdError(102, "internal error"));
			}

			return;
		}

		// Drops any poll left from an earlier load, so only this load's timeoutChecker runs.
		handler.removeCallbacks(timeoutChecker);
		startTime = SystemClock.elapsedRealtime();
		// For example, -5 becomes 0 and takes the synchronous path, while 3000 gives 3 seconds for
		// both init and the asynchronous fetch.
		timeoutMs = (timeout < 0) ? 0 : timeout;
		lastEventId = sdkManager.generateId();
		sessionId = sdkManager.getDeviceId();
		positionIndex = sdkManager.getDelay(placement);
		requestTime = immediately ? sdkManager.currentTimeMillis() : expiredTime;
		sourceType = (cueManager != null) ? cueManager.getCount() : 1;
		// Must come before the release below, because once the container is released its position
		// can no longer be read.
		containerIndex = indexOfContainer(adContainer);

		// Clearing firedEvents together with the old container makes the new ad's first firings
		// count as first again.
		if (this.adContainer != null) {
			this.adContainer.onPauseAd();
			this.adContainer.release();
			this.adContainer = null;
			firedEvents.clear();
		}

		// These values are copied at load time, so later reports describe the break as it was when
		// this load began.
		CEAdBreak ceab = (null == cueManager) ? null : cueManager.getAdBreak();
		cueType = (null == ceab) ? -1 : ceab.getType();
		cueValue = (null == ceab) ? -1 : ceab.getValue();
		cuePointType = (null == ceab || null == ceab.getCuePoint()) ? -1 : ceab.getCuePoint().getType();
		Logger4.log(logTag, this + "loadAd timeout: %s", String.valueOf(timeout));

		if (sdkManager.isInitialized()) {
			reportRequest(immediately);
			if (canLoad()) 
				startLoad();
		} else {
			// The request report waits until the manager finishes initializing.
			sdkManager.addCallback(new SimpleCallback() {
				@Override
				public void onComplete() {
					reportRequest(immediately);
				}
			});

			// A zero timeout cannot wait for init, so it fails at once with the init-not-ready
			// error and queues the matching report until init completes.
			if (timeoutMs == 0) {
				loading = true;

				sdkManager.addCallback(new SimpleCallback() {
					@Override
					public void onComplete() {
						reportEvent(16, startTime, positionIndex, sessionId);
					}
				});

				onLoadError(createError(placement, 104, testMode));
			} else {
				// The first poll comes after at most 100 ms: a 40 ms timeout polls at 40 ms, a
				// 3000 ms timeout at 100 ms.
				long delay = 100 > timeoutMs ? timeoutMs : 100;
				Logger4.log(logTag, this + "loadAd delay: %s", String.valueOf(delay));
				handler.postDelayed(timeoutChecker, delay);
			}
		}
	}

	/**
	 * Checks, in order, a disabled manager, a missing host, a destroyed controller and the
	 * placement's cap. The first that holds ends the load and returns false; each of them except
	 * the missing host also calls onLoadError.
	 */
	private boolean canLoad() {
		boolean loaded = true;

		if (sdkManager.isDisabled()) {
			loading = true;
			Logger4.log(logTag, this + "SDK hibernate");
			onLoadError(createError(placement, 108, testMode));
			loaded = false;
		} else if (getAdHost() == null) {
			loading = true;
			reportEvent(14, startTime, positionIndex, sessionId);
			loaded = false;
		} else if (destroyed) {
			loading = true;
			Logger4.log(logTag, this + "App destroyed");
			reportEvent(7, startTime, positionIndex, sessionId);
			onLoadError(createError(placement, 112, testMode));
			loaded = false;
		} else if (sdkManager.isWithinCap(placement)) {
			loading = true;
			Logger4.log(logTag, this + "Request in guard time");
			reportEvent(3, startTime, positionIndex, sessionId);
			onLoadError(createError(placement, 103, testMode));
			loaded = false;
		}

		return loaded;
	}

	private void startLoad() {
		// With a non-zero timeout, a key kept from an unsettled earlier request is cancelled
		// before the new key replaces it.
		if (lastLoadKey != null && timeoutMs > 0 && false == loading) {
			releaseKey(lastLoadKey);
		}

		// For example, adKey "k", placement "main" and adIndex 1 give "k_main_1".
		lastLoadKey = adKey + "_" + placement + "_" + adIndex;

		if (timeoutMs == 0) {
			// The synchronous fetch has to run on the main thread; called from any other thread,
			// the load fails with the context-is-null error code.
			if (false == ThreadUtils2.isMainThread()) {
				onLoadError(new AdError(110, "Error: loadAd(0) MUST be called on the UI thread"));
				Logger4.log(logTag, "Error: loadAd(0) MUST be called on the UI thread");
				reportEvent(17, startTime, positionIndex, sessionId);
			} else {
				// The preloader fills limits; on failure its maxAttempts holds the result code
				// that is reported and then mapped through createErrorWithTime.
				FetchLimits limits = new FetchLimits();
				adData = cueManager.request(lastLoadKey, adIndex, limits, requestInfo);
				loading = true;

				if (adData != null) {
					if (isAdReady()) {
						Logger4.log(logTag, this + "loadAd on ready");
						reportEvent(1, startTime, positionIndex, sessionId);
						show();
					} else {
						Logger4.log(logTag, this + "loadView fail");
						reportEvent(15, startTime, positionIndex, sessionId);
						onLoadError(createError(placement, 102, testMode));
					}
				} else {
					Logger4.log(logTag, this + "loadAd on failed , result: %d", limits.maxAttempts);
					reportEvent(limits.maxAttempts, startTime, positionIndex, sessionId);
					onLoadError(createErrorWithTime(placement, limits.maxAttempts, 0, testMode));
				}
			}
		} else {
			// isAdReady, show and onLoadError are posted to handler rather than called directly
			// from these callbacks.
			cueManager.requestAsync(lastLoadKey, timeoutMs, adIndex, new AdCallback() {
				@Override
				public void onAdReceived(final AdData2 data) {
					Logger4.log(logTag, BaseAdController.this + "loadAd on ready");
					loading = true;

					// If the controller was destroyed while the fetch ran, the data is discarded
					// and the cancel result is reported.
					if (destroyed) {
						Logger4.log(logTag, BaseAdController.this + " ad was be destoryed");
						adData = null;
						reportEvent(7, startTime, positionIndex, sessionId);
						onLoadError(createError(placement, 102, testMode));
					} else {
						adData = data;

						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									if (isAdReady()) {
										reportEvent(1, startTime, positionIndex, sessionId);
										show();
									} else {
										Logger4.log(logTag, BaseAdController.this + " load View failed");
										reportEvent(15, startTime, positionIndex, sessionId);
										onLoadError(createError(placement, 102, testMode));
									}
								} catch (Exception e) {
									Logger4.logException(e);
								}
							}
						});
					}
				}

				@Override
				public void onErrorCode(final int code) {
					loading = true;
					reportEvent(code, startTime, positionIndex, sessionId);
					Logger4.log(logTag, BaseAdController.this + "loadAd on failed , result: %d", code);
					adData = null;

					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// timeoutMs goes into the message: for example, code 9 with
									// 3000 gives error 105 with "timeout for 3000 milliseconds".
									onLoadError(createErrorWithTime(placement, code, timeoutMs, testMode));
								} catch (Exception e) {
									Logger4.logException(e);
								}
							}
						});
					}
				}
			}, requestInfo);
		}
	}

	/**
	 * Only immediate requests are reported. The slot JSON is the placement's ad rule, or "[]".
	 */
	private void reportRequest(boolean immediately) {
		if (immediately) {
			sdkManager.reportAppRequestInternal(requestTime, placement, getSlotJson(), -1, 1, requestInfo);
		}
	}

	/**
	 * A second call does nothing. A key still pending from an unsettled asynchronous load is
	 * cancelled along with the preloader. Clearing context makes getTotalFileSize return 0
	 * afterwards.
	 */
	public void destroy() {
		Logger4.log(logTag, this + " call destroy");

		if (false == destroyed) {
			if (timeoutMs > 0 && false == loading) {
				releaseKey(lastLoadKey);
			}

			if (null != cueManager) {
				cueManager.cancel();
			}

			pendingViews.clear();
			context = null;
			destroyed = true;
		}
	}

	private void releaseKey(String key) {
		if (null != key) {
			sdkManager.getAssetManager().cancelRequest(placement, key);
		}
	}

	/**
	 * Prefixed to this class's log lines. It calls canShowAd, which queries the manager whenever
	 * ad data is present.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("pid[").append(pid).append("]");
		builder.append("tid[").append(Thread.currentThread().getId()).append("]");
		builder.append("Key[").append(adKey).append("]");
		builder.append("Aid[").append(getAdType()).append("]");
		builder.append("V[").append(canShowAd()).append("]");
		builder.append("T[").append(lastEventId).append("]");
		builder.append("F[").append(loading).append("]");
		builder.append("D[").append(destroyed).append("]");
		builder.append("L[").append(loadCount).append("]");
		builder.append("P[").append(placement).append("]");
		builder.append("TM[").append(testMode).append("]");
		builder.append("C[").append(context == null).append("]");
		builder.append("R[").append(rendering).append("]");
		builder.append("=> ");
		return builder.toString();
	}

	/**
	 * Returns null unless the ad data has a cover asset. The path is the cache dir joined directly
	 * to the file name, with no separator added.
	 */
	public String getCoverPath(Context context) {
		String filePath = null;

		if (adData != null) {
			Asset asset = adData.getAsset(AdField.COVER);

			if (asset != null) {
				String fileName = ((ImageAdItem) asset).getFileName();
				String path = SdkStorage.getInstance(context).getCacheDir();
				filePath = path + fileName;
			}
		}

		return filePath;
	}

	/**
	 * Any code not listed below, such as 105 or 3, becomes 103 No Fill. For example, a null
	 * placement with 104 and testMode true gives "Request Test AD(null), SDK Init Not Ready
	 * Error".
	 */
	public static AdError createError(String placement, int error, boolean testMode) {
		String err = "Request ";

		if (placement == null)
			placement = "null";

		if (testMode)
			err += "Test ";

		switch (error) {
		case 102:
			err += "AD(" + placement + "), Internal Error";
			break;
		case 100:
			err += "AD(" + placement + "), Network Error";
			break;
		case 101:
			err += "AD(" + placement + "), Server Error";
			break;
		case 104:
			err += "AD(" + placement + "), SDK Init Not Ready Error";
			break;
		case 108:
			err += "AD(" + placement + "), SDK hibernate";
			break;
		case 107:
			err += "AD(" + placement + "), Ad Not Serving Error";
			break;
		case 109:
			err += "AD(" + placement + "), storage space not enough";
			break;
		case 110:
			err += "AD(" + placement + "), context is null";
			break;
		case 112:
			err += "AD(" + placement + "), APP canceled this request";
			break;
		case 111:
			err += "AD(" + placement + "), AD render error";
			break;
		default:
			error = 103;
			err += "AD(" + placement + "), No Fill Error";
			break;
		}

		return new AdError(error, err);
	}

	/**
	 * Translates internal result codes into public ones and puts timeMs in the text. For example,
	 * 10 with 0 ms gives 100 and "Request AD(main)(0), Network Error"; 4, 5 and 12 all give 104;
	 * any other code gives 103.
	 */
	public static AdError createErrorWithTime(String placement, int error, long timeMs, boolean testMode) {
		String err = "Request ";

		if (placement == null)
			placement = "null";

		if (testMode)
			err += "Test ";

		switch (error) {
		case 9:
			error = 105;
			err += "AD(" + placement + "), timeout for " + timeMs + " milliseconds";
			break;
		case 10:
			error = 100;
			err += "AD(" + placement + ")(" + timeMs + "), Network Error";
			break;
		case 4:
		case 5:
		case 12:
			error = 104;
			err += "AD(" + placement + ")(" + timeMs + "), SDK Init Not Ready Error";
			break;
		case 8:
			error = 108;
			err += "AD(" + placement + ")(" + timeMs + "), SDK hibernate";
			break;
		case 11:
			error = 107;
			err += "AD(" + placement + ")(" + timeMs + "), Ad Not Serving Error";
			break;
		case 13:
			error = 109;
			err += "AD(" + placement + ")(" + timeMs + "), storage space not enough";
			break;
		case 6:
			error = 106;
			err += "AD(" + placement + ")(" + timeMs + "), invalid placement";
			break;
		case 7:
			error = 112;
			err += "AD(" + placement + ")(" + timeMs + "), APP canceled this request";
			break;
		case 15:
			error = 102;
			err += "AD(" + placement + ")(" + timeMs + "), internal error";
			break;
		default:
			error = 103;
			err += "AD(" + placement + ")(" + timeMs + "), No Fill Error";
			break;
		}

		return new AdError(error, err);
	}

	/**
	 * False when there is no ad data or autoShow is off; otherwise the manager's flag for this
	 * placement and campaign decides.
	 */
	public boolean canShowAd() {
		return (adData != null && autoShow) ? sdkManager.checkFlag(placement, adData.getCampaignId()) : false;
	}

	public String getAdId() {
		return adData == null ? null : String.valueOf(adData.getAdId());
	}

	public String getPlacement() {
		return placement;
	}

	/**
	 * Returns the current event id, the same value that reports and triggers carry.
	 */
	public String getPlacementKey() {
		return lastEventId;
	}

	public int getAdIndex() {
		return this.adIndex;
	}

	public long getRequestTime() {
		return this.requestTime;
	}

	public int getSourceType() {
		return this.sourceType;
	}

	public int getCueType() {
		return this.cueType;
	}

	public long getCueValue() {
		return this.cueValue;
	}

	/**
	 * -1 while no container exists; getPlaybackDuration follows the same rule.
	 */
	public long getCurrentPosition() {
		return (null != adContainer) ? adContainer.getTimeB() : -1;
	}

	public void setPlaybackTime(long millisecond) {
		if (null != adContainer) {
			adContainer.setPlaybackTime(millisecond);
		}
	}

	public int getCuePointType() {
		return this.cuePointType;
	}

	public long getPlaybackDuration() {
		return (null != adContainer) ? adContainer.getTimeC() : -1;
	}

	public void setPlaybackDuration(long millisecond) {
		if (null != adContainer) {
			adContainer.setPlaybackDuration(millisecond);
		}
	}

	/**
	 * Returns 0 when there is no ad data or after destroy has cleared the context.
	 */
	public long getTotalFileSize() {
		long fileSize = 0;

		if (null == adData) {
			Logger4.log("I2WAPI", "getTotalFileSize data is null");
		} else if (null == this.context) {
			Logger4.log("I2WAPI", "getTotalFileSize context is null");
		} else {
			fileSize = adData.getFileSize(this.context);
		}

		return fileSize;
	}

	public boolean isVideo() {
		if (adData == null)
			return false;

		CustomEventAdapter ceAdapter = adData.getCustomEvent();

		if (ceAdapter != null)
			return ceAdapter.isTestMode();

		return AdFormat2.isVideo(adData.getFormat());
	}

	/**
	 * Returns 0 when there is no ad data.
	 */
	public int getAdType() {
		return (adData != null) ? adData.getDisplayMode() : 0;
	}

	/**
	 * Uses the wildcard trigger's click response; returns null when there is no data or no such
	 * trigger.
	 */
	public String getClickUrl() {
		String url = null;

		if (null != adData) {
			TriggerResponse response = adData.findTrigger("*", EventType2.CLICK);

			if (null != response) {
				url = response.a();
			}
		}

		return url;
	}

	/**
	 * Returns true when there is no preloader.
	 */
	public boolean isCueReady() {
		return (null != cueManager) ? cueManager.isReady() : true;
	}

	protected void onPrepare() {}

	protected void onRelease() {}

	/**
	 * Each method that takes a serial stores it as lastEventId first, so both the trigger and
	 * later reports carry it.
	 */
	protected boolean trackImpression(String serial) {
		lastEventId = serial;
		return trackEvent(EventType2.IMPRESSION);
	}
	
	protected boolean trackViewableImpression(String serial) {
		lastEventId = serial;
		return trackEvent(EventType2.VIEWABLE_IMPRESSION);
	}
	protected boolean trackCustomImpression(String serial) {
		lastEventId = serial;
		return trackEvent(EventType2.CUSTOM_EVENT_IMPRESSION);
	}
	

	/**
	 * Records CLICK_TRACKING and then CLICK; only the validity of CLICK is returned.
	 */
	protected boolean trackClick(String serial) {
		lastEventId = serial;
		trackEvent(EventType2.CLICK_TRACKING);
		return trackEvent(EventType2.CLICK);
	}

	protected boolean trackMute(String serial) {
		lastEventId = serial;
		
		return trackEvent(EventType2.MUTE);
	}

	protected boolean trackUnmute(String serial) {
		lastEventId = serial;
		
		return trackEvent(EventType2.UNMUTE);
	}

	protected boolean trackStart() {
		return trackEvent(EventType2.START);
	}

	protected boolean trackReplay(String serial) {
		lastEventId = serial;
		return trackEvent(EventType2.REPLAY);
	}

	protected boolean trackRewind() {
		return trackEvent(EventType2.REWIND);
	}

	protected boolean trackFirstQuartile() {
		return trackEvent(EventType2.FIRST_QUARTILE);
	}

	protected boolean trackMidpoint() {
		return trackEvent(EventType2.MIDPOINT);
	}

	protected boolean trackThirdQuartile() {
		return trackEvent(EventType2.THIRD_QUARTILE);
	}

	protected boolean trackComplete() {
		return trackEvent(EventType2.COMPLETE);
	}

	protected boolean trackSkip() {
		return trackEvent(EventType2.SKIP);
	}

	/**
	 * blocks is passed on as the trigger's blocked campaign ids.
	 */
	protected boolean trackProgress(List<String> blocks) {
		return trackEventFull("*", EventType2.PROGRESS, adIndex, blocks, null);
	}

	protected boolean trackPause() {
		return trackEvent(EventType2.PAUSE);
	}

	protected boolean trackResume() {
		return trackEvent(EventType2.RESUME);
	}

	protected void trackViewAttached() {
		trackEvent(EventType2.VIEW_ATTACHED);
	}

	protected boolean trackAdError(String error) {
		return trackEventFull("*", EventType2.AD_ERROR, adIndex, null, error);
	}

	protected boolean trackMarkerClick() {
		return trackEvent(EventType2.AD_MARKER_CLICK);
	}

	/**
	 * Only retain-break controllers send the placement's ad rule; any other controller, or a
	 * missing config or rule, gives "[]".
	 */
	protected String getSlotJson() {

		AdGroupConfig agc = null;
		if (null != cueManager && null != sdkManager && cueManager.isRetainBreak()) {
			agc = sdkManager.getAdGroupConfig(this.placement);
		}

		return (null != agc && null != agc.getAdRule()) ? agc.getAdRule().toJsonString() : "[]";
	}

	public JSONObject getExtra() {
		JSONObject jso = (adData != null) ? adData.getExtraData() : null;
		String temp = jso != null ? jso.toString() : "null";
		Logger4.log(AppSettings.apiName, "getExtra : " + temp);
		return jso;
	}

	/**
	 * A null list is ignored. Views registered before a container exists are queued and handed
	 * over later by flushViews.
	 */
	public void registerViews(List<View> viewList) {
		if (viewList != null) {
			if (adContainer != null) {
				for (View v : viewList) {
					adContainer.registerView(v);
				}
			} else {
				for (View v : viewList) {
					pendingViews.put(v, "");
				}
			}
		}
	}

	public void registerView(View view) {
		if (adContainer != null) {
			adContainer.registerView(view);
		} else {
			pendingViews.put(view, "");
		}
	}

	/**
	 * Does nothing until a container exists; then it registers every queued view in one pass and
	 * empties the queue.
	 */
	void flushViews() {
		if (adContainer != null && pendingViews.size() > 0) {
			for (View v : pendingViews.keySet()) {
				adContainer.registerView(v);
			}

			pendingViews.clear();
		}
	}

	/**
	 * Returns the content view's position in its parent, or -1 when the container, view or parent
	 * is missing, and remembers the parent in parentView. The content view is cast to
	 * RelativeLayout, so it must be one.
	 */
	protected int indexOfContainer(AdView2 container) {
		int index = -1;

		if (container == null)
			return index;

		View root = container.getContentView();

		if (root != null) {
			RelativeLayout rootGroup = (RelativeLayout) root;
			ViewGroup parent = (ViewGroup) rootGroup.getParent();

			if (parent != null) {
				parentView = parent;
				index = parent.indexOfChild(rootGroup);
			}
		}

		return index;
	}

	/**
	 * An index of -1 from indexOfContainer makes this a no-op.
	 */
	protected void attachContainer(AdView2 container, int index, ViewGroup parent) {
		if (container == null || index < 0 || parent == null)
			return;

		View root = container.getContentView();

		if (root != null)
			parent.addView(root, index);
	}

	/**
	 * The chain below fills in the defaults: the "*" trigger and adIndex.
	 */
	private boolean trackEvent(EventType2 event) {
		return trackEventWithIndex(event, adIndex);
	}

	private boolean trackEventWithIndex(EventType2 event, int index) {
		return trackEventFor("*", event, index);
	}

	private boolean trackEventFor(String trigger, EventType2 event, int index) {
		return trackEventFull(trigger, event, index, null, null);
	}

	// The first firing of an event type is always dispatched as valid.
	private boolean trackEventFull(String trigger, EventType2 event, int index, List<String> blocks, String error) {
		// A repeated event type is valid only if the ad data declares that event.
		boolean added = !firedEvents.contains(event);

		if (added)
			firedEvents.add(event);

		TriggerRequest triggerRequest = new TriggerRequest();
		triggerRequest.campaign = adData;
		triggerRequest.priority = adIndex;
		triggerRequest.placementGroup = placement;
		triggerRequest.triggerKey = trigger;
		triggerRequest.actionName = lastEventId;
		triggerRequest.hasTriggerCondition = added;
		triggerRequest.valid = added || adData.hasEvent(event);
		triggerRequest.triggerType = event;
		triggerRequest.blockedCampaignIds = blocks;
		// minWeight is the video duration for COMPLETE and the sizing mode for every other event.
		triggerRequest.minWeight = (null == adContainer) ? -1
				: ((event == EventType2.COMPLETE) ? adContainer.getVideoDuration() : adContainer.getSizingMode());
		triggerRequest.maxWeight = (null == adContainer) ? -1 : adContainer.getVideoDuration();
		triggerRequest.timestamp = adData.getTimestamp();
		// The payload is looked up by the trigger string joined to the event's string form.
		triggerRequest.payload = (adContainer != null) ? adContainer.getPayload(trigger + event) : null;
		triggerRequest.errorMessage = error;
		triggerRequest.expireTime = requestTime;
		triggerRequest.layer = (adContainer != null) ? adContainer.getRequestIndex() : -1;
		triggerRequest.maxLayer = (adContainer != null) ? adContainer.getSlotIndex() : -1;
		triggerRequest.startTime = (adContainer != null) ? adContainer.getLoadTime() : -1;
		triggerRequest.endTime = (adContainer != null) ? adContainer.getTimeB() : -1;
		triggerRequest.status = (adContainer != null) ? adContainer.getPlacementIndex() : -1;
		triggerRequest.duration = (null != adContainer) ? adContainer.getTimeC() : -1;
		triggerRequest.request = requestInfo;
		// The trigger is recorded under lastEventId.
		sdkManager.recordTrigger(lastEventId, triggerRequest);
		return triggerRequest.valid;
	}

	// Polls in steps of at most 100 ms until the SDK is initialized or the load timeout runs out.
	protected Runnable timeoutChecker = new Runnable() {
		@Override
		public void run() {
			try {
				// Once init is done, the load continues through canLoad and startLoad on handler's
				// thread.
				if (!sdkManager.isInitialized()) {
					long duration = SystemClock.elapsedRealtime() - startTime;

					// For example, a 250 ms timeout polls at about 100 and 200 ms, then 50 ms
					// later fails with the init-not-ready error.
					if (duration >= timeoutMs) {
						loading = true;
						Logger4.log(logTag, BaseAdController.this + "loadAd timeout: %s", String.valueOf(timeoutMs));
						onLoadError(createError(placement, 104, testMode));
					} else {
						long delay = timeoutMs - duration;
						delay = (delay >= 100) ? 100 : delay;
						handler.postDelayed(timeoutChecker, delay);
					}
				} else {
					if (canLoad())
						startLoad();
				}
			} catch (Exception e) {
				// Exceptions here are only logged, and no further poll is scheduled.
				Logger4.logException(e);
			}
		}
	};

	/**
	 * Does nothing without a manager. The rest of the report comes from the fields loadAd2 copied.
	 */
	protected void reportEvent(int result, long startTime, int posIndex, String sessionId) {
		if (null != sdkManager) {
			sdkManager.reportAdRequest(lastEventId, placement, adIndex, result, startTime, posIndex, sessionId, requestTime,
					sourceType, cueType, cueValue, requestInfo);
		}
	}

}
