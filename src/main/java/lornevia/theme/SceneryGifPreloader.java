/*
 * Prefetches the small gif, field W, of each cached ad. The three trigger methods all call
 * preDownload, which on a worker thread parses the stored ad JSON. It then builds a preloader from
 * the parsed list and the current sid and starts downloads for gifs not already downloaded or in
 * progress. The constructor copies the list, so later changes to the caller's list do not affect
 * the loop.
 */
package lornevia.theme;

import android.content.Context;
import android.text.TextUtils;

import com.dl.shell.common.download.AdData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneryGifPreloader {

    static final boolean logEnabled = Logger.isEnabled();
    private List<AdData> ads = new ArrayList<AdData>();
    private Context context;
    private int sceneId;

    public SceneryGifPreloader(Context context, List<AdData> adDatas, int sid) {

        if (context != null) {
            // Keeps the application context rather than the one passed in; a null context leaves
            // the field null and makes downloadGifs return early.
            this.context = context.getApplicationContext();
        }
        if (adDatas != null) {
            // Copies while holding the caller's list monitor, so writers that synchronize on the
            // same list cannot change it mid-copy.
            synchronized (adDatas) {
                ads.clear();
                ads.addAll(adDatas);
            }
        }
        this.sceneId = sid;

    }

    /**
     * 应用启动触发时
     */
    public static void onAppStart() {

        if(logEnabled){
            Logger.d("scenery", "SceneryGifPreDownload ->app启动触发:视频gif预下载");
        }
        preDownload();

    }

    /**
     * 安装场景触发
     */
    public static void onSceneInstalled() {

        if(logEnabled){
            Logger.d("scenery", "SceneryGifPreDownload ->安装场景触发:视频gif预下载或取消下载");
        }
        preDownload();

    }

    /**
     * 网络切换触发
     */
    public static void onNetworkChanged() {

        if(logEnabled){
            Logger.d("scenery", "SceneryGifPreDownload ->网络类型切换触发:视频gif预下载或取消下载");
        }
        preDownload();

    }

    /**
     * 预下载
     */
    public static void preDownload() {

        ThreadUtils.postToWorker(new Runnable() {
            @Override
            public void run() {
                String adStr;
                try {
                    Context context = SceneryContext.getContext();
                    // Does nothing when no context is available or the sid is 0.
                    if(context == null || SceneryContext.getSid() == 0){
                        return;
                    }
                    adStr = SceneUtils.getAdCache(context);
                    String channel = DeviceInfoProvider.getInstance(context).getChannel();

                    if (!TextUtils.isEmpty(adStr) && adStr.contains("list")) {
                        JSONObject json = new JSONObject(adStr);
                        AdListParser parser = new AdListParser(channel, json,"scenery");

                        SceneryGifPreloader preloader = new SceneryGifPreloader(context, parser.adList, SceneryContext.getSid());
                        preloader.downloadGifs();
                    }else{
                        if(logEnabled){
                            Logger.d("scenery", "SceneryGifPreDownload sid="+ SceneryContext.getSid() +" 本地没有缓存的广告数据");
                        }
                    }

                } catch (JSONException e) {
                    // Malformed stored JSON is printed and nothing is downloaded.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 预下载gif
     */
    public void downloadGifs(){

        if(context == null || ads == null || ads.size() == 0){
            return;
        }

        int size = ads.size();
        for(int i = 0;i<size;i++){

            AdData adData = ads.get(i);
            // Skips ads with no gif URL or whose gif is already downloaded.
            if(adData != null && ! TextUtils.isEmpty(adData.W) && !GifDownloader.getInstance().isDownloaded(adData.W)){

                // A download already in progress is only logged, which avoids starting a
                // duplicate.
                if(GifDownloader.getInstance().isDownloading(adData.W)){
                    if(logEnabled){
                        Logger.d("scenery", "SceneryGifPreDownload mSid="+ sceneId +" gif正在下载 smallGifUrl=" + adData.W);
                    }

                }else {
                    // Passes the host package name and a null third argument to the downloader.
                    GifDownloader.getInstance().download(context.getPackageName(), adData.W, null);
                    if(logEnabled){
                        // i is the ad's index in the copied list.
                        Logger.d("scenery", "SceneryGifPreDownload mSid="+ sceneId +" 第"+ i +"个 gif下载 smallGifUrl=" + adData.W);
                    }
                }
            }
        }

    }

}
