/*
 * Mutable record of one ad request: a name and an untyped value, load and expiry times, the
 * request info, an AdFilter callback, a placement id, a width, a height and an enabled flag. Each
 * field has a plain setter and getter with no validation, so nothing here enforces an order
 * between load and expiry times or any limit on size.
 */
package lornevia.theme;

import com.torrobex.sdk.InternalRequestInfo;

public class RequestContext {
    private String name;
    /**
     * Untyped, so callers must cast it back to whatever type they stored.
     */
    private Object value;
    private long loadTime;
    private long expireTime;
    private InternalRequestInfo requestInfo;
    private AdFilter callback;
    private String placementId;

    private int width;
    private int height;

    /**
     * A new instance starts with null references, zero times and sizes, and enabled set to false.
     */
    private boolean enabled;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setLoadTime(long loadTime) {
        this.loadTime = loadTime;
    }

    public long getLoadTime() {
        return loadTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setRequestInfo(InternalRequestInfo requestInfo) {
        this.requestInfo = requestInfo;
    }

    public InternalRequestInfo getRequestInfo() {
        return requestInfo;
    }

    public void setCallback(AdFilter callback) {
        this.callback = callback;
    }

    public AdFilter getCallback() {
        return callback;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
