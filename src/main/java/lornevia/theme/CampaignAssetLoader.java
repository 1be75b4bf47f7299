/*
 * Loads the cached bitmap files a campaign needs and reports once, when all of them are loaded.
 * The constructor picks assets by layout. A panoramic campaign queues its action button image,
 * plus a suffix-named file if that file exists in the cache directory. A default campaign queues
 * every image asset. The constructor then counts the queued requests and either reports ready at
 * once when there are none or hands each one to the manager's fill cache. Each load counts down,
 * and the last one fires onAssetsReady. An error cancels the pending requests and reports failure.
 */
package lornevia.theme;

import android.graphics.Bitmap;

import com.torrobex.sdk.InternalRequestInfo;

import java.io.File;
import java.util.ArrayList;

class CampaignAssetLoader {
    public String name;
    public AdData2 campaign;
    public AssetFetchCallback callback;
    public InternalRequestInfo request;
    /**
     * Count of bitmap requests still outstanding. It is taken from pending.size() only after the
     * constructor has queued every request.
     */
    public int remaining;
    ArrayList<BitmapRequest> pending;
    final AssetManager manager;

    public CampaignAssetLoader(AssetManager mgr, String name, AdData2 campaign, AssetFetchCallback cb, InternalRequestInfo request) {
        this.manager = mgr;
        this.name = name;
        this.campaign = campaign;
        this.callback = cb;
        this.request = request;
        this.pending = new ArrayList<>();
        final AdLayout layout = campaign.getLayout();
        switch (layout) {
            case PANORAMIC: {
                ImageAdItem item = (ImageAdItem) campaign.getAsset(AdField.ACTION_BUTTON);
                if (item != null) {
                    this.addButtonAsset(campaign, item);
                }
                // The computed suffix is used as the file name in the cache directory and also,
                // after the campaign id and an underscore, as the cache key. For example, campaign
                // id 7 with file name f gives key 7_f.
                String fileName = AdValidator.computeSuffix(this.campaign, false);
                String key = this.campaign.getId() + "_" + fileName;
                String path = SdkStorage.getInstance(mgr.host.getContext()).getCacheDir() + fileName;
                // A missing file is simply not queued, so a panoramic campaign can be reported
                // ready with only its button asset, or with none at all.
                if (new File(path).exists()) {
                    this.addAsset(this.campaign, key, path);
                }
                break;
            }
            case DEFAULT: {
                for (Asset item : campaign.getAssets().values()) {
                    if (item.getType() != AssetType2.IMAGE) continue;
                    this.addButtonAsset(campaign, (ImageAdItem) item);
                }
                break;
            }
        }
        // Must be set before any request is issued, because onAssetDone counts down from this
        // value and fires at zero.
        this.remaining = this.pending.size();
        if (this.remaining == 0) {
            if (this.callback != null) {
                this.callback.onAssetsReady(this.name, this.campaign, this.request);
            }
        } else {
            for (BitmapRequest req : this.pending) {
                manager.fillCache.request(req);
            }
        }
    }

    private void addAsset(final AdData2 campaign, final String key, final String file) {
        this.pending.add(new BitmapRequest() {

            @Override
            public void onPending() {
            }

            @Override
            public void onLoaded(Bitmap bitmap) {
                CampaignAssetLoader.this.onAssetDone();
            }

            @Override
            public String getKey() {
                return key;
            }

            @Override
            public String getPath() {
                return file;
            }

            @Override
            public void onError(int error, String msg) {
                if (AppSettings.debugMode) {
                    Logger4.error(String.format("Campaign(%s) Asset not valid mark NEED_CREATIVE %s", CampaignAssetLoader.this.campaign.getId(), msg != null ? "name(" + msg + ")" : ""));
                }
                // Cancels every request in the list, including ones that already loaded and the
                // one that just failed.
                for (BitmapRequest request : CampaignAssetLoader.this.pending) {
                    CampaignAssetLoader.this.manager.fillCache.cancel(request);
                }
                CampaignAssetLoader.this.onAssetFailed(campaign);
            }
        });
    }

    private void addButtonAsset(AdData2 campaign, ImageAdItem item) {
        String name = item.getFileName();
        String key = campaign.getId() + "_" + name;
        // With no context the path is null, but the request is still queued under its key.
        String file = this.manager.getContext() != null ? SdkStorage.getInstance(this.manager.getContext()).getCacheDir() + name : null;
        this.addAsset(campaign, key, file);
    }

    public void onAssetFailed(AdData2 campaign) {
        if (this.callback != null) {
            // The asset type passed on failure is 2 for every asset this loader queues.
            this.callback.onAssetFailed(campaign, 2);
        }
    }

    public void onAssetDone() {
        --this.remaining;
        if (this.remaining == 0) {
            if (this.callback != null) {
                this.callback.onAssetsReady(this.name, this.campaign, this.request);
            }
        }
    }
}
