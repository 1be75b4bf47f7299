/*
 * Turns player callbacks into one-shot video tracking events and progress URL lists for
 * AdVideoEventListeners. Start, quartile, play, pause, buffering, complete and progress events
 * fire only while active. onAutoPlayChanged clears every fired flag and activates; onStop and
 * onRelease deactivate. Start, each quartile and complete fire at most once per activation. Once
 * complete has fired, start, play, pause, buffering and progress events stop. Progress URLs come
 * from a JSON array of objects with offset and url fields, fired in array order.
 */
package lornevia.theme;

import android.view.View;

import com.elderix.sdk.model.actions.TriggerResponse;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class VideoProgressTracker implements AdViewListener{
    /**
     * Quartile thresholds in the units of duration: 30000 gives 7500, 15000 and 22500, and integer
     * division makes 10 give 2, 5 and 7.
     */
    private int firstQuartile,midpoint,thirdQuartile;
    /**
     * Indices of offset entries already fired. They stay a prefix 0..n-1 of the array, because
     * entries are added in order and the scan stops at the first unreached one.
     */
    private Set<Integer> firedOffsets  = new HashSet<>();
    private JSONArray offsetsJson = null;

    /**
     * Only reported through isAutoPlayEnabled; it gates no events here.
     */
    private boolean enabled = false;
    private boolean startFired = false;
    private boolean firstQuartileFired = false;
    private boolean midpointFired = false;
    private boolean thirdQuartileFired = false;
    private boolean completeFired = false;
    private boolean offsetsDone = false;
    private boolean active = false;

    private List<AdVideoEventListener> listeners = null;

    public VideoProgressTracker(int duration, JSONArray offsetsJson) {
        this.firstQuartile = duration / 4;
        this.midpoint = duration / 2;
        this.thirdQuartile = (duration * 3) / 4;
        this.offsetsJson = offsetsJson;

        this.listeners =  new ArrayList<>();
    }

    /**
     * With no video field the duration stays 0, so all thresholds are 0 and the first positive
     * progress fires all three quartiles at once.
     */
    public static VideoProgressTracker create(AdData2 ad) {
        TriggerResponse response = ad.getTriggerResponse("*", EventType2.PROGRESS);
        int duration = 0;
        if (ad.hasField(AdField.VIDEO)) {
            VideoAdItem videoAdItem = (VideoAdItem)ad.getField(AdField.VIDEO);
            duration = videoAdItem.getDuration2();
        }
        JSONArray offsets = null;
        // Without a trigger response the offsets stay null, which disables URL tracking until
        // setTrackingData supplies an array.
        if (response != null) {
            offsets = response.b();
        }
        return new VideoProgressTracker(duration, offsets);
    }


    /**
     * Offset urls from the ad's progress tracking; without any the trigger's offsets stay.
     */
    public void setTrackingData(JSONArray offsetsJson) {
        if (offsetsJson != null) {
            this.offsetsJson = offsetsJson;
        }
    }

    public void addListener(AdVideoEventListener listener) {
        listeners.add(listener);
    }


    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }



    /**
     * Forwarded even when inactive or complete.
     */
    @Override
    public void onDismiss() {
        for(AdVideoEventListener listener: listeners) {
            listener.onDismiss();
        }
    }

    @Override
    public void onDurationChanged(int duration) {
        // Fired flags are kept, so a quartile already reported is not reported again under the new
        // duration.
        firstQuartile = duration / 4;
        midpoint = duration / 2;
        thirdQuartile = (duration * 3) / 4;
    }

    @Override
    public void onResume(int progress) {
        // Start fires on the first resume after activation, unless completion came first.
        if (active && !completeFired && !startFired) {
            for(AdVideoEventListener listener: listeners) {
                listener.onStart();
            }
            startFired = true;
        }
    }

    @Override
    public void onProgress(int progress) {
        // Progress is tracked only while active and until completion has fired.
        if ((active && !completeFired)) {
            // The comparison is strict: with a threshold of 7500, progress 7500 fires nothing and
            // 7501 fires it. A jump past several thresholds fires each of them in one call.
            if (progress > firstQuartile && !firstQuartileFired) {
                for(AdVideoEventListener listener: listeners) {
                    listener.onFirstQuartile();
                }
                firstQuartileFired = true;
            }

            if (progress > midpoint && !midpointFired) {
                for(AdVideoEventListener listener: listeners) {
                    listener.onMidpoint();
                }
                midpointFired = true;
            }

            if (progress > thirdQuartile && !thirdQuartileFired) {
                for(AdVideoEventListener listener: listeners) {
                    listener.onThirdQuartile();
                }
                thirdQuartileFired = true;
            }

            if (offsetsJson != null && offsetsJson.length() > 0 && !offsetsDone) {
                try {
                    // Fired indices form a prefix, so the scan resumes at the first unfired entry.
                    // Offsets must be ascending, since an unreached entry blocks later ones.
                    // Example: offsets 5000, 10000 and 15000 with progress 12000 fire entries 0
                    // and 1 and stop at 2.
                    int offsetIndexStart = firedOffsets.size();

                    ArrayList<String> urlsFired = new ArrayList<>();
                    for(int i = offsetIndexStart; i < offsetsJson.length(); i++) {
                        if (!firedOffsets.contains(i)) {
                            // optLong yields 0 for a missing offset, so such an entry fires on the
                            // first progress call.
                            long offset = offsetsJson.getJSONObject(i).optLong("offset");
                            if (progress >= offset) {
                                firedOffsets.add(i);
                                String url = offsetsJson.getJSONObject(i).optString("url");
                                // optString gives an empty string for a missing url; blank urls
                                // still mark the entry fired but are not reported.
                                if (url != null && ! url.trim().isEmpty()) {
                                    urlsFired.add(url);
                                }
                            }  else {
                                break;
                            }
                        }
                    }

                    // Listeners are called on every progress call until all offsets fire, even
                    // when the list is empty.
                    for(AdVideoEventListener listener: listeners) {
                        listener.onProgressUrls(urlsFired);
                    }

                    if (firedOffsets.size() == offsetsJson.length()) {
                        offsetsDone = true;
                    }
                } catch (Exception e) {
                    Logger4.logException(e);
                }

            }


        }
    }

    @Override
    public void onProgressUpdate(int resumeTime) {
        //ignore
    }

    @Override
    public void onVideoLoaded() {
        //ignore
    }

    /**
     * Either argument value resets all one-shot state and starts a new tracked playback.
     */
    @Override
    public void onAutoPlayChanged(boolean isAutoPlaying) {
        startFired = false;
        firstQuartileFired = false;
        midpointFired = false;
        thirdQuartileFired = false;
        completeFired = false;
        offsetsDone = false;
        active = true;
        firedOffsets.clear();
    }

    @Override
    public boolean isViewAttached() {
        return active;
    }

    @Override
    public void onStop() {
        active = false;
    }

    @Override
    public void onClick() {
        //ignore
    }

    @Override
    public void onClickUrlChanged(String url) {
        //ignore
    }

    @Override
    public void onTrackingUrlChanged(String url) {
        //ignore
    }

    @Override
    public void onRelease() {
        // Fired offsets are dropped, but the milestone flags stay until the next
        // onAutoPlayChanged.
        active = false;
        firedOffsets.clear();
    }

    @Override
    public void onVolumeChanged(int resumeTime, double volume) {
        //ignore
    }

    @Override
    public void onPause(int resumeTime) {
        if (active && !completeFired) {
            for(AdVideoEventListener listener: listeners) {
                listener.onPause();
            }
        }
    }

    @Override
    public void onDurationReport(int duration) {
        // Completion fires once and then silences the other active-gated events.
        if (active && !completeFired) {
            for(AdVideoEventListener listener: listeners) {
                listener.onComplete();
            }
            completeFired = true;
        }
    }

    @Override
    public void onPlay(int resumeTime) {
        if (active && !completeFired) {
            for(AdVideoEventListener listener: listeners) {
                listener.onPlay();
            }
        }
    }

    @Override
    public void onBuffering(int resumeTime) {
        if (active && !completeFired) {
            for(AdVideoEventListener listener: listeners) {
                listener.onBuffering();
            }
        }
    }

    @Override
    public void onViewAttached(View view) {
        //ignore
    }

    @Override
    public void onViewDetached(View view) {
        //ignore
    }

    @Override
    public void onVolumeStart(int time, double volume) {
        //ignore
    }

    @Override
    public void onVolumeProgress(int time, double volume) {
        //ignore
    }

    @Override
    public String describe() {
        return "VAST";
    }

    @Override
    public boolean isAutoPlayEnabled() {
        return enabled;
    }
}
