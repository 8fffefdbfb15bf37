/*
 * Robolectric tests run the download pipeline against a local MockWebServer: sniffing links,
 * DownloadManager tasks, resuming with Range, stopping on mobile data, the downloading tab's UI
 * and MainActivity's web view downloads. setUp fills a 300000-byte patterned video and points
 * FileHelper's save path into the cache directory. It then starts the server on loopback and
 * clears DownLoadService's static manager, so each test builds one on a fresh database. serve
 * installs a dispatcher that can throttle the body; waitFor polls a condition for up to about ten
 * seconds. Tab tests build the fragment through downloadingTab, reusing CompletedVideosTest.Host
 * and wiring a DownloadManagerCallback between manager and tab.
 */
package videodownload.player.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import android.app.Dialog;
import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.download.DownloadStartListener;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import org.robolectric.shadows.ShadowDialog;
import videodownload.player.free.download.DownloadManagerCallback;
import videodownload.player.free.download.VideoListManager;
import videodownload.player.free.adapter.DownloadAdapter;
import android.support.v7.widget.RecyclerView;
import videodownload.player.free.fragment.DownloadingFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import videodownload.player.free.download.DownLoadService;
import videodownload.player.free.download.DownloadManager;
import videodownload.player.free.download.DownloadTask;
import videodownload.player.free.download.VideoSniffer;
import videodownload.player.free.download.storage.FileHelper;
import videodownload.player.free.entity.CompletedVideos;
import videodownload.player.free.entity.VideoEntity;
import videodownload.player.free.receiver.NetworkReceiver;
import videodownload.player.free.util.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * One server per test instance; tearDown shuts it down after every test.
     */
    private final MockWebServer server = new MockWebServer();
    private final byte[] video = new byte[300_000];
    private Context context;

    @Before
    public void setUp() throws Exception {
        // Byte i holds i*31 truncated to 8 bits, so bytes differ by position and a body written at
        // the wrong offset fails assertArrayEquals.
        for (int i = 0; i < video.length; i++) video[i] = (byte) (i * 31);
        context = RuntimeEnvironment.getApplication();
        // Set before any manager exists, so every download lands under the test's cache directory.
        FileHelper.setSavePath(new File(context.getCacheDir(), "videos").getPath());
        // Port 0 lets the system pick a free port; server.url builds addresses with it.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // The field is static, so without this a manager from an earlier test would survive into
        // this one.
        java.lang.reflect.Field f = DownLoadService.class.getDeclaredField("downloadManager");
        f.setAccessible(true);
        f.set(null, null); // a fresh manager on this test's database
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Serves the video, honouring "Range: bytes=N-"; a slow body lets a test pause mid-way. */
    private void serve(final long bytesPerSecond) {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String range = request.getHeader("Range");
                // Removing every non-digit from "bytes=N-" leaves N. For example, "bytes=120000-"
                // gives 120000, a 206 reply carrying bytes 120000 to 299999 (180000 bytes) and
                // "Content-Range: bytes 120000-299999/300000".
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                MockResponse r = new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setHeader("Content-Type", "video/mp4")
                        .setBody(new Buffer().write(video, from, video.length - from));
                if (range != null) r.setHeader("Content-Range", "bytes " + from + "-" + (video.length - 1) + "/" + video.length);
                // HEAD gets an empty body and the full length. A throttled GET sends
                // bytesPerSecond/10 bytes every 100 ms; at 100000 that is 10000 bytes per step,
                // about three seconds for the whole video. A rate of 0 sends at once.
                return request.getMethod().equals("HEAD") ? r.setBody("").setHeader("Content-Length", video.length)
                        : bytesPerSecond > 0 ? r.throttleBody(bytesPerSecond / 10, 100, TimeUnit.MILLISECONDS) : r;
            }
        });
    }

    /**
     * Polls up to 200 times at 50 ms, then asserts once more so a timeout fails with the given
     * message.
     */
    private static void waitFor(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) Thread.sleep(50);
        assertTrue(what, condition.call());
    }

    @Test
    public void sniffedVideoIsListedOnce() throws Exception {
        serve(0);
        final List<String> found = new ArrayList<>();
        // Counts down once per sniffer's onFinish, one for each of the two URLs.
        final CountDownLatch latch = new CountDownLatch(2);
        for (String path : new String[]{"/media/clip.mp4?x=1", "/app.js"}) {
            new VideoSniffer(context, server.url(path).toString(), "http://127.0.0.1/page", "My clip") {
                @Override
                public void onVideoFound(String size, String ext, String link, String fileName, String type, boolean isVip, String title) {
                    found.add(size + "|" + ext + "|" + fileName + "|" + type);
                }

                @Override
                public void onFinish(boolean vip) {
                    latch.countDown();
                }
            }.start();
        }
        latch.await(1, TimeUnit.SECONDS); // the .js URL is skipped without a request
        // The size is the served length, the file name is the title passed in and the type comes
        // from Content-Type.
        assertEquals("[300000|mp4|My clip|video/mp4]", found.toString());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void downloadCompletesAndIsRecorded() throws Exception {
        serve(0);
        Robolectric.buildService(DownLoadService.class).create();
        final DownloadManager manager = DownLoadService.getDownloadManager();
        // With auto download on, addTask starts fetching immediately.
        manager.setAutoDownload(true);
        String url = server.url("/v.mp4").toString();
        // addTask returns 1 for a new URL and 0 when the same URL is added again.
        assertEquals(1, manager.addTask(url, "http://127.0.0.1/page", "v", "v.mp4"));
        assertEquals(0, manager.addTask(url, "http://127.0.0.1/page", "v", "v.mp4"));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents(); // grows as sent
        String complete = "videodownload.player.videodownloader.DownloadCompleteBroadCast";
        // Waits until the newest broadcast is the completion action, which happens after the
        // record is written.
        waitFor("download-complete broadcast", () -> complete.equals(sent.get(sent.size() - 1).getAction()));
        List<VideoEntity> done = new CompletedVideos(context).getAllCompleteVideo(context);
        assertEquals(1, done.size());
        // The saved file matches the served bytes exactly, and the record's url is the page url,
        // not the video link.
        assertArrayEquals(video, Files.readAllBytes(new File(done.get(0).getFileName()).toPath()));
        assertEquals("http://127.0.0.1/page", done.get(0).getUrl());
        assertEquals(complete, sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void pausedTaskResumesWithRangeAfterRestart() throws Exception {
        // At 100000 B/s the task passes 50000 bytes after roughly half a second, leaving time to
        // pause before it finishes.
        serve(100_000);
        DownloadManager manager = new DownloadManager(context);
        manager.setAutoDownload(true);
        String url = server.url("/long.mp4").toString();
        manager.addTask(url, url, "long", "long.mp4");
        final DownloadTask task = manager.getTask(url);
        waitFor("some bytes", () -> task.getDownloadedSize() > 50_000);
        manager.pauseTask(url);
        long partial;
        // A write in flight may still land after pauseTask, so the length is sampled every 400 ms
        // until two readings agree.
        do { // stopped once the file stops growing
            partial = new File(task.getFilePath()).length();
            Thread.sleep(400);
        } while (partial != new File(task.getFilePath()).length());
        assertTrue(partial > 0 && partial < video.length);

        serve(0);
        // The task comes back from the database in a paused state.
        final DownloadManager restarted = new DownloadManager(context); // loads the task from the database
        assertFalse(restarted.getTask(url).isDownloading());
        restarted.startTask(url);
        // A task leaves the manager once finished, so a count of 0 means done.
        waitFor("finished", () -> restarted.getTaskCount() == 0);
        // Discards the first recorded request, from the paused download, so the next one taken is
        // the resumed request.
        server.takeRequest();
        assertEquals("bytes=" + partial + "-", server.takeRequest().getHeader("Range"));
        // Appending from offset partial rebuilds the exact video.
        assertArrayEquals(video, Files.readAllBytes(new File(task.getFilePath()).toPath()));
    }

    @Test
    public void mobileDataStopsDownloadsWhenWifiOnly() throws Exception {
        // Throttled so the download is still running when the network change arrives.
        serve(50_000);
        Robolectric.buildService(DownLoadService.class).create();
        DownloadManager manager = DownLoadService.getDownloadManager();
        manager.setAutoDownload(true);
        String url = server.url("/w.mp4").toString();
        manager.addTask(url, url, "w", "w.mp4");
        assertEquals(1, manager.getDownloadingCount());
        // Prefs are initialised before writing the wifi-only flag that the receiver reads.
        PrefsHelper.initPrefs(context);
        PrefsHelper.putPreference("onlywifi", true);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a connected mobile network as the active one.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        NetworkReceiver.unregister(context);
        // Re-registering on the application context lets the receiver hear the broadcast below;
        // idling delivers it.
        NetworkReceiver.register(context);
        context.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, manager.getDownloadingCount());
        // Downloads are paused, not removed: the task still exists.
        assertFalse(manager.getTask(url).isDownloading());
    }

    @Test
    public void downloadingTabStartsPausesOpensAndDeletes() throws Exception {
        // A slow body keeps a started task running while the UI is clicked.
        serve(20_000);
        Robolectric.buildService(DownLoadService.class).create();
        DownloadManager manager = DownLoadService.getDownloadManager();
        String url1 = server.url("/t1.mp4").toString(), url2 = server.url("/t2.mp4").toString();
        manager.addTask(url1, "http://127.0.0.1/page1", "t1", "t1.mp4"); // not started: auto download is off
        manager.addTask(url2, "http://127.0.0.1/page2", "t2", "t2.mp4");
        DownloadingFragment fragment = downloadingTab(manager);
        CompletedVideosTest.Host host = (CompletedVideosTest.Host) fragment.getActivity();
        View root = fragment.getView();
        ListView list = root.findViewById(R.id.downloadsList);
        // Both tasks are listed in the order they were added, so row 0 is t1.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("t1.mp4", ((TextView) row.findViewById(R.id.file_name)).getText().toString());

        // The checkbox starts t1, and the badge reports one running download.
        row.findViewById(R.id.checkbox).performClick();
        assertTrue(manager.getTask(url1).isDownloading());
        assertEquals(1, host.badge);
        row.findViewById(R.id.web_tab).performClick();
        assertEquals("http://127.0.0.1/page1", host.opened.toString());

        // In this tab iv_edit opens a popup; stop-all pauses every task and drops the badge to 0.
        root.findViewById(R.id.iv_edit).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.task_stopall).performClick();
        assertEquals(0, manager.getDownloadingCount());
        assertEquals(0, host.badge);

        // Deleting from a row asks first; agreeing removes t1 from the manager and the list, 2
        // rows becoming 1.
        list.getAdapter().getView(0, null, list).findViewById(R.id.video_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agree).performClick();
        assertNull(manager.getTask(url1));
        assertEquals(1, list.getAdapter().getCount());

        // task_select enters selection mode; after select-all, iv_edit asks to delete the
        // selection, which removes the last task.
        root.findViewById(R.id.iv_edit).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.task_select).performClick();
        root.findViewById(R.id.iv_ad).performClick(); // select all
        root.findViewById(R.id.iv_edit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agree).performClick();
        assertEquals(0, manager.getTaskCount());
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_view).getVisibility());
    }

    /** The downloading tab in a plain host, listing the manager's tasks. */
    private DownloadingFragment downloadingTab(DownloadManager manager) {
        // The callback, bound to the host, is registered on the manager and handed to the tab as
        // its observer, so manager changes reach the list.
        CompletedVideosTest.Host host = Robolectric.buildActivity(CompletedVideosTest.Host.class).setup().get();
        DownloadingFragment fragment = DownloadingFragment.newInstance("", "");
        DownloadManagerCallback callback = new DownloadManagerCallback(host);
        manager.addCallback(callback);
        fragment.setBadgeListener(host);
        fragment.setDownloadObserver(callback);
        // commitNow ensures getView is non-null when this returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
        return fragment;
    }

    @Test
    public void aTaskListedBeforeTheOthersLeavesEveryRowDrawable() throws Exception {
        serve(20_000);
        Robolectric.buildService(DownLoadService.class).create();
        DownloadManager manager = DownLoadService.getDownloadManager();
        manager.addTask(server.url("/a.mp4").toString(), "http://127.0.0.1/a", "a", "a.mp4");
        manager.addTask(server.url("/b.mp4").toString(), "http://127.0.0.1/b", "b", "b.mp4");
        ListView list = downloadingTab(manager).getView().findViewById(R.id.downloadsList);
        // c is added after the tab is built; moving it to the front gives the order c, a, b.
        manager.addTask(server.url("/c.mp4").toString(), "http://127.0.0.1/c", "c", "c.mp4");
        ArrayList<DownloadTask> tasks = manager.getAllTasks();
        tasks.add(0, tasks.remove(2));
        DownloadAdapter adapter = (DownloadAdapter) list.getAdapter();
        adapter.setItems(tasks);
        adapter.notifyDataSetChanged();
        // Row 2 must bind b, so rows after a reordering still draw their own task.
        View row = adapter.getView(2, null, list);
        assertEquals("b.mp4", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
    }

    @Test
    public void deleteDialogDeletesItsRowsTaskWhenAnotherDownloadFinishesMeanwhile() throws Exception {
        // Unthrottled, so d1 finishes soon after it starts.
        serve(0);
        Robolectric.buildService(DownLoadService.class).create();
        final DownloadManager manager = DownLoadService.getDownloadManager();
        final String url1 = server.url("/d1.mp4").toString(), url2 = server.url("/d2.mp4").toString(),
                url3 = server.url("/d3.mp4").toString();
        manager.addTask(url1, "http://127.0.0.1/d1", "d1", "d1.mp4"); // not started: auto download is off
        manager.addTask(url2, "http://127.0.0.1/d2", "d2", "d2.mp4");
        manager.addTask(url3, "http://127.0.0.1/d3", "d3", "d3.mp4");
        ListView list = downloadingTab(manager).getView().findViewById(R.id.downloadsList);

        // The dialog opens for row 1, d2. d1 then finishes and its row is dropped, moving d2 to 0
        // and d3 to 1. Agreeing must still delete d2, not whatever task is now at position 1.
        list.getAdapter().getView(1, null, list).findViewById(R.id.video_delete).performClick();
        manager.startTask(url1);
        waitFor("d1 finished", () -> manager.getTask(url1) == null);
        shadowOf(Looper.getMainLooper()).idle(); // the tab drops the finished row
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_agree).performClick();
        assertNull(manager.getTask(url2));
        assertNotNull(manager.getTask(url3));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aVideoFoundTwiceIsListedOnce() {
        CompletedVideosTest.Host host = Robolectric.buildActivity(CompletedVideosTest.Host.class).setup().get();
        VideoListManager found = new VideoListManager(host, new RecyclerView(host)) {
        };
        // The same link is added twice; the second call adds nothing, so one item remains.
        found.addVideo("300000", "mp4", "http://127.0.0.1/v.mp4", "v.mp4", "v", false, null);
        found.addVideo("300000", "mp4", "http://127.0.0.1/v.mp4", "v.mp4", "v", false, null);
        assertEquals(1, found.size());
        assertEquals("v.mp4", found.getItems().get(0).getFileName());
    }

    @Test
    public void linkOpenedBeforeTheServiceListsItsDownload() throws Exception {
        serve(20_000);
        LaunchTest.installWebView();
        // The app is launched with a VIEW intent for a page, and the service is created only
        // afterwards.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(server.url("/page").toString()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Robolectric.buildService(DownLoadService.class).create(); // a device creates it after the activity
        // Idling for 300 ms lets the activity's posted startup work run before the download is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        String video = server.url("/v.mp4").toString();
        new DownloadStartListener(main).onDownloadStart(video, "ua", null, "video/mp4", video.length());
        ((android.support.design.widget.BottomNavigationView) main.findViewById(R.id.bnve)).setSelectedItemId(R.id.downloading);
        ListView list = main.findViewById(R.id.downloadsList);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("v.mp4", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
    }

    /** Stands in for the system downloads provider. */
    public static class SystemDownloads extends android.content.ContentProvider {
        /**
         * Static so the test can read the values the app inserted without holding the provider
         * instance.
         */
        static android.content.ContentValues inserted;

        public boolean onCreate() { return true; }
        public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return null; }
        public String getType(android.net.Uri uri) { return null; }
        public int delete(android.net.Uri uri, String s, String[] a) { return 0; }
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) { return 0; }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            inserted = values;
            // Returns a row uri built by appending a segment to the given uri.
            return android.net.Uri.withAppendedPath(uri, "7");
        }
    }

    @Test
    public void webViewDownloadGoesToManagerOrAsks() throws Exception {
        serve(0);
        Robolectric.buildService(DownLoadService.class).create();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        DownloadStartListener listener = new DownloadStartListener(main);
        // Wifi-only is off, so the video download is not held back by the network type.
        PrefsHelper.putPreference("onlywifi", false);
        String video = server.url("/clip.mp4").toString();
        listener.onDownloadStart(video, "ua", null, "video/mp4", video.length());
        // the downloading tab has switched auto download on: the video is fetched at once
        waitFor("video downloaded", () -> new CompletedVideos(context).getAllCompleteVideo(context).size() == 1);
        // The completed record stores the video link in its domain field.
        assertEquals(video, new CompletedVideos(context).getAllCompleteVideo(context).get(0).getDomain());

        Robolectric.buildContentProvider(SystemDownloads.class).create("downloads");
        listener.onDownloadStart("http://127.0.0.1/doc.pdf", "ua", null, "application/pdf", 10);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Confirming the sheet hands the PDF to the system downloads provider with the link in its
        // "uri" column, instead of adding a task to the app's manager.
        sheet.findViewById(R.id.action_ok).performClick();
        assertEquals("http://127.0.0.1/doc.pdf", SystemDownloads.inserted.getAsString("uri"));
        assertEquals(0, DownLoadService.getDownloadManager().getTaskCount()); // not a task of the app's manager
    }
}
