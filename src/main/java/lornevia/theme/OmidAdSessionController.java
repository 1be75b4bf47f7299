/*
 * Bridges ad-view and player callbacks to an Open Measurement SDK session for video and image ads.
 * create builds a controller only for those media types; it parses verification scripts from the
 * ad's config and starts OMID activation, and it returns null when no script survives. The session
 * is created lazily in onAutoPlayChanged once a view has been attached, and onStop finishes it.
 * Video progress is mapped to start and quartile events, and the other player callbacks forward
 * pause, resume, complete, skip, volume and click events. Session work goes through
 * runOnMainThread, which runs it on the main thread and logs any exception.
 */
package lornevia.theme;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.iab.omid.library.intowow.Omid;
import com.iab.omid.library.intowow.adsession.AdEvents;
import com.iab.omid.library.intowow.adsession.AdSession;
import com.iab.omid.library.intowow.adsession.AdSessionConfiguration;
import com.iab.omid.library.intowow.adsession.AdSessionContext;
import com.iab.omid.library.intowow.adsession.Owner;
import com.iab.omid.library.intowow.adsession.Partner;
import com.iab.omid.library.intowow.adsession.VerificationScriptResource;
import com.iab.omid.library.intowow.adsession.video.InteractionType;
import com.iab.omid.library.intowow.adsession.video.Position;
import com.iab.omid.library.intowow.adsession.video.VastProperties;
import com.iab.omid.library.intowow.adsession.video.VideoEvents;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class OmidAdSessionController implements AdViewListener {

    final AdMediaType adType;
    final Context context;
    private final String customReferenceData;
    private final Handler mainHandler;
    private final boolean verificationEnabled;

    // OMSDK stuff
    private static int sdkSupportState = -1;
    /**
     * Shared by every instance, so activation is attempted only until one instance succeeds.
     */
    static boolean omidActivated = false;
    AdSession adSession;
    private List<VerificationScriptResource> verificationResources;
    List<View> friendlyObstructions;
    AdEvents adEvents;
    VideoEvents videoEvents;

    View adView;
    long videoDuration;
    boolean muted;
    boolean sessionStarted;
    /**
     * -1 means start has not been sent yet, so the first progress in quartile 0 fires start;
     * onStop resets it.
     */
    int lastQuartile = -1;
    /**
     * The three quartile thresholds are set by onDurationChanged and stay 0 until then.
     */
    long firstQuartileMs;
    long midpointMs;
    long thirdQuartileMs;
    /**
     * Guards complete so it is sent at most once per controller; onStop does not reset it.
     */
    AtomicBoolean completed = new AtomicBoolean(false);

    /**
     * Throws when no verification resources remain, which create catches so that it returns null
     * instead.
     */
    private OmidAdSessionController(Context context, AdData2 ad, Handler backingHandler, AdMediaType adType,
                                    String customReferenceData) throws Exception {
        this.context = context;
        this.adType = adType;
        this.customReferenceData = customReferenceData;
        // The caller's handler is reused only if it runs on the main looper; otherwise a new
        // main-looper handler is made.
        if (backingHandler != null && backingHandler.getLooper() == Looper.getMainLooper()) {
            this.mainHandler = backingHandler;
        } else {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }
        // fetch verification configuration
        this.verificationEnabled = ad.isVerificationEnabled();
        this.verificationResources = buildVerificationResources(ad);
        if (this.verificationResources == null || this.verificationResources.size() == 0) {
            throw new Exception("No verification resources found");
        }
        this.friendlyObstructions = new ArrayList<>();
        activateOmid();
    }

    /**
     * Returns null for media types other than VIDEO and IMAGE, and when construction fails.
     */
    public static OmidAdSessionController create(Context context, Handler backingHandler, AdData2 ad,
                                                 AdMediaType adType, String customReferenceData) {
        OmidAdSessionController controller = null;
        if (adType == AdMediaType.VIDEO || adType == AdMediaType.IMAGE) {
            try {
                controller = new OmidAdSessionController(context, ad, backingHandler, adType, customReferenceData);
            } catch (Throwable thr) {
                Logger4.logError(thr);
            }
        }
        return controller;
    }

    /**
     * Checks for the OMID class by reflection, so a missing library gives false instead of
     * failing.
     */
    private static boolean isOmidPresent() {
        boolean omidPresent;
        try {
            Class.forName("com.iab.omid.library.intowow.Omid");
            omidPresent = true;
        } catch (ClassNotFoundException e) {
            omidPresent = false;
        }
        return omidPresent;
    }

    /**
     * Indicate if the OM sdk is supported
     *
     * @return true if the OM SDK is present and supported by the devices Android version and false otherwise.
     */
    public static boolean isSupported() {
        // -1 means not yet checked; the result is cached as 1 or 0, so the API-level and class
        // checks run only once per process.
        if (sdkSupportState == -1) {
            sdkSupportState = Build.VERSION.SDK_INT >= 21 && isOmidPresent() ? 1 : 0;
            Logger4.log("OM-SDK is supported: " + (sdkSupportState == 1), new Object[0]);
            Logger4.log("OM-SDK", "OM-SDK is supported: " + (sdkSupportState == 1), new Object[0]);
        }
        return sdkSupportState == 1;
    }

    /**
     * Turns the "om" array into url/vendor/params maps. Each entry is kept with probability equal
     * to its "ratio": nextDouble() is in [0, 1), so a ratio of 1.0 always keeps the entry, 0.25
     * keeps it about a quarter of the time, and a missing ratio (0.0) drops it unless the draw is
     * exactly 0. Because of the random draw, two calls on the same config can return different
     * lists.
     */
    static List<Map<String, String>> parseVerificationScripts(JSONObject vConfig) {
        Map<String, String> scriptObj;
        List<Map<String, String>> resources = new ArrayList<>();
        if (vConfig != null) {
            // lets check if we need to include OMSDK
            Random rnd = new Random();
            JSONArray omEntries = vConfig.optJSONArray("om");
            if (omEntries != null && omEntries.length() > 0) {
                JSONObject entry;
                for (int i = 0; i < omEntries.length(); ++i) {
                    entry = omEntries.optJSONObject(i);
                    if (entry != null) {
                        if (rnd.nextDouble() > entry.optDouble("ratio", 0.0)) {
                            // we got an OMSDK config but decided to not include it so skip over it
                            continue;
                        }
                        String vendor = entry.optString("vendor", "");
                        String url = entry.optString("url", "");
                        String params = entry.optString("params", "");
                        // Entries without a url are dropped, and an empty vendor or params is left
                        // out of the map.
                        if (!url.isEmpty()) {
                            scriptObj = new HashMap<>();
                            scriptObj.put("url", url);
                            if (!vendor.isEmpty()) {
                                scriptObj.put("vendor", vendor);
                            }
                            if (!params.isEmpty()) {
                                scriptObj.put("params", params);
                            }
                            resources.add(scriptObj);
                        }
                    }
                }
            }
        }
        return resources;
    }

    /**
     * Impressions are always owned natively; video events are owned natively only for video, and
     * images get no video-event owner.
     */
    final AdSession createAdSession() {
        AdSessionConfiguration adSessionConfiguration = AdSessionConfiguration.createAdSessionConfiguration(
                Owner.NATIVE,
                adType == AdMediaType.VIDEO ? Owner.NATIVE : Owner.NONE,
                false
        );
        AdSessionContext adSessionContext = AdSessionContext.createNativeAdSessionContext(
                Partner.createPartner("Torrobex", "3.47"),
                this.customReferenceData,
                this.verificationResources,
                null
        );
        return AdSession.createAdSession(adSessionConfiguration, adSessionContext);
    }

    /**
     * Malformed URLs are logged and skipped. Params are used only together with a vendor, and
     * params without a vendor are ignored.
     */
    private List<VerificationScriptResource> buildVerificationResources(AdData2 ad) {
        List<VerificationScriptResource> scripts = new ArrayList<>();
        List<Map<String, String>> rawScripts = parseVerificationScripts(ad.getVerificationConfig());
        for (Map<String, String> script : rawScripts) {
            if (!script.containsKey("url")) {
                continue;
            }
            URL url = null;
            try {
                url = new URL(script.get("url"));
            } catch (MalformedURLException e) {
                Logger4.logError(e);
            }
            if (url != null) {
                if (script.containsKey("vendor") && script.containsKey("params")) {
                    scripts.add(VerificationScriptResource.createVerificationScriptResourceWithParameters(
                            script.get("vendor"), url, script.get("params")
                    ));
                } else if (script.containsKey("vendor")) {
                    scripts.add(VerificationScriptResource.createVerificationScriptResourceWithoutParameters(
                            script.get("vendor"), url
                    ));
                } else {
                    scripts.add(VerificationScriptResource.createVerificationScriptResourceWithoutParameters(url));
                }
            }
        }
        return scripts;
    }


    /**
     * The static flag is checked inside the main-thread task, so the activation call itself runs
     * there; failures are logged and leave the flag false, so a later instance tries again.
     */
    private void activateOmid() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!omidActivated) {
                    try {
                        boolean wasActivated = Omid.activateWithOmidApiVersion(Omid.getVersion(), context);
                        omidActivated = wasActivated;
                        Logger4.log("OM-SDK is activated: " + omidActivated, new Object[0]);
                    } catch (Throwable throwable) {
                        Logger4.logError(throwable);
                    }
                }
            }
        });
    }

    /**
     * Maps progress to a quartile using strict thresholds. For example, with a duration of 20000
     * the thresholds are 5000, 10000 and 15000, so 12000 maps to 2. Only forward moves fire an
     * event, and a jump from 0 to 2 sends midpoint without firstQuartile. Before onDurationChanged
     * all thresholds are 0, so any positive progress maps straight to 3.
     */
    private void dispatchQuartile(final int progress) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (videoEvents != null) {
                    int currentQuartile = 0;
                    if (progress > thirdQuartileMs) {
                        currentQuartile = 3;
                    } else if (progress > midpointMs) {
                        currentQuartile = 2;
                    } else if (progress > firstQuartileMs) {
                        currentQuartile = 1;
                    }
                    if (currentQuartile != lastQuartile && currentQuartile > lastQuartile) {
                        lastQuartile = currentQuartile;
                        switch (currentQuartile) {
                            case 0:
                                // Start carries the duration and volume 0 when muted, otherwise 1,
                                // and the video impression is reported here.
                                videoEvents.start(videoDuration, muted ? 0.0f : 1.0f);
                                if (adEvents != null) {
                                    adEvents.impressionOccurred();
                                }
                                break;
                            case 1:
                                videoEvents.firstQuartile();
                                break;
                            case 2:
                                videoEvents.midpoint();
                                break;
                            case 3:
                                videoEvents.thirdQuartile();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs the task inline on the main thread, otherwise posts it; posted tasks run in the order
     * they were posted.
     */
    private void runOnMainThread(final Runnable runnable) {
        if (ThreadUtils2.isMainThread()) {
            try {
                runnable.run();
            } catch (Throwable thr) {
                Logger4.logError(thr);
            }
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } catch (Throwable thr) {
                        Logger4.logError(thr);
                    }
                }
            });
        }
    }

    @Override
    public void onViewAttached(View adView) {
        // Only stores the view; the session is created and started later, in onAutoPlayChanged.
        if (adView != null && this.adView != adView) {
            this.adView = adView;
        }
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onClickUrlChanged(String adClickUrl) {
    }

    @Override
    public void onTrackingUrlChanged(String url) {
    }

    /**
     * Detached views become friendly obstructions. They are also kept in the list so that a
     * session created later registers them too.
     */
    @Override
    public void onViewDetached(final View view) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    friendlyObstructions.add(view);
                    if (adSession != null) {
                        adSession.addFriendlyObstruction(view);
                    }
                }
            }
        });
    }

    @Override
    public String describe() {
        return "OM-SDK";
    }

    @Override
    public void onAutoPlayChanged(final boolean muted) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (adView != null) {
                    if (adSession == null) {
                        adSession = createAdSession();
                        adEvents = AdEvents.createAdEvents(adSession);
                        if (adType == AdMediaType.VIDEO) {
                            videoEvents = VideoEvents.createVideoEvents(adSession);
                        }
                    }
                    if (adSession != null) {
                        OmidAdSessionController.this.muted = muted;
                        adSession.registerAdView(adView);
                        for (View view : friendlyObstructions) {
                            adSession.addFriendlyObstruction(view);
                        }
                        adSession.start();
                        if (adType == AdMediaType.IMAGE && adEvents != null) {
                            adEvents.impressionOccurred();
                        }
                        sessionStarted = true;
                    }
                }
            }
        });
    }

    /**
     * Clears the session and its events, so the next onAutoPlayChanged builds a fresh one and
     * quartile tracking restarts from start.
     */
    @Override
    public void onStop() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (adSession != null) {
                    sessionStarted = false;
                    adSession.finish();
                    adSession = null;
                    adEvents = null;
                    videoEvents = null;
                    lastQuartile = -1;
                }
            }
        });
    }

    /**
     * Returns the ad's verification flag rather than any player setting.
     */
    @Override
    public boolean isAutoPlayEnabled() {
        return verificationEnabled;
    }

    @Override
    public void onVideoLoaded() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (videoEvents != null) {
                    VastProperties vProps = VastProperties.createVastPropertiesForNonSkippableVideo(true, Position.STANDALONE);
                    videoEvents.loaded(vProps);
                }
            }
        });
    }

    /**
     * Uses integer division; for example, 10001 gives 2500, 5000 and 7500.
     */
    @Override
    public void onDurationChanged(int duration) {
        this.videoDuration = duration;
        this.firstQuartileMs = duration / 4;
        this.midpointMs = duration / 2;
        this.thirdQuartileMs = (duration * 3) / 4;
    }

    @Override
    public void onProgress(int progressMs) {
        dispatchQuartile(progressMs);
    }

    @Override
    public void onResume(int progressMs) {
        dispatchQuartile(progressMs);
    }

    @Override
    public void onPause(int progressMs) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (videoEvents != null) {
                    videoEvents.pause();
                }
            }
        });
    }

    @Override
    public void onPlay(int progressMs) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (videoEvents != null) {
                    videoEvents.resume();
                }
            }
        });
    }

    @Override
    public void onDurationReport(int progressMs) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (videoEvents != null) {
                    if (completed.compareAndSet(false, true)) {
                        videoEvents.complete();
                    }
                }
            }
        });
    }

    /**
     * Ends the session through onStop.
     */
    @Override
    public void onProgressUpdate(int progressMs) {
        onStop();
    }

    /**
     * Forwards buffering as a skipped event.
     */
    @Override
    public void onBuffering(int progressMs) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (videoEvents != null) {
                    videoEvents.skipped();
                }
            }
        });
    }

    @Override
    public void onVolumeStart(int progressMs, double volume) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (videoEvents != null) {
                    videoEvents.volumeChange(0.0f);
                }
            }
        });
    }

    @Override
    public void onVolumeChanged(int progressMs, double volume) {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (videoEvents != null) {
                    videoEvents.volumeChange(1.0f);
                }
            }
        });
    }

    @Override
    public void onVolumeProgress(int progressMs, double volume) {
    }

    @Override
    public void onClick() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (videoEvents != null) {
                    videoEvents.adUserInteraction(InteractionType.CLICK);
                }
            }
        });
    }

    /**
     * Clears and drops both lists.
     */
    @Override
    public void onRelease() {
        if (verificationResources != null) {
            this.verificationResources.clear();
            this.verificationResources = null;
        }
        if (this.friendlyObstructions != null) {
            this.friendlyObstructions.clear();
            this.friendlyObstructions = null;
        }
    }

    @Override
    public boolean isViewAttached() {
        return sessionStarted;
    }
}
