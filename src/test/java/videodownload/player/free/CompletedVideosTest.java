/*
 * Robolectric tests drive the completed-downloads tab against real files on the emulated external
 * storage. setUp writes two 2048-byte files, records each through CompletedVideos and adds a
 * DownloadCompleteFragment to the bare Host activity. It then idles the main looper so the
 * fragment's list has loaded before any test runs. The helper row builds list rows from the
 * adapter, and agree confirms the latest dialog; both let tests click through menus and dialogs.
 * Each test checks the files on disk, the stored records and the uri or badge values the Host
 * captured, and the last test runs the real MainActivity.
 */
package videodownload.player.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydelor.ad.bannerad.AdView;
import android.support.design.widget.BottomNavigationView;
import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.receiver.NetworkReceiver;
import videodownload.player.free.util.PrefsHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import videodownload.player.free.adapter.CompletedVideosAdapter;
import videodownload.player.free.download.DownloadNotifier;
import videodownload.player.free.entity.CompletedVideos;
import videodownload.player.free.entity.VideoEntity;
import videodownload.player.free.fragment.DownloadCompleteFragment;
import videodownload.player.free.fragment.DownloadingFragment;

@RunWith(RobolectricTestRunner.class)
public class CompletedVideosTest {

    /** Stands in for MainActivity as the host of the download tabs. */
    public static class Host extends FragmentActivity implements DownloadCompleteFragment.OnFragmentInteractionListener,
            DownloadCompleteFragment.OnBadgeListener, DownloadingFragment.OnFragmentInteractionListener,
            DownloadingFragment.OnBadgeCountListener, DownloadNotifier.DownloadListener {
        /**
         * Holds the last uri either fragment passed back, so tests can check which page a row's
         * web action would open.
         */
        Uri opened;
        /**
         * Starts at -1, so an assertion of 0 or 2 proves a badge callback actually ran.
         */
        int badge = -1;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // Set before super.onCreate and before any view is inflated, so the fragments' layouts
            // resolve their attributes from R.style.AppTheme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            FrameLayout content = new FrameLayout(this);
            // Fragments are added into this container id, both in setUp here and in
            // DownloadTest.downloadingTab.
            content.setId(android.R.id.custom);
            setContentView(content);
        }

