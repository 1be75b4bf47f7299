/*
 * Starts or cancels background downloads of the videos and GIFs named in each grid's cached ad
 * list. The two static triggers post the same worker task and differ only in whether a known
 * non-Wi-Fi network cancels video downloads. The task parses each valid grid's ad list and builds
 * an instance that holds a copy of it. On each instance preDownloadForNetwork runs before
 * preDownloadGifs: the first starts or cancels videos depending on the network type, and the
 * second starts GIFs on any network.
 */
package lornevia.theme;

import android.content.Context;
import android.text.TextUtils;

import com.dl.shell.common.download.AdData;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class VideoGifPreDownloader {

    /**
     * The instance keeps its own copy, so later changes to the caller's list do not affect a run.
     */
    private List<AdData> ads = new ArrayList<>();
    private int sid;
    private Context context;

    /**
     * The application context is kept rather than the one passed in. A null context leaves the
     * field null, and both download methods then return at once. The copy is taken while holding
     * the caller's list as a lock.
     */
    VideoGifPreDownloader(Context context, List<AdData> ads, int sid) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
        if (ads != null) {
            synchronized (ads) {
                this.ads.clear();
                this.ads.addAll(ads);
            }
        }
        this.sid = sid;
    }

    static final boolean debug = Logger.isDebug();

    /**
     * The polling trigger never cancels anything, so away from Wi-Fi it leaves video downloads as
     * they are.
     */
    public static void startPreDownload() {
        if (debug) {
            Logger.debug("SDKGrid", "VideoAndGifPreDownload ->轮询触发:视频gif预下载或取消下载");
        }
        postPreDownload(false);
    }

    /**
     * The network-change trigger cancels every listed video download when the device is on a known
     * network other than Wi-Fi.
     */
    public static void onNetworkChanged() {
        if (debug) {
            Logger.debug("SDKGrid", "VideoAndGifPreDownload ->网络类型切换触发:视频gif预下载或取消下载");
        }
        postPreDownload(true);
    }

    private static void postPreDownload(final boolean shouldCancel) {
        ThreadUtils.postToWorker(new Runnable() {
            @Override
            public void run() {
                try {
                    Context context = GridAdScheduler.getContext();
                    if (context != null) {
                        // Each grid id is handled on its own, but a JSONException from any one of
                        // them ends the whole loop, so the remaining ids are skipped for that run.
                        for (int sid : GridAdScheduler.getGridIds()) {
                            if (IdValidator.isValid(sid)) {
                                String cacheKey = "key_ad_cache_pre" + sid;
                                CacheEntry entry = CacheManager.getInstance(context).get(cacheKey);

                                String gaid = DeviceInfoProvider.getInstance(context).getGaid();
                                // The cache entry takes priority; a grid served from it skips the
                                // preference fallback below through continue.
                                if (entry != null && !TextUtils.isEmpty(entry.data)
                                        && entry.data.contains("list")) {
                                    JSONObject o = new JSONObject(entry.data);
                                    AdListParser adListParser
                                            = new AdListParser(gaid, o, "SDKGrid");
                                    VideoGifPreDownloader preDownloader
                                            = new VideoGifPreDownloader(
                                            context, adListParser.adList, sid);

                                    preDownloader.preDownloadForNetwork(shouldCancel);
                                    preDownloader.preDownloadGifs();
                                    continue;
                                }

                                // The fallback source is the ad data stored in preferences for
                                // this grid, and it is handled the same way as the cache entry.
                                String adData = GridPrefs.getCloudAddata(context, sid);
                                if (!TextUtils.isEmpty(adData)
                                        && adData.contains("list")) {
                                    JSONObject o = new JSONObject(adData);
                                    AdListParser adListParser
                                            = new AdListParser(gaid, o, "SDKGrid");
                                    VideoGifPreDownloader preDownloader
                                            = new VideoGifPreDownloader(
                                            context, adListParser.adList, sid);

                                    preDownloader.preDownloadForNetwork(shouldCancel);
                                    preDownloader.preDownloadGifs();
                                    if (debug) {
                                        Logger.debug("SDKGrid", "VideoAndGifPreDownload sid ="
                                                + sid + "兼容 v4.2之前 读取缓存的广告数据");
                                    }
                                } else {
                                    if (debug) {
                                        Logger.debug("SDKGrid", "VideoAndGifPreDownload sid ="
                                                + sid + " 本地没有缓存的广告数据");
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void preDownloadForNetwork(boolean shouldCancel) {
        if (context == null || ads == null || ads.size() == 0) {
            return;
        }

        // On Wi-Fi only one ad's videos are fetched per run, because the loop stops after the
        // first ad with any video not yet downloaded. For example, if all of ad 0's videos are
        // downloaded and ad 1 is missing one, ad 1's missing videos start and ad 2 waits for a
        // later run.
        int preDownloadCount = 1;
        if (RefluxUtils.getNetworkType(context).equals("wifi")) {
            int size = ads.size();
            for (int index = 0; index < size && preDownloadCount > 0; index++) {
                AdData ad = ads.get(index);
                if (ad == null) {
                    continue;
                }

                // All three calls run before the test, so every missing video of the chosen ad is
                // started, not only the first.
                boolean d1 = preDownloadVideo(ad.videoUrl);
                boolean d2 = preDownloadVideo(ad.secondVideoUrl);
                boolean d3 = preDownloadVideo(ad.thirdVideoUrl);
                if (d1 || d2 || d3) {
                    preDownloadCount -= 1;
                    if (debug) {
                        Logger.debug("SDKGrid", "VideoAndGifPreDownload mSid=" + sid
                                + " 还需要下载的个数 preDownloadCount=" + preDownloadCount);
                    }
                }
            }
        } else {
            if (shouldCancel) {
                // Cancelling needs a known network type other than Wi-Fi; when the type is
                // unknown, running downloads continue.
                if (!RefluxUtils.getNetworkType(context).equals("unknown")) {
                    if (debug) {
                        Logger.debug("SDKGrid", "VideoAndGifPreDownload mSid=" + sid
                                + " 视频网络变化不适合下载，取消正在下载的视频");
                    }
                    int size = ads.size();
                    for (int index = 0; index < size; index++) {
                        AdData ad = ads.get(index);
                        if (ad == null) {
                            continue;
                        }
                        cancelVideoDownload(ad.secondVideoUrl);
                        cancelVideoDownload(ad.thirdVideoUrl);
                        cancelVideoDownload(ad.videoUrl);
                    }
                }
            } else {
                if (debug) {
                    Logger.debug("SDKGrid", "VideoAndGifPreDownload mSid=" + sid
                            + " 视频下载环境不适合取消下载");
                }
            }
        }
    }

    /**
     * Returns true whenever the URL is non-empty and not yet downloaded, whether this call starts
     * the download or one is already running. An empty URL or an already downloaded file returns
     * false.
     */
    private boolean preDownloadVideo(String videoUrl) {
        boolean ret = false;
        if (!TextUtils.isEmpty(videoUrl) && !VideoDownloader.getInstance().isDownloaded(videoUrl)) {
            ret = true;
            if (VideoDownloader.getInstance().isDownloading(videoUrl)) {
                if (debug) {
                    Logger.debug("SDKGrid", "VideoAndGifPreDownload mSid=" + sid
                            + " 视频正在下载 videourl=" + videoUrl);
                }
            } else {
                VideoDownloader.getInstance().download(context.getPackageName(), videoUrl, null);
                if (debug) {
                    Logger.debug("SDKGrid", "VideoAndGifPreDownload mSid=" + sid
                            + " 视频下载 videourl=" + videoUrl);
                }
            }
        } else {
            if (!TextUtils.isEmpty(videoUrl)) {
                if (debug) {
                    Logger.debug("SDKGrid", "VideoAndGifPreDownload mSid=" + sid
                            + " 视频已存在 videourl=" + videoUrl);
                }
            }
        }
        return ret;
    }

    /**
     * Cancels whether or not a download is running for the URL; empty URLs are skipped.
     */
    private void cancelVideoDownload(String videoUrl) {
        if (!TextUtils.isEmpty(videoUrl)) {
            VideoDownloader.getInstance().cancel(videoUrl);
            if (debug) {
                Logger.debug("SDKGrid", "VideoAndGifPreDownload mSid=" + sid
                        + " 取消正在下载的视频 videoUrl=" + videoUrl);
            }
        }
    }

    /**
     * Unlike videos, GIFs are fetched for every ad and on any network, and the result of each call
     * is not used.
     */
    public void preDownloadGifs() {
        if (context == null || ads == null || ads.size() == 0) {
            return;
        }
        int size = ads.size();
        for (int index = 0; index < size; index++) {
            AdData ad = ads.get(index);
            if (ad == null) {
                continue;
            }

            preDownloadGif(ad.gifUrl);
            preDownloadGif(ad.secondGifUrl);
            preDownloadGif(ad.thirdGifUrl);
        }
    }

    /**
     * Follows the same rules as preDownloadVideo, applied to GifDownloader instead.
     */
    private boolean preDownloadGif(String gifUrl) {
        boolean ret = false;
        if (!TextUtils.isEmpty(gifUrl) && !GifDownloader.getInstance().isDownloaded(gifUrl)) {
            ret = true;
            if (GifDownloader.getInstance().isDownloading(gifUrl)) {
                if (debug) {
                    Logger.debug("SDKGrid", "VideoAndGifPreDownload mSid=" + sid
                            + " gif正在下载 gifurl=" + gifUrl);
                }
            } else {
                GifDownloader.getInstance().download(context.getPackageName(), gifUrl, null);
                if (debug) {
                    Logger.debug("SDKGrid", "VideoAndGifPreDownload mSid=" + sid
                            + " gif下载 gifurl=" + gifUrl);
                }
            }
        } else {
            if (!TextUtils.isEmpty(gifUrl)) {
                if (debug) {
                    Logger.debug("SDKGrid", "VideoAndGifPreDownload mSid=" + sid
                            + " gif已存在 gifurl=" + gifUrl);
                }
            }
        }

        return ret;
    }

}
