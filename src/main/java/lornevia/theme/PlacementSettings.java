/*
 * Mutable settings for one placement, covering size, ordering, timing, scaling, playback, text and
 * network choice, held in plain fields behind getters and setters. The setters store values as
 * given, with no range checks or copying.
 */
package lornevia.theme;

import org.json.JSONObject;

public class PlacementSettings implements Cloneable {
    private FrequencyCaps adModel;
    private AdNetwork network;
    private double scale;
    private long cacheTime;
    private long expireTime;
    private long loadTime;
    private int width;
    private int height;
    private int priority;
    private int order;
    private int refreshRate;
    private double ratio;
    private boolean autoPlay;
    private boolean muted;
    private String title;
    private String description;
    private String[] tags;
    private JSONObject extras;

    /**
     * Object.clone makes a shallow copy: primitives and the immutable strings are independent, but
     * tags, extras, network and adModel refer to the same objects in the original and the copy.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getRefreshRate() {
        return refreshRate;
    }

    public void setRefreshRate(int rate) {
        this.refreshRate = rate;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double ratio) {
        this.ratio = ratio;
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setMuted(boolean isMuted) {
        this.muted = isMuted;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the stored array itself, so a caller's change shows in these settings and in any
     * clone sharing it.
     */
    public String[] getTags() {
        return tags;
    }

    /**
     * Keeps the caller's array without copying it.
     */
    public void setTags(String[] tags) {
        this.tags = tags;
    }

    /**
     * Returned by reference; edits affect every clone that shares it.
     */
    public JSONObject getExtras() {
        return extras;
    }

    public void setExtras(JSONObject extras) {
        this.extras = extras;
    }

    public AdNetwork getNetwork() {
        return network;
    }

    /**
     * Stored by reference and shared with clones.
     */
    public void setNetwork(AdNetwork network) {
        this.network = network;
    }

    public FrequencyCaps getAdModel() {
        return adModel;
    }

    public void setAdModel(FrequencyCaps adModel) {
        this.adModel = adModel;
    }
}
