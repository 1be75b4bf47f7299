package lornevia.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.PriorityQueue;
import java.util.concurrent.Executors;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AssetDownloaderTest {
    private static String base;

    @BeforeClass
    public static void server() {
        base = StandInServer.start();
    }

    static class Outcome implements AssetDownloadListener {
        volatile Integer error;
        volatile boolean complete;
        volatile boolean started;

        @Override
        public void onError(AssetDownloadItem item, int code, long fileSize) {
            error = code;
        }

        @Override
        public void onComplete(AssetDownloadItem item, long fileSize) {
            complete = true;
        }

        @Override
        public boolean onStart(AssetDownloadItem item) {
            started = true;
            return true;
        }

        @Override
        public void onProgress(AssetDownloadItem item) {
        }
    }

    private static byte[] creative(String name, int size) {
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) (i * 31 + name.hashCode());
        }
        return bytes;
    }

    private Outcome download(AssetDownloader downloader, String name, int size) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Outcome outcome = new Outcome();
        AssetDownloadItem item = new AssetDownloadItem();
        item.setUrl(base + "/creatives/" + name + "?size=" + size);
        item.setPath(SdkStorage.getStorage(context).getCacheDir() + name);
        item.setFileSize(size);
        item.setCallback(outcome);
        PriorityQueue<AssetDownloadItem> queue = new PriorityQueue<AssetDownloadItem>(1, new AdItemComparator());
        queue.add(item);
        downloader.enqueue(queue);
        SceneTestSupport.await("download of " + name, () -> outcome.complete || outcome.error != null);
        return outcome;
    }

    private static AssetDownloader downloader() {
        Context context = RuntimeEnvironment.getApplication();
        AdContext adContext = new AdContext(context, new EventDispatcher(), 0, new PrefixedCache("asset-test"), null);
        return new AssetDownloader(context, 300L * 1024 * 1024, 0, adContext, Executors.newSingleThreadExecutor());
    }

    @Test
    public void resumesAPartialCreativeFromWhereItStopped() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] whole = creative("clip.mp4", 20000);
        File file = new File(SdkStorage.getStorage(context).getCacheDir() + "clip.mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(whole, 0, 5000);
        }
        AssetDownloader downloader = downloader();
        Outcome outcome = download(downloader, "clip.mp4", 20000);
        assertTrue(outcome.started);
        assertEquals(null, outcome.error);
        assertTrue(outcome.complete);
        byte[] got = new byte[(int) file.length()];
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.readFully(got);
        }
        assertTrue(Arrays.equals(whole, got));
        assertEquals(20000, downloader.usedSize);
    }

    @Test
    public void creativeTheServerDoesNotHaveFailsAfterTheRetries() throws Exception {
        Outcome outcome = download(downloader(), "missing.mp4", 1000);
        assertEquals(Integer.valueOf(4), outcome.error);
        assertFalse(outcome.complete);
        int asked = 0;
        for (StandInServer.Recorded r : StandInServer.recorded()) {
            if (r.path.equals("/creatives/missing.mp4")) {
                asked++;
            }
        }
        assertEquals(3, asked);
    }

    /**
     * The app's start gives the downloader its context: a started download runs to its file, a
     * 404 ends with its status.
     */
    @Test
    public void startedDownloadRunsToItsFileAndA404GivesItsStatus() throws Exception {
        DownloadRequest found = new DownloadRequest();
        found.uri = base + "/creatives/theme.zip?size=3000";
        DownloadRequest missing = new DownloadRequest();
        missing.uri = base + "/creatives/missing.zip?size=10";
        assertTrue(DownloadStarter.startDownload(found));
        assertTrue(DownloadStarter.startDownload(missing));
        SceneTestSupport.await("downloads", () -> DownloadTaskStore.find(found.uri).status != 192
                && DownloadTaskStore.find(missing.uri).status != 192);
        DownloadInfo done = DownloadTaskStore.find(found.uri);
        assertEquals(200, done.status);
        File file = new File(DownloadThread.getFilePath(done.fileName));
        assertTrue(Arrays.equals(creative("theme.zip", 3000), Files.readAllBytes(file.toPath())));
        assertEquals(404, DownloadTaskStore.find(missing.uri).status);
    }
}
