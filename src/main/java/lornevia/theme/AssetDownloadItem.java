/*
 * Holds the state of one downloadable ad asset: its URL, local path, size, timing, visibility,
 * titles, placement and callback, plus the ad data and asset type that supply its priority, layer
 * and retry count. AdItemComparator reads the visibility, retry count and lastUsed values to order
 * items.
 */
package lornevia.theme;

import java.io.File;

public class AssetDownloadItem {

    private AssetType adSource = null;
    private int maxRetries = 3;
    private String path = null;
    private String fileName = null;
    private String url = null;
    /**
     * -1 marks an unknown size, and hasFileSize tests for it.
     */
    private long fileSize = -1;
    private long startTime = 0;
    private boolean downloaded = false;
    private boolean visible = false;
    private long lastUsed = 0;
    private String title = null;
    private String subtitle = null;
    private AssetDownloadListener callback = null;
    private AdData2 nativeAdData = null;

	private String placementId = null;

	public void setPlacementId(String id){
		placementId = id;
	}

	public String getPlacementId() {
		return placementId;
	}

    public void setNativeAdData(AdData2 adData2) {
        nativeAdData = adData2;
    }

    public AdData2 getNativeAdData() {
        return nativeAdData;
    }

    public int getPriority() {
        int priority = 0;
        if (nativeAdData != null) {
            // Uses the ad data's own priority unless it is -1, in which case it falls back to the
            // base priority; with no ad data the result is 0.
            priority = nativeAdData.getPriority() != -1 ? nativeAdData.getPriority() : nativeAdData.getBasePriority();
        }
        return priority;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return this.visible;
    }


    public int getSize() {
        int size = 0;
        if (nativeAdData != null) {
            // Reports the ad data's layer value; the result is 0 when no ad data is set.
            size = nativeAdData.getLayer();
        }
        return size;
    }

    public int getRetries() {
        int retries = 0;
        if (adSource != null) {
            // The count comes from the asset type; the result is 0 when none is set.
            retries = adSource.getRetries();
        }
        return retries;
    }

    public void setAdSource(AssetType adSource) {
        this.adSource = adSource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String s)  {
        this.subtitle = s;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getMaxRetries() {
        return maxRetries;
    }

    void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public String getPath() {
        return path;
    }

    public File getFile() {
        // The result is null when no path is set, and each call builds a new File.
        return (path != null) ? new File(path) : null;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileName() {
        // The name is derived once from the last path segment of the URL and then cached:
        // "a/b/c.png" gives "c.png", and a later setUrl does not change it. String.split drops
        // trailing empty pieces, so "a/b/" gives "b".
        if (url != null && fileName == null) {
            String[] parts = url.split("/");
            fileName = parts[parts.length - 1];
        }
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getFileSize() {
        return fileSize;
    }

    boolean hasFileSize() {
        return fileSize != -1;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public AssetDownloadListener getCallback() {
        return callback;
    }

    public void setCallback(AssetDownloadListener callback) {
        this.callback = callback;
    }

    public void markDownloaded() {
        this.downloaded = true;
    }

    boolean isDownloaded() {
        return downloaded;
    }

    public void setLastUsed(long lastUsed){
        this.lastUsed = lastUsed;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    @Override
    public boolean equals(Object obj) {
        boolean ret = false;
        // This item's title, URL and placement id must all be non-null, but only the title and URL
        // are compared; the placement id is not compared.
        if (obj != null && obj instanceof AssetDownloadItem && getTitle() != null
                && getUrl() != null && getPlacementId() != null) {
            AssetDownloadItem another = (AssetDownloadItem) obj;
            ret = getTitle().equals(another.getTitle()) &&
                    getUrl().equals(another.getUrl());
        }
        return ret;
    }
}
