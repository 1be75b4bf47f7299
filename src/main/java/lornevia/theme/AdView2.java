/*
 * Base class for the ad views: it holds one ad's data, builds and sizes the ViewableRelativeLayout
 * container, and feeds lifecycle, visibility, click and playback events into an AdViewTracker that
 * also holds the viewability plug-ins. The constructor picks the media kind, builds the tracker,
 * adds plug-ins and attaches custom-event forwarders. A size must be given (markSizeApplied or
 * attachView) before getContentView builds the container and before onResume or onPauseAd act.
 * computeSize derives adWidth and adHeight from the creative's own size, the requested size and
 * the screen, and applySize writes them into layout params.
 */
package lornevia.theme;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrobex.sdk.AdProperty;
import com.torrobex.sdk.CEAdSize;
import com.torrobex.sdk.InternalRequestInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdView2
{
	/**
	 * Ids from ThreadUtils2.generateViewId, made once when the class loads and shared by every
	 * instance, so children can be found or aligned by id; applySize and updateOverlayLayout use
	 * anchorViewId.
	 */
	protected static final int	anchorViewId	= ThreadUtils2.generateViewId();
	protected static final int	closeViewId		= ThreadUtils2.generateViewId();
	protected static final int	sponsorViewId	= ThreadUtils2.generateViewId();
	protected static final int	iconViewId		= ThreadUtils2.generateViewId();
	protected static final int	countdownViewId	= ThreadUtils2.generateViewId();
	protected final static int	mediaViewId		= ThreadUtils2.generateViewId();

	/**
	 * Nulled by release, after which loadImage does nothing; attachActivity may swap a
	 * non-Activity context for an Activity.
	 */
	protected Context			context			= null;

	protected ViewType			adType			= ViewType.UNKNOWN;

	protected AdData2			adData			= null;
	protected AdEventSink		adListener		= null;
	protected View.OnClickListener	clickListener	= null;
	protected View.OnTouchListener	touchListener	= null;

	protected ScreenSizeConfig	config			= null;
	protected BitmapCache		drawableProvider	= null;
	protected Handler			mainHandler		= null;
	/**
	 * True from onResume until onPauseAd or a window detach, which ViewableViewHandler handles by
	 * clearing it; while it is set, onResume does nothing more, and resumeTracking restarts the
	 * timer only while it is set.
	 */
	protected boolean			adStarted		= false;
	protected VideoPlayer		policy			= null;
	protected String			adKey			= null;
	/**
	 * Passed to the tracker as its ad index by setDisplayMode; 1 until set.
	 */
	protected int				displayMode		= 1;

	/**
	 * Set by either markSizeApplied overload or by attachView; until then onResume and onPauseAd
	 * return true without acting, and getContentView builds nothing.
	 */
	private boolean sizeApplied = false;

	/**
	 * Size from markSizeApplied; getContentView falls back to CEAdSize.getSmartAuto when it is
	 * null.
	 */
	private CEAdSize requestedSize = null;

	/**
	 * True after onStart until onStop, so a second onStart or onStop in a row returns false and
	 * sends no sink callback.
	 */
	private boolean paused = false;

	/**
	 * Makes onStart record the impression with AdManager at most once per instance, even across
	 * stop and start cycles.
	 */
	private boolean trackedOnce = false;

	protected String trackingKey = null;
	protected String placementId = null;
	protected String reportKey = null;

	protected AdGroupConfig viewabilityTracker = null;
	protected AdViewState viewState = null;
	protected AdTypeSpec trackingEvent = null;

	protected CEAdSize adSize;
	protected int adWidth;
	protected int adHeight;

	protected CountdownSkipView countdownView;
	protected AdCounterLabel adCountView;

	/**
	 * Dismiss delay taken from a DISMISS config in loadConfig; -1 means no timed dismiss.
	 */
	protected long dismissTime = -1;
	protected List<TimedAdListener> dismissEvents = null;
	protected List<AdEventHandler> eventHandlers = null;
	protected final int noValueId = -2;
	protected final int invalidId = -1;
	protected ProgressListener2 overlayLayout = null;
	protected boolean autoControlVolume = false;
	protected boolean hideCountdown = false;
	protected boolean hideWifiTag = false;
	protected boolean hideSpeaker = false;
	protected boolean hideAdIcon = false;
	protected boolean hideSponsorIcon = false;
	protected boolean hideSkipButton = false;
	protected boolean hideAdCount = false;
	protected String clickUrl = "";
	protected boolean useWebView = false;
	protected boolean silentStart = true;
	protected ViewableRelativeLayout adView = null;
	/**
	 * Window attaches minus detaches, kept by ViewableViewHandler, which tells AdManager only when
	 * this goes from 0 to 1 or back to 0.
	 */
	protected int attachCount = 0;

	protected TextView debugText = null;

	/**
	 * Random value from 0 to 99998 set in the constructor; equals, toString and registerView's
	 * obstruction key use it.
	 */
	private int instanceId = 0;
	/**
	 * True only while applySize runs; ViewableViewHandler leaves the ad config alone during that
	 * time.
	 */
	protected boolean sizing = false;
	protected boolean sizeLocked = false;
	private boolean autoPlay = true;

	protected ScalableImageView topView = null;
	protected ScalableImageView bottomView = null;

	protected AdViewTracker tracker = null;
	/**
	 * Last viewability state passed on; onViewable and onNotViewable call the tracker only when it
	 * flips.
	 */
	protected boolean viewableFlag = false;
	protected boolean fullScreenFlag = false;
	/**
	 * Starts as true when the plug-in is disabled in settings; initTrackers tries to add a plug-in
	 * only while its flag is false, so attachActivity retries an add that did not succeed.
	 */
	private boolean moatStarted = false;
	private boolean iasStarted = false;

	protected float touchDownX = 0.0F;
	protected float touchDownY = 0.0F;
	protected boolean touchMoved = false;
	/**
	 * Starts true, so the first tap TouchStateListener sees flips it to false and calls onHidden.
	 */
	protected boolean touchToggle = true;
	/**
	 * Distance from LayoutDimension.TOUCH_MOVING_DISTANCE that a touch may travel and still count
	 * as a tap in isTapGesture.
	 */
	protected final int touchSlop;

	/**
	 * Request metadata; each setter below keeps a copy here and pushes it into the current
	 * tracker. -1 marks values not set yet, and 1 is the default request index.
	 */
	private int requestIndex = 1;
	private int slotIndex = -1;
	private int placementIndex = -1;
	private long requestTime = -1;
	private long loadTime = -1;
	private long readyTime = -1;
	private long showTime = -1;

	protected long videoPosition = -1;

	/**
	 * For each transaction id, a first-in first-out queue of JSON objects that pollPendingJson
	 * hands out.
	 */
	private Map<String, List<JSONObject>> pendingJson = new HashMap<String, List<JSONObject>>();
	private TouchBounds viewableStatus = null;
	private ServingConfig appSettings = null;
	private AdMediaType mediaKind;
	/**
	 * True when OMID is disabled in settings or initTrackers has already run its OMID step, which
	 * happens at most once.
	 */
	private boolean ready = false;
	/**
	 * VideoProgressTracker that initTrackers creates only for video formats or custom-event ads;
	 * while it is null, addVideoEventListener does nothing.
	 */
	private VideoProgressTracker overlayView = null;

	/**
	 * Default TouchStateListener that toggles the view on taps; touchListener is the one the host
	 * sets and starts null.
	 */
	protected View.OnTouchListener defaultTouchListener = new TouchStateListener(this);

	public AdView2(final Context context, final ViewType adType,
		final AdData2 adData, final AdEventSink adEventSink)
	{
		this.instanceId = (new Random()).nextInt(99999);

		this.context = context;
		this.adType = adType;
		this.adData = adData;
		this.adListener = adEventSink;
		this.clickListener = new ClickHandler(this);

		// The context must be non-null here, since these lookups and getMainLooper use it;
		// MainHandler runs on the main looper.
		this.config = ScreenSizeConfig.getInstance(this.context);
		this.drawableProvider = BitmapCache.getInstance(this.context);
		this.mainHandler = new MainHandler(this.context.getMainLooper());
		// adKey is built once, so the time inside it is the construction time.
		this.adKey = buildTrackingKey(adType, adData);
		this.overlayView = null;

		this.touchSlop = this.config
			.getDimension(LayoutDimension.TOUCH_MOVING_DISTANCE);

		// Each plug-in disabled in the active ad's settings is marked as already started, so
		// initTrackers skips it.
		this.appSettings = AdManager.getInstance(this.context).getActiveAd();
		this.moatStarted = !appSettings.isMoatEnabled();
		this.iasStarted = !appSettings.isIasEnabled();
		this.ready = !appSettings.isOmidEnabled();

		// initPolicy can be overridden and runs inside this constructor, before any subclass field
		// initializers.
		this.initPolicy(this.context);

		this.clickUrl = appSettings.getAdIconUrl();
		this.useWebView = appSettings.isWebViewEnabled();

		mediaKind = AdMediaType.IMAGE;

		AdFormat2 format = adData.getFormat();

		// The name test comes first, so a format whose name has VPAID or WEBVIEW counts as WEBVIEW
		// even if AdFormat2.isVideo would accept it; any other non-video format stays IMAGE.
		if (format.toString().contains("VPAID")
			|| format.toString().contains("WEBVIEW"))
		{
			mediaKind = AdMediaType.WEBVIEW;
		}
		else if (AdFormat2.isVideo(format))
		{
			mediaKind = AdMediaType.VIDEO;
		}

		// The tracker must exist before initTrackers adds plug-in listeners to it; PlayerListener
		// routes its impression callbacks back to the sink.
		this.tracker = new AdViewTracker(this.context, appSettings,
			this.adData, this.adListener);
		this.tracker.addImpressionListener(new PlayerListener(this));
		// Base token from settings; setPlacementId later replaces it with one taken from the
		// placement id.
		this.tracker.setBaseToken(appSettings.getBaseToken());

		initTrackers(context);

		if (AppSettings.stagingMode)
		{
			this.debugText = new TextView(this.context);
			this.debugText.setTextSize(14.0f);
			this.debugText.setTextColor(Color.WHITE);
			this.debugText.setGravity(Gravity.CENTER);
			this.debugText.setShadowLayer(1.5f, -1.0f, 1.0f, Color.BLACK);
		}

		// Called after initTrackers so that overlayView, if any, exists and also gets the video
		// forwarder; with a null token the forwarder relies on the non-null tracker.
		AdView2.attachAdListeners(this.adData, this.adListener, this.tracker,
			this.overlayView, null);

	}

	/**
	 * Starts MoatTracker for the application when supported; initTrackers also calls start after
	 * adding a view's listeners.
	 */
	public final static void initialize(final Application app)
	{
		if (MoatTracker.isSupported())
		{
			MoatTracker.start(app, AppSettings.debugMode);
		}
	}

	/**
	 * Returns the creative's natural size as a Rect from (0,0). For a custom event this comes from
	 * its view's layout params: -2 by -2 (WRAP_CONTENT) when the view has none, and 0 by 0 when
	 * there is no view. Otherwise it uses the first of the IMAGE1, COVER and VIDEO assets, giving
	 * 0 by 0 when none is present or the asset is neither image nor video. computeSize treats
	 * non-positive sizes as unknown.
	 */
	private Rect createSizeRect()
	{
		CustomEventAdapter evt = this.adData.getCustomEvent();

		if (evt != null)
		{
			View plugin = evt.getView();
			int width = 0;
			int height = 0;

			if (plugin != null)
			{
				ViewGroup.LayoutParams params = plugin.getLayoutParams();

				if (params != null)
				{
					width = params.width;
					height = params.height;
				}
				else
				{
					width = ViewGroup.LayoutParams.WRAP_CONTENT;
					height = ViewGroup.LayoutParams.WRAP_CONTENT;
				}
			}

			return new Rect(0, 0, width, height);
		}
		else
		{
			Asset asset = null;
			int width = 0;
			int height = 0;

			if(adData.hasAsset(AdField.IMAGE1))
			{
				asset = adData.getAsset(AdField.IMAGE1);
			}
			else if (adData.hasAsset(AdField.COVER))
			{
				asset = adData.getAsset(AdField.COVER);
			}
			else if (adData.hasAsset(AdField.VIDEO))
			{
				asset = adData.getAsset(AdField.VIDEO);
			}

			if (asset != null)
			{
				if (asset.getType() == AssetType2.IMAGE)
				{
					ImageAdItem image = (ImageAdItem) asset;
					width = image.getWidth();
					height = image.getHeight();
				}
				else if (asset.getType() == AssetType2.VIDEO)
				{
					VideoAdItem video = (VideoAdItem) asset;
					width = video.getWidth();
					height = video.getHeight();
				}
			}

			return new Rect(0, 0, width, height);
		}
	}

	/**
	 * May run more than once: the overlay tracker is built only while it is null, and each plug-in
	 * is tried only while its flag is false.
	 */
	private void initTrackers(final Context context)
	{
		if (this.overlayView == null
			&& (AdFormat2.isVideo(this.adData.getFormat()) || this.adData.getCustomEvent() != null))
		{
			this.overlayView = VideoProgressTracker.create(this.adData);
			this.overlayView.setTrackingData(this.adData.getTrackingData());
			this.tracker.addViewListener(this.overlayView);
		}

		if (MoatTracker.isSupported() && !this.moatStarted && context != null)
		{
			Application application = null;

			// MoatTracker needs an Application, taken from an Activity or used directly; any other
			// context only logs a warning.
			if ((context instanceof Activity))
			{
				application = ((Activity) context).getApplication();
			}
			else if ((context instanceof Application))
			{
				application = (Application) context;
			}

			if (application != null)
			{
				JSONArray configs = MoatTracker.getMoatConfigs(this.adData);
				// A null config array gives zero iterations, so moatStarted stays false and start
				// is not called.
				final int length = configs != null ? configs.length() : 0;

				for (int i = 0; i < length; i++)
				{
					// One listener per config object; |= keeps the flag true once any add
					// succeeds, so start runs if at least one did.
					this.moatStarted |= this.tracker.addViewListener(MoatTracker.create(context,
						this.mainHandler, this.adData, this.mediaKind,
						configs.optJSONObject(i)));
				}

				if (this.moatStarted)
				{
					MoatTracker.start(application, AppSettings.debugMode);
				}
			}
			else
			{
				Logger4.warn("ADView", "Please use Activity or Application to init MOAT",
					new Object[0]);
			}

		}

		if (!this.iasStarted && AdVerificationTracker.isSupported()
			&& context != null)
		{
			// Only an Activity context can add the verification tracker; attachActivity can supply
			// one later.
			if ((context instanceof Activity))
			{
				this.iasStarted |= this.tracker.addViewListener(AdVerificationTracker
					.create(context, this.mainHandler, this.adData,
						this.mediaKind));
			}
			else
			{
				Logger4.warn("ADView", "Please use Activity to init IAS",
					new Object[0]);
			}

		}

		if (!this.ready && context != null
			&& OmidAdSessionController.isSupported())
		{
			// The OMID controller receives the app id from AdManager; when that is null, no
			// controller is added.
			final String tracking = getTrackingUrl();

			if (tracking != null)
			{
				this.tracker.addViewListener(OmidAdSessionController
					.create(context, this.mainHandler, this.adData,
						this.mediaKind, tracking));
			}

			// Set even when nothing was added, so the OMID step runs at most once per view, unlike
			// the retried MoatTracker and AdVerificationTracker steps.
			this.ready = true;
		}
	}

	private CountdownSkipView createSkipView(long showAfter)
	{
		CountdownSkipView view = new CountdownSkipView(context, showAfter,
			config);

		return view;
	}

	/**
	 * Only notifies the tracker; adStarted and the start state are untouched, unlike stop.
	 */
	public void pause()
	{
		if (this.tracker != null)
		{
			this.tracker.notifyFullscreen();
		}
	}

	/**
	 * Listeners reach video events only through overlayView, so for image ads this does nothing.
	 */
	protected void addVideoEventListener(final AdVideoEventListener listener)
	{
		if (this.overlayView != null)
		{
			this.overlayView.addListener(listener);
		}
	}

	/**
	 * Joins the type, the ad id and the current millis with underscores; an AD_ID in the extras
	 * replaces the numeric id. E.g. a type that prints as T, with id 42 at time 1000, gives
	 * T_42_1000.
	 */
	protected String buildTrackingKey(final ViewType type,
		final AdData2 adData)
	{
		String id = String.valueOf(adData.getAdId());

		if (adData.getExtras() != null)
		{
			id = adData.getExtras().optString("AD_ID", id);
		}

		return String.format("%s_%s_%d", new Object[] { type, id,
			Long.valueOf(System.currentTimeMillis()) });
	}

	/**
	 * Each known key's value is cast to Boolean. A value of the wrong type, or a null value,
	 * throws inside the try and is logged, and the loop goes on with the other keys. Unknown keys
	 * are ignored, and a null map changes nothing.
	 */
	public void applyOptions(final Map<String, Object> options)
	{
		if (options != null)
		{
			for (final String key : options.keySet())
			{
				try
				{
					if (key.equals("HIDE_COUNTDOWN"))
					{
						this.hideCountdown = ((Boolean) options.get(key))
							.booleanValue();
					}
					else if (key.equals("HIDE_WIFITAG"))
					{
						this.hideWifiTag = ((Boolean) options.get(key))
							.booleanValue();
					}
					else if (key.equals("HIDE_SPEAKER"))
					{
						this.hideSpeaker = ((Boolean) options.get(key))
							.booleanValue();
					}
					else if (key.equals("AUTO_CONTROL_VOLUME"))
					{
						this.autoControlVolume = ((Boolean) options.get(key))
							.booleanValue();
					}
					else if (key.equals("HIDE_AD_ICON"))
					{
						this.hideAdIcon = ((Boolean) options.get(key))
							.booleanValue();
					}
					else if (key.equals("SILENT_START"))
					{
						this.silentStart = ((Boolean) options.get(key))
							.booleanValue();
					}
					else if (key.equals("AUTO_PLAY"))
					{
						this.autoPlay = ((Boolean) options.get(key))
							.booleanValue();
					}
					else if (key.equals("HIDE_AD_SPONSOR_ICON"))
					{
						this.hideSponsorIcon = ((Boolean) options.get(key))
							.booleanValue();
					}
					else if (key.equals(AdProperty.HIDE_NON_SKIPPABLE_BUTTON))
					{
						this.hideSkipButton = ((Boolean) options.get(key))
							.booleanValue();
					}
					else if (key.equals(AdProperty.HIDE_AD_COUNT_VIEW))
					{
						this.hideAdCount = ((Boolean) options.get(key))
							.booleanValue();
					}
				}
				catch (Throwable tr)
				{
					Logger4.error(tr);
				}
			}
		}
	}

	public void setDisplayMode(final int mode)
	{
		this.displayMode = mode;

		if (this.tracker != null)
		{
			this.tracker.setAdIndex(this.displayMode);
		}
	}

	/**
	 * The switch has only a default, so every type gets SO_BD_W; getHeightPx does the same with
	 * SO_BD_H.
	 */
	protected int getWidthPx()
	{
		switch (this.adType)
		{
			default:
				break;
		}

		return this.config.getDimension(LayoutDimension.SO_BD_W);
	}

	protected int getHeightPx()
	{
		switch (this.adType)
		{
			default:
				break;
		}

		return this.config.getDimension(LayoutDimension.SO_BD_H);
	}

	/**
	 * Size of the view's main content (image, page or video); by default the pixel size above.
	 */
	protected int getContentWidth()
	{
		return getWidthPx();
	}

	protected int getContentHeight()
	{
		return getHeightPx();
	}

	/**
	 * Loads an image asset into the view through ThreadUtils2, keyed by the ad's key plus the file
	 * name and read from SdkStorage's asset path. It does nothing once release has nulled context
	 * or mainHandler, or when the field has no asset. The asset must be an ImageAdItem, since it
	 * is cast without a check.
	 */
	protected void loadImage(final AdField field, final ImageView view)
	{
		if (context != null && adData != null && mainHandler != null)
		{
			String fileName = null;

			if (adData.getAsset(field) != null)
			{
				fileName = ((ImageAdItem) adData.getAsset(field)).getFileName();
			}

			if (fileName != null)
			{
				final String key = adData.getKey() + "_" + fileName;
				final String url = SdkStorage.getInstance(context).getAssetPath() + fileName;

				ThreadUtils2.loadImage(context, mainHandler, url, view, key,
					false);
			}
		}
	}

	/**
	 * The host gives the ad's size; from then on onResume and onPauseAd act. A width code (or
	 * Integer.MIN_VALUE for none) means that width with the creative's height.
	 */
	public void markSizeApplied(final int displayMode)
	{
		this.sizeApplied = true;
		this.requestedSize = displayMode == Integer.MIN_VALUE ? CEAdSize.getSmartAuto(this.context)
			: new CEAdSize(this.context, displayMode, CEAdSize.AUTO);
		// the host reads the layout size (getLayoutId, getLayoutRes) before it takes the view
		computeSize(this.requestedSize);
	}

	public void markSizeApplied(final CEAdSize size)
	{
		this.sizeApplied = true;
		this.requestedSize = size;
		computeSize(size);
	}

	/**
	 * Marks the size as applied even when no markSizeApplied call came first, so onResume and
	 * onPauseAd act from here on.
	 */
	public void attachView(final ViewableRelativeLayout container)
	{
		this.sizeApplied = true;

		bindViewableView(container);
	}

	/**
	 * ViewableViewHandler adds and removes this view in AdManager's ad config as the container is
	 * attached, shown or hidden; the tracker measures viewability on the same container.
	 */
	protected void bindViewableView(final ViewableRelativeLayout container)
	{
		this.adView = container;

		final AdManager systemService = AdManager.getInstance(this.context);
		this.adView.setViewableViewListener(new ViewableViewHandler(this,
			systemService));

		if (this.tracker != null)
		{
			this.tracker.setViewabilityView(this.adView);
		}
	}

	/**
	 * The view the host adds to its layout. Once the size is given, the first call builds the
	 * container, binds the ad's views into it and sizes it.
	 */
	public View getContentView()
	{
		if (this.adView == null && this.sizeApplied && this.context != null)
		{
			final CEAdSize size = this.requestedSize != null ? this.requestedSize
				: CEAdSize.getSmartAuto(this.context);
			final ViewableRelativeLayout container = new ViewableRelativeLayout(this.context);
			container.setLayoutParams(new RelativeLayout.LayoutParams(
				size.isAutoWidth() ? CEAdSize.AUTO : size.getWidth(),
				size.isAutoHeight() ? CEAdSize.AUTO : size.getHeight()));
			// computeSize runs before attachView so adSize, adWidth and adHeight exist; applySize
			// then recomputes them and writes auto dimensions into the container and the anchor
			// view.
			computeSize(size);
			attachView(container);
			applySize(size);
		}

		return this.adView;
	}

	/**
	 * Retries plug-in setup with the Activity. If a container exists and the current context is
	 * not already an Activity, it swaps in the Activity as context and re-runs applySize on the
	 * last adSize, because adjustFullScreenSize reads system UI flags only from an Activity.
	 */
	public synchronized void attachActivity(Activity activity)
	{
		initTrackers(activity);

		if ((this.adView != null) && (activity != null)
			&& !(this.context instanceof Activity))
		{
			this.context = activity;

			applySize(this.adSize);
		}
	}

	public int getViewableDuration()
	{
		return this.tracker.getImpressionThreshold();
	}

	public boolean isPlaying()
	{
		return this.adStarted;
	}

	/**
	 * onResume runs before onStart; stop reverses this with onPauseAd before onStop.
	 */
	public void start()
	{
		onResume();
		onStart();
	}

	public void stop()
	{
		onPauseAd();
		onStop();
	}

	public void resumeTracking()
	{
		if ((this.adStarted) && (this.tracker != null))
		{
			this.tracker.startViewableTimer();
		}
	}

	public void suspendTracking()
	{
		if (this.tracker != null)
		{
			this.tracker.cancelViewableTimer();
		}
	}

	/**
	 * Turns the container's layout params into a CEAdSize, mapping any negative size (MATCH_PARENT
	 * -1 or WRAP_CONTENT -2) to -2; e.g. params (-1, 250) give (-2, 250). Needs a container, and
	 * returns the smart auto size when there are no params.
	 */
	protected CEAdSize createSize()
	{
		ViewGroup.LayoutParams currentParams = this.adView.getLayoutParams();

		if (currentParams == null)
		{
			return CEAdSize.getSmartAuto(this.context);
		}

		int width = currentParams.width >= 0 ? currentParams.width : -2;

		int height = currentParams.height >= 0 ? currentParams.height : -2;

		return new CEAdSize(this.context, width, height);
	}

	/**
	 * Returns true when it acted or when no size is given yet, and false only when already
	 * started.
	 */
	public boolean onResume()
	{
		if (!this.sizeApplied)
		{
			return true;
		}

		if (this.adStarted)
		{
			return false;
		}

		// With silentStart off, onPlayStarted runs before tracking begins, provided canShow allows
		// it.
		if (!shouldPlay() && canShow())
		{
			onPlayStarted();
		}

		this.adStarted = true;

		// The tracker learns whether playback starts silent and starts watching the container,
		// which is null if the container was never built or attached.
		this.tracker.setAutoPlay(this.silentStart);
		this.tracker.trackView(getContainerView());

		return true;
	}

	protected boolean shouldPlay()
	{
		return silentStart;
	}

	public String getType()
	{
		return "default";
	}

	/**
	 * The style a view applies to its root; by default its type.
	 */
	protected String getStyle()
	{
		return getType();
	}

	/**
	 * The default style needs no change to the root.
	 */
	protected void applyStyle(final String style)
	{
	}

	/**
	 * Mirrors onResume: returns true before a size is given and false when not started; otherwise
	 * it clears adStarted and tells the tracker the visibility changed.
	 */
	public boolean onPauseAd()
	{
		if (!this.sizeApplied)
		{
			return true;
		}

		if (!this.adStarted)
		{
			return false;
		}

		this.adStarted = false;

		this.tracker.onVisibilityChanged();

		return true;
	}

	public boolean onStart()
	{
		if (this.paused)
		{
			return false;
		}

		this.paused = true;

		// The impression needs a tracking key; if none is set at the first onStart, it is recorded
		// at a later onStart once setTrackingKey has given one.
		if (!this.trackedOnce && this.trackingKey != null)
		{
			this.trackedOnce = true;
			AdManager.getInstance(this.context).recordImpression(this.trackingKey,
				System.currentTimeMillis());
		}

		if (this.adListener != null)
		{
			this.adListener.onAdExpand();
		}

		return true;
	}

	public boolean onStop()
	{
		if (this.paused)
		{
			this.paused = false;
		}
		else
		{
			return false;
		}

		if (this.adListener != null)
		{
			this.adListener.onAdCollapse();
		}

		return true;
	}

	public boolean isViewable()
	{
		return this.tracker.isViewable();
	}

	public void setAutoPlay(boolean enable)
	{
		this.autoPlay = enable;
	}

	public boolean isAutoPlay()
	{
		return autoPlay;
	}

	public boolean isVisibleToUser()
	{
		// isAttached comes first, so the later getAdContainer calls never see a null container;
		// unlike isVisibleNow, this also needs the viewable status to meet the tracker's
		// impression threshold.
		return isAttached() && isWindowVisible()
			&& ThreadUtils2.meetsViewability(this.getViewableStatus(), this.getViewableDuration())
			&& this.getAdContainer().isInParent() && ThreadUtils2.isShownOnScreen(this.getAdContainer());
	}

	public boolean isVisibleNow()
	{
		return isAttached() && isWindowVisible() && this.getAdContainer().isInParent()
			&& ThreadUtils2.isShownOnScreen(this.getAdContainer());
	}

	/**
	 * Removes the view from AdManager's ad config, destroys the tracker, empties the container and
	 * takes it out of its parent, then drops its references. Afterwards context, adListener and
	 * mainHandler are null, and methods that check them, such as loadImage and onStart's sink
	 * call, skip that work.
	 */
	public void release()
	{
		if (context != null
			&& AdManager.getInstance(context).getAdConfig() != null)
		{
			AdManager.getInstance(context).getAdConfig().removeAd(this);
		}

		tracker.destroy();

		// The content view is cast to ViewGroup below, which holds for the ViewableRelativeLayout
		// container.
		View contentView = getContentView();

		if (contentView != null)
		{
			((ViewGroup) contentView).removeAllViews();

			ViewGroup parent = (ViewGroup) contentView.getParent();

			if (parent != null)
			{
				parent.removeView(contentView);
			}
		}

		this.context = null;
		this.adListener = null;
		this.policy = null;
		this.mainHandler = null;
		this.clickListener = null;
		this.touchListener = null;
		this.appSettings = null;
		this.overlayView = null;
	}

	public String getTrackingKey()
	{
		return this.trackingKey;
	}

	/**
	 * The key both becomes the tracker's click URL and gates onStart's one-time impression record.
	 */
	public void setTrackingKey(String keyUrlRegex)
	{
		this.trackingKey = keyUrlRegex;

		if (this.tracker != null)
		{
			this.tracker.setClickUrl(this.trackingKey);
		}
	}

	public void setReportKey(String keyUrlRegex)
	{
		this.reportKey = keyUrlRegex;

		if (this.tracker != null)
		{
			this.tracker.setTrackingUrl(this.reportKey);
		}
	}

	public void setConfig(AdGroupConfig cfg)
	{
		this.viewabilityTracker = cfg;
	}

	/**
	 * Installs an AdEventForwarder on the custom event only when the data, its custom event and
	 * the sink all exist and there is a tracker or a token to report through; a given
	 * VideoProgressTracker also gets an AdActionForwarder. Otherwise nothing is attached.
	 */
	public static void attachAdListeners(AdData2 data, AdEventSink listener, AdViewTracker adTracker, VideoProgressTracker videoTracker, String token)
	{
		if (data != null && data.getCustomEvent() != null && listener != null && (adTracker != null || token != null))
		{
			data.getCustomEvent().setAdListener(new AdEventForwarder(listener, adTracker, token));

			if(videoTracker != null)
			{
				videoTracker.addListener(new AdActionForwarder(listener));
			}
		}
	}

	/**
	 * Both overloads make an image view with FIT_START scaling and the given params; this one also
	 * passes a ScreenMode.
	 */
	protected ScalableImageView createScalableView(final int width, final int height,
		final RelativeLayout.LayoutParams layoutParams,
		final ScreenMode screenMode)
	{
		ScalableImageView view = new ScalableImageView(this.context, width, height, screenMode);
		view.setScaleType(ImageView.ScaleType.FIT_START);
		view.setLayoutParams(layoutParams);

		return view;
	}

	protected ScalableImageView createScalableView(final int width, final int height,
		final RelativeLayout.LayoutParams layoutParams)
	{
		ScalableImageView view = new ScalableImageView(this.context, width, height);
		view.setScaleType(ImageView.ScaleType.FIT_START);
		view.setLayoutParams(layoutParams);

		return view;
	}

	/**
	 * Only a DISMISS config for the media type sets dismissTime and adds a TimeoutTrigger for the
	 * sink; other configs are only stored in trackingEvent. dismissEvents starts null and must be
	 * a list before a DISMISS config with a value other than -1 arrives.
	 */
	protected void loadConfig(MediaType2 type)
	{
		if (this.viewabilityTracker != null)
		{
			this.trackingEvent = this.viewabilityTracker.getConfig(type);

			if (this.trackingEvent != null && this.trackingEvent.type == AdActionType.DISMISS)
			{
				this.dismissTime = this.trackingEvent.value;

				if (this.dismissTime != -1L)
				{
					this.dismissEvents.add(TimeoutTrigger.create(dismissTime, this.adListener));
				}
			}
		}
	}

	/**
	 * The tracker's base token is the first 10 characters of the placement id, e.g. abcdefghijklm
	 * gives abcdefghij; a shorter or null id is passed as it is. This goes to the old tracker
	 * before any tracker AdManager holds for the placement replaces it, and values already pushed
	 * into the old one are not copied over.
	 */
	public void setPlacementId(String value)
	{
		this.placementId = value;

		if (this.placementId != null && this.placementId.length() >= 10)
		{
			this.tracker.setBaseToken(this.placementId.substring(0, 10));
		}
		else
		{
			this.tracker.setBaseToken(this.placementId);
		}

		AdViewTracker lockedTracker = AdManager.getInstance(this.context).takeViewTracker(this.placementId);

		if (lockedTracker != null)
		{
			this.tracker = lockedTracker;
		}
	}

	public void setTouchListener(View.OnTouchListener listener)
	{
		this.touchListener = listener;
	}

	public String getToken()
	{
		return this.tracker.getToken();
	}

	/**
	 * True while the view's sound is off; a video view with sound reports its mute state.
	 */
	public boolean canShow()
	{
		return true;
	}

	/**
	 * Turns the sound off (onPlayStarted turns it on); views without sound ignore both.
	 */
	public void onPlayReady()
	{

	}

	public void onPlayStarted()
	{

	}

	/**
	 * The host asks for the compact layout (countdown at the top); views without one ignore it.
	 */
	public void onLayoutUpdate()
	{

	}

	/**
	 * The host turned the view (LEFT_SIDE_UP, RIGHT_SIDE_UP or NONE); views that do not rotate
	 * ignore it.
	 */
	public void setOrientation(String orientation)
	{

	}

	/**
	 * Whether a video view starts over when it ends; views without video ignore it.
	 */
	public void setAutoRepeat(boolean autoRepeat)
	{

	}

	public void onAutoPlayChanged(boolean playable)
	{

	}

	public void onTrackingUrlChanged(String url)
	{

	}

	public boolean isClosed()
	{
		return false;
	}

	public void setAutoControlVolume(boolean enable)
	{
		this.autoControlVolume = enable;
	}

	/**
	 * Derives adWidth and adHeight from the creative's own size (createSizeRect), the requested
	 * size and the screen, keeping the creative's aspect ratio where it can; -2 marks a dimension
	 * left to wrap content. Needs a live context to read the orientation.
	 */
	public void computeSize(final CEAdSize adSize)
	{
		this.adSize = adjustFullScreenSize(adSize);

		final Rect size = createSizeRect();
		int sourceWidth = size.width();
		int sourceHeight = size.height();

		int layoutWidth = this.adSize.getWidth();
		int layoutHeight = this.adSize.getHeight();

		int deviceWidth = 0;
		int deviceHeight = 0;
		int orientation = this.context.getResources().getConfiguration().orientation;
		float widthScale = 1.0F;
		float heightScale = 1.0F;

		// A size that is both full width and full height scales against itself; any other size
		// scales against the screen, with ScreenSizeConfig's width and height swapped in
		// landscape.
		if ((this.adSize.isFullHeight()) && (this.adSize.isFullWidth()))
		{
			widthScale = this.adSize.getWidth() / (float) sourceWidth;

			heightScale = this.adSize.getHeight() / (float) sourceHeight;
		}
		else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			deviceWidth = this.config.getHeight();
			deviceHeight = this.config.getWidth();

			widthScale = deviceWidth / (float) sourceWidth;
			heightScale = deviceHeight / (float) sourceHeight;
		}
		else
		{
			deviceWidth = this.config.getWidth();
			deviceHeight = this.config.getHeight();

			widthScale = deviceWidth / (float) sourceWidth;
			heightScale = deviceHeight / (float) sourceHeight;
		}

		// The smaller scale fits the whole creative on the screen; e.g. a 600x500 creative on a
		// 1080x1920 portrait screen gives scales 1.8 and 3.84, so 1.8 and a fitted width of 1080.
		float sourceScale = Math.min(widthScale, heightScale);

		int proportionWidth = (int) (sourceWidth * sourceScale);

		// An unknown creative size makes the scale infinite (0 sizes) or negative (-2 sizes), so
		// deviceWidth falls back to the full screen width.
		if (Float.isInfinite(sourceScale) || proportionWidth <= 0
			|| sourceScale < 0.0F)
		{
			deviceWidth = orientation == Configuration.ORIENTATION_LANDSCAPE
				? this.config.getHeight()
						: this.config.getWidth();
		}
		else
		{
			deviceWidth = proportionWidth;
		}

		int proportionHeight = layoutHeight;

		// proportionHeight is the creative's height at the fitted width, 900 in the 600x500
		// example; without a creative size it stays the requested height.
		if (sourceWidth > 0 && sourceHeight > 0)
		{
			proportionHeight = (int) ((deviceWidth / (float) sourceWidth) * sourceHeight);
		}

		// Auto height with a fixed width takes that width; when both are auto, it takes the
		// creative's own width.
		if (this.adSize.isAutoHeight())
		{
			if (this.adSize.isAutoWidth())
			{
				this.adWidth = sourceWidth;
			}
			else
			{
				this.adWidth = layoutWidth;
			}
		}
		else if (this.adSize.isAutoWidth())
		{
			// Auto width scales the creative's width to the requested height, e.g. height 250 with
			// 600x500 gives 300; it is -2 when the creative size is unknown.
			if (sourceHeight > 0 && sourceWidth > 0)
			{
				this.adWidth = (int) ((layoutHeight / (float) sourceHeight) * sourceWidth);
			}
			else
			{
				this.adWidth = -2;
			}
		}
		else
		{
			// Both fixed: if the slot is wider than the creative's aspect allows, the width
			// shrinks to keep that aspect; otherwise the slot width is used. E.g. a 640x250 slot
			// in the example: 250/900 is less than 640/1080, so adWidth is 300, while a 320x300
			// slot keeps 320.
			float proportionScale = layoutHeight / (float) proportionHeight;

			float widthDivide = layoutWidth / (float) deviceWidth;

			if (widthDivide > proportionScale && proportionScale > 0.0F)
			{
				this.adWidth = (int) (deviceWidth * proportionScale);
			}
			else
			{
				this.adWidth = layoutWidth;
			}
		}

		// The width never exceeds the fitted screen width.
		if (this.adWidth > deviceWidth)
		{
			this.adWidth = deviceWidth;
		}

		// Height follows the creative's aspect from the final width: 300 gives 250 and 320 gives
		// 266 in the example. With no positive creative height, the check below replaces whatever
		// this gives with -2.
		this.adHeight = (int) ((this.adWidth / (float) sourceWidth) * sourceHeight);

		if (this.adWidth <= 0)
		{
			this.adWidth = -2;
		}

		// So a fixed 320x250 request with no creative size ends as 320 by -2.
		if (((this.adHeight <= 0) && (sourceWidth <= 0))
			|| (sourceHeight <= 0))
		{
			this.adHeight = -2;
		}
	}

	/**
	 * Uses the real display size for a full-screen ad when the window draws
	 * under or hides the system bars.
	 */
	@TargetApi(17)
	private CEAdSize adjustFullScreenSize(final CEAdSize size)
	{
		if (!(this.context instanceof Activity) || !size.isFullWidth()
			|| !size.isFullHeight())
		{
			return size;
		}

		// Display.getRealSize needs API 17, hence the version check and the TargetApi mark.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			return size;
		}

		final int visibility = ((Activity) this.context).getWindow()
			.getDecorView().getSystemUiVisibility();

		final int layoutFlags = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		final int hideFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

		// Each test needs both flags of its pair; e.g. with only SYSTEM_UI_FLAG_FULLSCREEN set,
		// neither passes and the requested size is kept.
		boolean layoutFullScreen = (visibility & layoutFlags) == layoutFlags;
		boolean hideSystemBars = (visibility & hideFlags) == hideFlags;

		if (!layoutFullScreen && !hideSystemBars)
		{
			return size;
		}
		else
		{
			Point newSize = new Point();

			((Activity) this.context).getWindowManager().getDefaultDisplay()
				.getRealSize(newSize);

			// The real size includes the areas of the system bars.
			return new CEAdSize(this.context, newSize.x, newSize.y);
		}
	}

	/**
	 * Recomputes the size and writes it into the container: with any auto dimension both computed
	 * values are used, otherwise the requested size as it is. The anchor child, when present,
	 * always gets the computed size. The sizing flag holds ViewableViewHandler's config updates
	 * meanwhile. Needs a container.
	 */
	public void applySize(CEAdSize adSize)
	{
		this.sizing = true;
		this.computeSize(adSize);
		ViewGroup.LayoutParams curParams = this.adView.getLayoutParams();
		if (curParams != null)
		{
			if (this.adSize.isAutoWidth() || this.adSize.isAutoHeight())
			{
				curParams.width = this.adWidth;
				curParams.height = this.adHeight;
			}
			else
			{
				curParams.width = this.adSize.getWidth();
				curParams.height = this.adSize.getHeight();
			}

			adView.setLayoutParams(curParams);
		}

		final View anchorView = this.adView.findViewById(AdView2.anchorViewId);

		if (anchorView != null)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) anchorView
				.getLayoutParams();
			params.width = this.adWidth;
			params.height = this.adHeight;
			anchorView.setLayoutParams(params);
		}

		this.sizing = false;
	}

	/**
	 * False without ad data; otherwise AdManager decides.
	 */
	public boolean isAdEnabled()
	{
		return this.adData != null ? AdManager.getInstance(this.context)
			.isAdDisplayable(this.adData) : false;
	}

	public void onViewable()
	{
		if (!this.viewableFlag)
		{
			this.viewableFlag = true;

			if (this.tracker != null)
			{
				this.tracker.onScreenEnter();
			}
		}
	}

	public void onNotViewable()
	{
		if (this.viewableFlag)
		{
			this.viewableFlag = false;

			if (this.tracker != null)
			{
				this.tracker.onScreenExit();
			}
		}
	}

	protected void goBack()
	{
		if (this.context != null && this.context instanceof Activity)
		{
			((Activity) this.context).onBackPressed();
		}
	}

	/**
	 * Builds a square icon of AD_ICON_SIZE at 0.8 alpha, pinned to the top-right of the trigger
	 * view when its id is positive, and of the parent otherwise. It opens clickUrl only when that
	 * is non-empty, since AdIconClickHandler lower-cases it.
	 */
	protected ScalableImageView createAdIcon(final boolean fullscreen, final int triggerViewId)
	{
		final int width = this.config.getDimension(LayoutDimension.AD_ICON_SIZE);
		final int height = this.config.getDimension(LayoutDimension.AD_ICON_SIZE);

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

		if (triggerViewId > 0)
		{
			params.addRule(RelativeLayout.ALIGN_RIGHT, triggerViewId);
			params.addRule(RelativeLayout.ALIGN_TOP, triggerViewId);
		}
		else
		{
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}

		final ScreenMode screenMode = fullscreen ? ScreenMode.FULL_SCREEN
			: ScreenMode.NORMAL;
		final ScalableImageView icon = createScalableView(width, height, params, screenMode);
		icon.setBackgroundDrawable(this.drawableProvider
			.loadDrawable("ad_icon.png"));

		ViewAlphas.setAlpha(icon, 0.8f);

		if (this.clickUrl != null && !this.clickUrl.equals(""))
		{
			icon.setOnClickListener(new AdIconClickHandler(this));
		}

		return icon;
	}

	/**
	 * Pins the sponsor icon to the bottom-right or bottom-left corner of the trigger view or the
	 * parent, with marginValue on that side and at the bottom. removeMargin only picks the _s
	 * drawable; the margins apply either way.
	 */
	protected ScalableImageView createSponsorIcon(final int width, final int height,
		final int marginValue, final boolean fullscreen, final int triggerViewId, final boolean alignRight,
		final boolean removeMargin)
	{
		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);

		if (alignRight)
		{
			if (triggerViewId > 0)
			{
				params.addRule(RelativeLayout.ALIGN_RIGHT, triggerViewId);
				params.addRule(RelativeLayout.ALIGN_BOTTOM, triggerViewId);
			}
			else
			{
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}

			params.rightMargin = marginValue;
		}
		else
		{
			if (triggerViewId > 0)
			{
				params.addRule(RelativeLayout.ALIGN_LEFT, triggerViewId);
				params.addRule(RelativeLayout.ALIGN_BOTTOM, triggerViewId);
			}
			else
			{
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}

			params.leftMargin = marginValue;
		}

		params.bottomMargin = marginValue;

		final ScreenMode screenMode = fullscreen ? ScreenMode.FULL_SCREEN
			: ScreenMode.NORMAL;
		final ScalableImageView icon = createScalableView(width, height, params, screenMode);

		if (removeMargin)
		{
			icon.setBackgroundDrawable(this.drawableProvider
				.loadDrawable("ad_sponsor_icon_s.png"));
		}
		else
		{
			icon.setBackgroundDrawable(this.drawableProvider
				.loadDrawable("ad_sponsor_icon.png"));
		}

		ViewAlphas.setAlpha(icon, 0.8f);

		return icon;
	}

	public boolean isWindowVisible()
	{
		return this.adView != null && this.adView.isWindowVisible();
	}

	public boolean isAttached()
	{
		return this.adView != null && this.adView.isAttachToWindow();
	}

	/**
	 * In staging mode the debug text shows the ad id (the creative id unless that is -1), the
	 * visible weight and the tracker's viewability settings; debugText is created only in staging
	 * mode, which this check matches.
	 */
	public void setViewableStatus(TouchBounds touch)
	{
		this.viewableStatus = touch;

		if (this.viewableStatus != null && AppSettings.stagingMode)
		{
			int adId = this.adData.getCreativeId() == -1 ? this.adData.getAdId()
				: this.adData.getCreativeId();
			this.debugText.setText("id[" + adId + "]\r\npercentage=" + this.viewableStatus.weight + "\r\nviewable duration=" + this.tracker.getViewableDelay() + "\r\nviewable percentage=" + this.tracker.getImpressionThreshold());
		}
	}

	public TouchBounds getViewableStatus()
	{
		return this.viewableStatus;
	}

	public ViewableRelativeLayout getAdContainer()
	{
		return this.adView;
	}

	public void onConfigurationChanged(Configuration newConfig)
	{

	}

	protected RelativeLayout.LayoutParams createCenteredParams()
	{
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
			this.adWidth, this.adHeight);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		return params;
	}

	/**
	 * Fills the parent when the container has a fixed width and height; otherwise it centers the
	 * content at adWidth by adHeight, since createSize maps wrap and match parent to -2.
	 */
	protected RelativeLayout.LayoutParams createFillParams()
	{
		CEAdSize size = createSize();

		if (size.getHeight() != -2 && size.getWidth() != -2)
		{
			return new RelativeLayout.LayoutParams(-1, -1);
		}
		else
		{
			return createCenteredParams();
		}
	}

	/**
	 * Copies the container's width and height into new params; returns null without a container or
	 * params.
	 */
	protected RelativeLayout.LayoutParams createCopyParams()
	{
		if (this.adView != null && this.adView.getLayoutParams() != null)
		{
			return new RelativeLayout.LayoutParams(this.adView
				.getLayoutParams().width, this.adView.getLayoutParams().height);
		}

		return null;
	}

	public int getInstanceId()
	{
		return this.instanceId;
	}

	/**
	 * UNKNOWN maps to Integer.MAX_VALUE so it sorts after every known type.
	 */
	public int getAdTypeOrdinal()
	{
		return this.adType == ViewType.UNKNOWN ? Integer.MAX_VALUE : this.adType.ordinal();
	}

	/**
	 * Takes the oldest JSON queued for the id and removes the entry once its queue is empty;
	 * returns null when nothing is queued.
	 */
	public synchronized JSONObject pollPendingJson(String transactionId)
	{
		JSONObject json = null;

		if (this.pendingJson.containsKey(transactionId))
		{
			final List<JSONObject> jsons = this.pendingJson.get(transactionId);

			if (jsons.size() > 0)
			{
				json = jsons.remove(0);
			}

			if (jsons.size() == 0)
			{
				this.pendingJson.remove(transactionId);
			}
		}

		return json;
	}

	@Override
	public boolean equals(Object obj)
	{
		// Two views are equal when their random instanceIds match.
		if ((obj != null) && ((obj instanceof AdView2)) && (((AdView2) obj).instanceId == this.instanceId))
		{
			return true;
		}

		return false;
	}

	@Override
	public String toString()
	{
		String dump = "";

		if (this.adData != null)
		{
			// Shows the ad id, or the creative id when the ad id is -1.
			int adid = this.adData.getAdId() != -1 ? this.adData.getAdId() : this.adData.getCreativeId();
			dump = "key[" + this.instanceId + "][" + adid + "][" + this.adData.getFormat().toString() + "]";
		}

		return dump;

	}

	public void onAdClick()
	{
		if (this.tracker != null)
		{
			this.tracker.notifyClickThrough();
		}
	}

	protected void reportMetric(final String metric)
	{
		if (this.adListener != null)
		{
			this.adListener.reportMetric(metric);
		}
	}

	protected void initPolicy(final Context context)
	{
		this.policy = AdManager.getInstance(context).getVideoPlayer();
	}

	/**
	 * onShown reports onAdClosed and onHidden reports onAdExpanded to the tracker;
	 * TouchStateListener calls them as taps toggle the view.
	 */
	protected void onShown()
	{
		if (this.tracker != null)
		{
			this.tracker.onAdClosed();
		}
	}

	protected void onHidden()
	{
		if (this.tracker != null)
		{
			this.tracker.onAdExpanded();
		}
	}

	public int getVideoDuration()
	{
		return -1;
	}

	public int getSizingMode()
	{
		return -1;
	}

	public View getContainerView()
	{
		return this.adView;
	}

	public boolean isFullScreen()
	{
		return this.fullScreenFlag;
	}

	/**
	 * Takes the view off the tracker's tracked views and adds it to AdManager's ad config as a
	 * friend obstruction under this view's instanceId.
	 */
	public void registerView(final View view)
	{
		if (view != null)
		{
			if (this.tracker != null)
			{
				this.tracker.untrackView(view);
			}

			if (AdManager.getInstance(this.context).getAdConfig() != null)
			{
				AdManager.getInstance(this.context).getAdConfig().addFriendObstruction(view, getInstanceId());
			}
		}
	}

	/**
	 * Times are milliseconds compared in whole seconds: a 15000 ms video with showAfter 5000 gets
	 * a skip view at 5000, while 5500 ms gives 5 <= 5 and no view. Without a video asset the
	 * duration stays 0, so the view is made with 0.
	 */
	public void prepareSkipView(final long showAfter)
	{
		if (!this.hideSkipButton)
		{
			int duration = 0;

			if (this.adData.hasAsset(AdField.VIDEO))
			{
				duration = ((VideoAdItem) this.adData.getAsset(AdField.VIDEO)).getDuration2();

				// no skip button when the video ends before it would show up
				if (duration / 1000 <= showAfter / 1000L)
				{
					return;
				}
			}

			this.countdownView = createSkipView(Math.min(duration, showAfter));
		}
	}

	public void setSkipClickListener(final View.OnClickListener listener)
	{
		if (this.countdownView != null)
		{
			this.countdownView.setOnClickListener(listener);
		}
	}

	/**
	 * Adds a countdown from 0 unless skip buttons are hidden or prepareSkipView already made a
	 * view; in that case this does not add that view.
	 */
	public void showCountdown()
	{
		if (!this.hideSkipButton && this.countdownView == null)
		{
			this.countdownView = createSkipView(0);

			this.adView.addView(this.countdownView);
		}
	}

	/**
	 * Creates the counter label unless it is hidden; the label is not added to the layout here.
	 */
	public void createAdCountView(final int index, final int count)
	{
		if (!this.hideAdCount)
		{
			this.adCountView = new AdCounterLabel(this.context, index, count, this.config);
		}
	}

	public void setVideoPosition(final long position)
	{
		this.videoPosition = position;
	}

	public void onReset()
	{

	}

	public int getRequestIndex()
	{
		return this.requestIndex;
	}

	/**
	 * Like the other setters below, this keeps the value here and pushes it into whichever tracker
	 * is current at the time; setShowTime sets the tracker's start time.
	 */
	public void setRequestIndex(final int value)
	{
		this.requestIndex = value;

		if (this.tracker != null)
		{
			this.tracker.setRequestIndex(value);
		}
	}

	public int getSlotIndex()
	{
		return this.slotIndex;
	}

	public void setSlotIndex(final int value)
	{
		this.slotIndex = value;

		if (this.tracker != null)
		{
			this.tracker.setSlotIndex(value);
		}
	}

	public int getPlacementIndex()
	{
		return this.placementIndex;
	}

	public void setPlacementIndex(final int value)
	{
		this.placementIndex = value;

		if (this.tracker != null)
		{
			this.tracker.setPlacementIndex(value);
		}
	}

	public void setRequestTime(final long value)
	{
		this.requestTime = value;

		if (this.tracker != null)
		{
			this.tracker.setRequestTime(value);
		}
	}

	public long getLoadTime()
	{
		return this.loadTime;
	}

	public void setLoadTime(final long value)
	{
		this.loadTime = value;

		if (this.tracker != null)
		{
			this.tracker.setLoadTime(value);
		}
	}

	public long getReadyTime()
	{
		return this.readyTime;
	}

	public void setReadyTime(final long value)
	{
		this.readyTime = value;

		if (this.tracker != null)
		{
			this.tracker.setReadyTime(value);
		}
	}

	public void setRequestInfo(final InternalRequestInfo info)
	{
		if (this.tracker != null)
		{
			this.tracker.setRequestInfo(info);
		}
	}

	public long getShowTime()
	{
		return this.showTime;
	}

	public void setShowTime(final long value)
	{
		this.showTime = value;

		if (this.tracker != null)
		{
			this.tracker.setStartTime(value);
		}
	}

	/**
	 * The host's content position (cue point progress time) and content duration (cue point value)
	 * at which an in-stream ad plays; reported with its triggers. -1 until the host sets them.
	 */
	private long playbackTime = -1;
	private long playbackDuration = -1;

	public long getTimeB()
	{
		return this.playbackTime;
	}

	public void setPlaybackTime(long millisecond)
	{
		this.playbackTime = millisecond;
	}

	public long getTimeC()
	{
		return this.playbackDuration;
	}

	public void setPlaybackDuration(long millisecond)
	{
		this.playbackDuration = millisecond;
	}

	/**
	 * Extra data a view reports with a trigger ("<trigger><event>"); the base view has none.
	 */
	public JSONObject getPayload(String key)
	{
		return null;
	}

	/**
	 * -1 clears the tracker's last position.
	 */
	public void resetPlaybackPosition()
	{
		this.tracker.setLastPosition(-1L);
	}

	public View getOverlayView()
	{
		return null;
	}

	/**
	 * When the last computed this.adSize has an auto dimension, the top icon is re-aligned to the
	 * anchor's top-right and the sponsor icon to its bottom-left; otherwise both go to the
	 * parent's corners. The adSize argument is not read.
	 */
	protected void updateOverlayLayout(CEAdSize adSize)
	{
		int anchorViewId = 0;

		if (this.adSize.isAutoWidth() || this.adSize.isAutoHeight())
		{
			anchorViewId = AdView2.anchorViewId;
		}

		if (!this.hideAdIcon && this.topView != null)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topView
				.getLayoutParams();

			if (anchorViewId > 0)
			{
				params.addRule(RelativeLayout.ALIGN_RIGHT, anchorViewId);
				params.addRule(RelativeLayout.ALIGN_TOP, anchorViewId);
			}
			else
			{
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			}

			this.topView.setLayoutParams(params);
		}

		if (!this.hideSponsorIcon && this.bottomView != null)
		{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomView
				.getLayoutParams();

			if (anchorViewId > 0)
			{
				params.addRule(RelativeLayout.ALIGN_LEFT, anchorViewId);
				params.addRule(RelativeLayout.ALIGN_BOTTOM, anchorViewId);
			}
			else
			{
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			}

			this.bottomView.setLayoutParams(params);
		}
	}

	public View.OnTouchListener getOverlayTouchListener()
	{
		return null;
	}

	protected View.OnTouchListener createTouchListener()
	{
		return new TouchHandler(this);
	}

	/**
	 * Returns true when a touch is released without having moved beyond the
	 * touch slop since it went down.
	 */
	public boolean isTapGesture(MotionEvent event)
	{
		// E.g. with a slop of 24, DOWN at (100,100) then MOVE to (110,130) sets touchMoved since
		// 30 > 24, so the later UP is not a tap.
		boolean tap = false;
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();

		// The down point and the moved flag live on the view, so every listener calling this
		// shares one gesture state.
		switch (action & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				this.touchDownX = x;
				this.touchDownY = y;
				this.touchMoved = false;
				break;

			case MotionEvent.ACTION_UP:
				if (!this.touchMoved)
				{
					tap = true;
				}
				break;

			case MotionEvent.ACTION_MOVE:
				// Once set, touchMoved stays until the next DOWN, so moving back near the start
				// does not restore a tap.
				if (!this.touchMoved)
				{
					int deltaX = (int) (this.touchDownX - x);
					int deltaY = (int) (this.touchDownY - y);

					if (Math.abs(deltaY) > this.touchSlop || Math.abs(deltaX) > this.touchSlop)
					{
						this.touchMoved = true;
					}
				}
				break;

			default:
				break;
		}

		return tap;
	}

	/**
	 * The app id from AdManager, which initTrackers passes to the OMID controller.
	 */
	private String getTrackingUrl()
	{
		return AdManager.getInstance(this.context).getAppId();
	}

	public abstract int getLayoutId();

	public abstract int getLayoutRes();
}