        /**
         * The two fragments name their callbacks differently; each pair writes the same field, so
         * either fragment reports to one place.
         */
        public void onFragmentInteraction(Uri uri) { opened = uri; }
        public void onInteraction(Uri uri) { opened = uri; }
        public void onBadgeChanged(int count) { badge = count; }
        public void updateBadgeCount(int count) { badge = count; }
        /**
         * Completion events are ignored; no test here asserts on them.
         */
        public void onTaskSuccess(String title) { }
    }

    private File dir;
    private CompletedVideos records;
    private Host host;
    private DownloadCompleteFragment fragment;

    @Before
    public void setUp() throws Exception {
        // The test files and records all point at this directory, and the edit-mode test expects
        // it to be empty after deleting everything.
        dir = new File(Environment.getExternalStorageDirectory(), "videodownloader");
        dir.mkdirs();
        // Tests later read this same object after the fragment edits, so the fragment and these
        // records share one store.
        records = new CompletedVideos(RuntimeEnvironment.getApplication());
        for (String name : new String[]{"a.mp4", "b.mp4"}) {
            // Try-with-resources closes each file before it is recorded. The size string is passed
            // in, not computed, and the list shows it as given.
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                out.write(new byte[2048]);
            }
            // b.mp4 is recorded second, and the first test expects it in row 0, so the list shows
            // the newest record first.
            records.addCompleteVideo(new File(dir, name).getPath(), "http://127.0.0.1/" + name, "http://127.0.0.1/page", "2.0 kB");
        }
        // setup() carries the activity through create, start and resume, so fragments can be
        // committed at once.
        host = Robolectric.buildActivity(Host.class).setup().get();
        fragment = DownloadCompleteFragment.newInstance("", "");
        // The listener is set before the fragment is added, so the count it reports while loading
        // reaches host.badge.
        fragment.setBadgeListener(host);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.custom, fragment).commitNow();
        // commitNow creates the view synchronously; idling then runs the work the fragment posted,
        // such as loading the list.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Passing a null convertView makes the adapter build a fresh row from its current data every
     * time, so clicks go to that data's listeners.
     */
    private View row(int position) {
        ListView list = fragment.getView().findViewById(R.id.downloadsList);
        View row = list.getAdapter().getView(position, null, list);
        return row;
    }

    /**
     * Idling after the click lets deletion work posted to the main looper finish before the
     * caller's assertions.
     */
    private void agree() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialog_agree).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsCompletedVideosNewestFirst() {
        assertEquals(2, fragment.adapter.getCount());
        assertEquals("b.mp4", ((TextView) row(0).findViewById(R.id.video_name)).getText().toString());
        assertEquals("2.0 kB", ((TextView) row(0).findViewById(R.id.video_size)).getText().toString());
        // The badge equals the number of records, 2.
        assertEquals(2, host.badge);
    }

    @Test
    public void playOpenRenameAndDelete() {
        // Playing shares the file through a FileProvider content uri with a read grant, which the
        // next three assertions check.
        row(0).findViewById(R.id.play_menu).performClick();
        Intent play = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("videodownload.player.free.fileprovider", play.getData().getAuthority());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        View row = row(0);
        // menu_bar opens a popup window; the shadow application returns the most recent one so its
        // items can be clicked.
        row.findViewById(R.id.menu_bar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_forward).performClick();
        assertEquals("http://127.0.0.1/page", host.opened.toString());

        row.findViewById(R.id.menu_bar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_rename).performClick();
        // Only "renamed" is typed, yet the file becomes renamed.mp4, so the extension is kept. The
        // record is updated in place and stays at index 0.
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.dialog_edit)).setText("renamed");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new File(dir, "renamed.mp4").exists());
        assertFalse(new File(dir, "b.mp4").exists());
        assertEquals(new File(dir, "renamed.mp4").getPath(), records.getAllCompleteVideo(host).get(0).getFileName());

        // The row is rebuilt here so the delete acts on the renamed entry rather than on the stale
        // row view.
        row(0).findViewById(R.id.menu_bar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.menu_delete).performClick();
        agree();
        assertFalse(new File(dir, "renamed.mp4").exists());
        // Deleting removes the file, its record and its adapter row, leaving only a.mp4.
        assertEquals(1, records.getAllCompleteVideo(host).size());
        assertEquals(1, fragment.adapter.getCount());
    }

    @Test
    public void editModeKeepsSelectionAndDeletesSelected() {
        View root = fragment.getView();
        // In edit mode a row click toggles its check instead of playing; row 1 is the older a.mp4.
        root.findViewById(R.id.iv_edit).performClick();
        row(1).performClick(); // selects a.mp4
        fragment.onRefresh(); // the list is reloaded: the selection stays
        assertTrue(fragment.adapter.getItem(1).isCheck());
        assertFalse(fragment.adapter.getItem(0).isCheck());

        // A separate adapter with an ad view gains one extra row, 2 becoming 3. selectAll then
        // marks only the two video rows.
        List<VideoEntity> withAd = new ArrayList<>(records.getAllCompleteVideo(host));
        CompletedVideosAdapter adapter = new CompletedVideosAdapter(host, new ArrayList<>(withAd), R.layout.item_downloadcomplete);
        adapter.setAdView(new AdView(host, 559, null));
        assertEquals(3, adapter.getCount());
        adapter.selectAll(true);
        assertEquals(2, adapter.getSelectedFileNames().size()); // not the ad row

        // Select-all, then iv_edit clicked a second time, asks to delete the selection; agreeing
        // removes both records and both files and shows the empty view.
        root.findViewById(R.id.iv_selectall).performClick();
        root.findViewById(R.id.iv_edit).performClick();
        agree();
        assertEquals(0, records.getAllCompleteVideo(host).size());
        assertEquals(0, dir.list().length);
        assertEquals(View.VISIBLE, root.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void mainActivityCountsAndClearsCompletedBadge() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Unregistering first keeps the receiver from being registered twice before it is
        // registered on main.
        NetworkReceiver.unregister(main);
        NetworkReceiver.register(main);
        // This record has no file behind it. The broadcast makes MainActivity count one new
        // completion in completeNumber and reload the completed tab to three rows.
        records.addCompleteVideo(new File(dir, "c.mp4").getPath(), "http://127.0.0.1/c", "http://127.0.0.1/page", "2.0 kB");
        NetworkReceiver.sendDownloadCompleteBroadcast(main, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, PrefsHelper.getIntPreference("completeNumber", -1));
        DownloadCompleteFragment completed = (DownloadCompleteFragment) main.getSupportFragmentManager()
                .findFragmentByTag(DownloadCompleteFragment.class.getName());
        assertEquals(3, completed.adapter.getCount());

        ((BottomNavigationView) main.findViewById(R.id.bnve)).setSelectedItemId(R.id.downloadsuccess);
        // Selecting the completed tab on the previous line reset the stored count to 0.
        assertEquals(0, PrefsHelper.getIntPreference("completeNumber", -1));
    }
}
