package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.avocarrot.androidsdk.BaseModel;
import org.json.JSONObject;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VastParserTest {
    private static String base;

    @BeforeClass
    public static void startServer() {
        base = StandInServer.start();
    }

    private static String document(String name) throws Exception {
        return new HttpUrlFetcher().fetch(base + "/vast/" + name);
    }

    private static TrackerException failure(int maxRedirects, String name) throws Exception {
        try {
            new VastParser(maxRedirects).parse2(document(name));
        } catch (TrackerException e) {
            return e;
        }
        fail(name + " parsed");
        return null;
    }

    @Test
    public void wrapperChainEndsInTheInlineAdWithEveryLevelsTracking() throws Exception {
        VastAd ad = new VastParser(5).parse2(document("wrapper1.xml"));

        assertEquals("Golden Christmas video", ad.getTitle());
        assertEquals(15500, ad.getDuration());
        assertEquals(base + "/landing?ad=inline-1", ad.getClickThroughUrl());
        assertEquals(Arrays.asList(base + "/track/impression?ad=wrapper-1", base + "/track/impression?ad=wrapper-2",
                base + "/track/impression?ad=inline-1"), ad.getImpressions());
        assertEquals(Arrays.asList(base + "/track/start?ad=wrapper-1", base + "/track/start?ad=wrapper-2",
                base + "/track/start?ad=inline-1"), ad.getTrackingEvents().get("start"));
        assertEquals(Arrays.asList(base + "/track/progress10?ad=inline-1"), ad.getTrackingEvents().get("progress-10%"));
        assertEquals(3, ad.getClickTrackingUrls().size());

        List<VastMediaFile> files = ad.getMediaFiles();
        assertEquals(2, files.size());
        assertFalse(VastAd.isSupportedMp4(files.get(0)));
        assertTrue(VastAd.isSupportedMp4(files.get(1)));
        assertEquals(base + "/media/clip.mp4", files.get(1).getUrl());
        assertTrue(ad.validateMp4());

        assertEquals(1, ad.getCompanionAds().size());
        assertEquals(base + "/media/companion.png", ad.getCompanionAds().get(0).b());
    }

    @Test
    public void badDocumentsGiveTheirErrorCodeAndTheErrorUrlsSoFar() throws Exception {
        assertEquals(VastErrorCode.XML_PARSING_ERROR, failure(5, "broken.xml").helper);

        TrackerException noAd = failure(5, "noad.xml");
        assertEquals(VastErrorCode.NO_ADS, noAd.helper);
        assertEquals(Arrays.asList(base + "/track/error?code=303&ad=none"), noAd.urls);

        TrackerException lost = failure(5, "wrapper-lost.xml");
        assertEquals(VastErrorCode.VAST_TIMEOUT, lost.helper);
        assertEquals(Arrays.asList(base + "/track/error?code=301&ad=wrapper-lost"), lost.urls);

        TrackerException tooDeep = failure(1, "wrapper1.xml");
        assertEquals(VastErrorCode.VAST_WRAPPER_LIMIT, tooDeep.helper);
        assertEquals(Arrays.asList(base + "/track/error?code=302&ad=wrapper-1", base + "/track/error?code=302&ad=wrapper-2"),
                tooDeep.urls);
    }

    /** What the video cache does with an ad's VAST tag: parse it, download its mp4, or report why not. */
    private Object download(String name) throws Exception {
        BaseModel model = new BaseModel(new JSONObject().put("id", "ad-" + name).put("vastTag", document(name)), "request-1");
        final AtomicReference<Object> result = new AtomicReference<Object>();
        File cacheDir = RuntimeEnvironment.getApplication().getCacheDir();
        new VideoDownloadTask(new ModelCallback() {
            @Override
            public void onModelReady(BaseModel ready) {
                result.set(ready);
            }

            @Override
            public void onModelError(VideoTaskException e) {
                result.set(e);
            }
        }, cacheDir, null).startDownload(model);
        long deadline = System.currentTimeMillis() + 10000;
        while (result.get() == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return result.get();
    }

    @Test
    public void videoTaskDownloadsTheMp4OrSendsTheErrorUrls() throws Exception {
        BaseModel ready = (BaseModel) download("wrapper1.xml");
        assertTrue(new File(ready.i().d()).isFile());

        VideoTaskException failed = (VideoTaskException) download("wrapper-lost.xml");
        assertEquals(VastErrorCode.VAST_TIMEOUT, failed.getErrorCode());
        long deadline = System.currentTimeMillis() + 10000;
        while (StandInServer.recorded().stream().noneMatch(r -> "/track/error".equals(r.path) && "code=301&ad=wrapper-lost".equals(r.query))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(StandInServer.recorded().toString(), StandInServer.recorded().stream()
                .anyMatch(r -> "/track/error".equals(r.path) && "code=301&ad=wrapper-lost".equals(r.query)));
    }
}
