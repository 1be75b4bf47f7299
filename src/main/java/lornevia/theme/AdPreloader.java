/*
 * Keeps ads for one placement warmed ahead of an ad break, and serves requests against that
 * preparation. load() records the request info, then setup() validates the placement, serving
 * config, hierarchy and placement group and builds a CueTracker queue; preload() starts only if
 * setup succeeds. Each preload() pass asks the asset manager for progress and preloads up to
 * maxPreload items. It then reschedules itself on the main-thread handler through PreloadTask
 * until the preload window closes, stop() or cancel() runs, or the queue finishes. request() and
 * requestAsync() cancel any pending pass and rerun setup when the state is invalid.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Handler;

import com.torrobex.sdk.CEAdBreak;
import com.torrobex.sdk.InternalRequestInfo;

public class AdPreloader {
	private Context context = null;
	private Handler handler = null;
	private AdManager adManager = null;
	private ServingConfig servingConfig = null;
	private PlacementGroupSet hierarchy = null;
	private String placement = null;
	private String placementGroup = null;
	boolean debug = false;
	private boolean valid = false;
	boolean canceled = false;
	boolean preloading = false;
	boolean preloadEnabled = true;
	private boolean useLongDelay = false;
	private boolean retainBreak = false;
	private long lastPreloadTime = 0;
	private long firstPreloadTime = 0;
	private long preloadWindow = 60000L;
	private int maxPreload = 1;
	private CEAdBreak adBreak = null;
	CueTracker adQueue = null;
	private InternalRequestInfo requestInfo = null;
	/**
	 * A single shared Runnable lets removeCallbacks in cancelScheduled find and drop exactly the
	 * posted task.
	 */
	private Runnable preloadTask = new PreloadTask(this);

	public AdPreloader(Context context, boolean debug) {
		this.context = context;
		this.debug = debug;
		adManager = AdManager.getInstance(this.context);
		handler = new MainHandler(this.context.getMainLooper());
	}

	public synchronized boolean isReady() {
		// The preloader is also ready when it is invalid or canceled, so callers do not wait on
		// something that will not load. adQueue is read only when valid is true, which means setup
		// has created it.
		boolean ret = !this.valid || this.canceled || this.adQueue.isFinished();
		
		if (this.debug && ret) {
			Logger.logf(String.valueOf(this.adQueue));
		}
		return ret;
	}

	public synchronized void load(String placement, CEAdBreak cueInfo, long preloadMillis, InternalRequestInfo req) {

		this.requestInfo = req;
		

		// Zero is setup's only success code; any other code leaves preloading unstarted.
		if (setup(placement, cueInfo, preloadMillis) == 0) {
			preload();
		}
	}

	/**
	 * Runs the checks in a fixed order and returns the first failure's nonzero code (6, 7, 12, 11,
	 * 5, 6 or 15), mostly setting valid to false. The callers in this class hold the object's
	 * monitor.
	 */
	int setup(String placement, CEAdBreak cueInfo, long preloadMillis) {
		if (this.debug) {
			Logger.logf("setup");
		}
		
		int errCode = 0;
		
		if (placement == null) {
			this.valid = false;
			if (this.debug) {
				Logger.log("placement is null");
			}
			errCode = 6;
			return errCode;
		}
		this.placement = placement;
		
		// Only a retained break is reused; otherwise a default break is built further down.
		if (this.retainBreak) {
			this.adBreak = cueInfo;
		} else {
			this.adBreak = null;
		}
		
		if (this.canceled) {
			if (this.debug) {
				Logger.log("is canceled");
			}
			errCode = 7;
			return errCode;
		}
		this.servingConfig = this.adManager.getActiveAd();
		if (this.adManager.getAdContext() != null) {
			this.hierarchy = this.adManager.getAdContext().getGroupSet();
		}

		if (this.servingConfig == null || this.servingConfig.getPlacementConfig() == null) {
			this.valid = false;
			if (this.debug) {
				Logger.log("config not ready");
			}
			errCode = 12;
			return errCode;
		}
		if (!this.servingConfig.isServing()) {
			this.valid = false;
			if (this.debug) {
				Logger.log("ad not serving");
			}
			errCode = 11;
			return errCode;
		}
		if (this.hierarchy == null) {
			this.valid = false;
			if (this.debug) {
				Logger.log("hierarchy not ready");
			}
			errCode = 5;
			return errCode;
		}

		PlacementGroup plGroup = this.adManager.getPlacementGroup(this.placement);
		
		//not a valid placemenet
		if (plGroup == null) {
			if (this.debug) {
				Logger.log("invalid placement");
			}
			this.valid = false;
			errCode = 6;
			return errCode;
		}
		this.placementGroup = plGroup.getName();
		if (this.requestInfo != null) {
			this.requestInfo.setPlacementGroupName(this.placementGroup);
		}

		// Caps how many items one preload pass may request for this placement group.
		this.maxPreload = this.servingConfig.getPlacementConfig().getGroupSetting(plGroup.getName()).getMaxPreload();
		if (this.debug) {
			Logger.logf("max preload [" + this.maxPreload + "]");
		}

		if (this.adBreak == null) {
			this.adBreak = new CEAdBreak();
			this.adBreak.setType(1);
			this.adBreak.setDefaultNonSkippableTime(-1);
		}

		// A negative value keeps the previous window, which starts at 60000 ms.
		if (preloadMillis >= 0) {
			this.preloadWindow = preloadMillis;
		}

		this.adQueue = CueTracker.create(this.adBreak);
		// valid follows whether a queue could be created; a failure returns code 15.
		this.valid = this.adQueue != null;
		if (this.valid) {
			if (this.debug) {
				Logger.logf("create [" + this.adQueue.toString() + "]");
			}
		} else {
			errCode = 15;
		}
		return errCode;
	}
	
	public void setRetainBreak() {
		this.retainBreak = true;
	}
	
	public boolean isRetainBreak() {
		return this.retainBreak;
	}

	/**
	 * This method is not synchronized itself. Its callers in this class and PreloadTask hold the
	 * monitor.
	 */
	final void preload() {
		if (!this.valid || this.canceled || this.requestInfo == null || this.adQueue.isFinished()) {
			return;
		}

		long curTime = this.adManager.getCurrentTime();
		long delta = curTime - this.lastPreloadTime; 
		
		// Throttles passes to at most one per second of the manager's clock.
		if (delta < 1000) {
			return;
		}
		
		this.lastPreloadTime = curTime;
		
		// The built response is used here only for its progress and total, which update the queue.
		AdResponse3 adRes = this.adManager.getAssetManager().buildRequest(this.requestInfo, null);
		
		this.adQueue.setProgress(adRes.getProgress(), adRes.getTotal());
		
		if (this.debug) {
			Logger.logf(this.adQueue.toString());
		}

		int dep = this.adQueue.getDependency();

		if (dep == 0) {
			return;
		}

		// Example: a dependency of 3 with maxPreload 1 preloads a single item.
		int finalDep = Math.min(dep, this.maxPreload);

		if (this.debug) {
			Logger.logf("finalDep[" + finalDep + "]");
		}

		this.requestInfo.setPreloadCount(finalDep);

		this.adManager.preload(new InternalRequestInfo[] { this.requestInfo }, 1);
		
		// The window counts from the first scheduled pass. With a 60000 ms window, a pass 61000 ms
		// after it still preloads but schedules nothing more.
		if (this.firstPreloadTime != 0 && curTime - this.firstPreloadTime > this.preloadWindow) {
			return;
		}
		if (!this.preloadEnabled) {
			return;
		}
		
		this.preloading = true;
		// The next pass comes after 5 s, or after 30 s when useLongDelay is set.
		long delay = this.useLongDelay ? 30000L : 5000L;
		
		this.handler.postDelayed(this.preloadTask, delay);
		if (this.firstPreloadTime == 0) {
			this.firstPreloadTime = curTime;
		}
	}

	public synchronized void stop() {
		this.preloadEnabled = false;
		this.cancelScheduled();
		// Runs one last pass right away; with preloadEnabled false, that pass cannot reschedule.
		this.preload();
	}

	final void cancelScheduled() {
		if (this.preloading) {
			this.handler.removeCallbacks(this.preloadTask);
			this.preloading = false;
		}
	}

	public synchronized AdData2 request(String reqId, int picMode, FetchLimits limits, InternalRequestInfo internalInfo) {
		this.cancelScheduled();
		
		// A failure code is carried back in limits.maxAttempts. A canceled preloader reports 7
		// without rerunning setup.
		if (this.canceled) {
			limits.maxAttempts = 7;
		} else if (!this.valid) {
			int err = this.setup(this.placement, this.adBreak, this.preloadWindow);
			if (err != 0) {
				limits.maxAttempts = err;
			}
		}
		AdData2 adData = null;
		
		if (this.valid) {
			adData = this.adManager.getAssetManager().requestCampaign(reqId, this.placement, picMode, null, limits, internalInfo);

			if (adData != null) {
				this.adQueue.addLoaded(adData);
			}
		} 
		
		if (this.debug) {
			Logger.log("request isValid[" + this.valid + "]isCancel[" + this.canceled + "]success[" + (adData != null) + "]");
		}
		
		return adData;
	}

	public synchronized void requestAsync(String reqId, long timeout, int picMode, AdCallback listener, InternalRequestInfo internalInfo) {
		// A null listener only cancels the pending pass; nothing is requested.
		if (listener == null) {
			this.cancelScheduled();
			if (this.debug) {
				Logger.logf("listener == null");
			}
			return;
		}
		if (!this.valid) {
			int err = this.canceled ? 7 : this.setup(this.placement, this.adBreak, this.preloadWindow);
			if (err != 0) {
				this.cancelScheduled();
				listener.onErrorCode(err);
				return;
			}
		}
		// The callback updates the queue and forwards results to the listener, unless the
		// preloader has been canceled by then.
		PrefetchStatusListener l = new AdRequestCallback(this, listener);
		this.adManager.getAssetManager().request(reqId, this.placement, picMode, l, null, timeout, internalInfo);
	}

	public CEAdBreak getAdBreak() {
		return this.adBreak;
	}

	public int getCount() {
		// Counts the tracked entries plus one, or 1 when the preloader is invalid.
		return this.valid ? this.adQueue.getTrackedCount() + 1 : 1;
	}

	public long getWaitTime() {
		return this.valid ? this.adQueue.getElapsed() : 0;
	}

	public int getPendingCount() {
		return this.adQueue != null ? this.adQueue.getTrackedCount() : 0;
	}

	public synchronized void cancel() {
		this.canceled = true;
		this.preloadEnabled = false;
		this.cancelScheduled();
		
		this.valid = false;
		// Dropping the placement and break means setup cannot succeed again. The request paths
		// check canceled before calling setup.
		this.context = null;
		this.placement = null;
		this.adBreak = null;
	}
	
	/** True once cancel() has run; a released preloader loads nothing. */
	public synchronized boolean isReleased() {
		return this.canceled;
	}

	public boolean isValid() {
		return this.valid;
	}
}
