/*
 * Exercises the settings screen, the folder picker and the help pages by clicking their views,
 * then reads back the preferences, files, locale, cookies and toasts they change. Dialog answers
 * go through confirm, or through the shadow of the latest dialog. FileDirActivity scans folders
 * off the main thread and reports back through handler messages, and waitScan waits for both. In
 * the folder test, the picker is built from the intent the settings screen started, and its result
 * is handed back with receiveResult, matching a real round trip through startActivityForResult.
 */
package videodownload.player.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import videodownload.player.free.activity.FileDirActivity;
import videodownload.player.free.activity.HelpActivity;
import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.activity.SeetingActivity;
import videodownload.player.free.database.HistoryService;
import videodownload.player.free.download.storage.FileHelper;
import videodownload.player.free.entity.FileEntity;
import videodownload.player.free.entity.History;
import videodownload.player.free.util.AppUtil;
import videodownload.player.free.util.LanguagePrefs;
import videodownload.player.free.util.PrefsHelper;
import videodownload.player.free.view.BottomNavigationViewEx;
import videodownload.player.free.view.SwitchButton;

/** The settings screen, the folder picker and the help pages, run as the user would. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private SeetingActivity settings() {
        // The extra 2 is stored as the lastselectindex preference, which the language test checks.
        return Robolectric.buildActivity(SeetingActivity.class, new Intent(RuntimeEnvironment.getApplication(), SeetingActivity.class)
                .putExtra("lastselectindex", 2)).setup().get();
    }

    private static void idle() {
        // idle runs every task that is due now, without moving the paused looper's clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void confirm(boolean agree) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Answers the most recently shown dialog; true clicks agree and false clicks disagree.
        d.findViewById(agree ? R.id.dialog_agree : R.id.dialog_disagree).performClick();
        idle();
    }

    /** Waits for FileDirActivity's background scan and its handler messages. */
    private static void waitScan(FileDirActivity a, String dir) throws InterruptedException {
        // The picker shows its path with each slash turned into " > ". For example,
        // "/sdcard/Movies" is shown as " > sdcard > Movies".
        TextView current = a.findViewById(R.id.current_dir);
        ListView list = a.findViewById(R.id.listView1);
        // Returns as soon as the list has an adapter and the path label matches dir. After 100
        // rounds of 20 ms it returns anyway.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            idle();
            if (list.getAdapter() != null && current.getText().toString().equals(dir.replace("/", " > "))) return;
        }
    }

    @Test
    public void downloadFolderIsPickedByBrowsing() throws Exception {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        // mkdirs creates both levels under the shadow's external storage, so Movies holds exactly
        // one folder.
        new File(root, "Movies/Clips").mkdirs();
        SeetingActivity s = settings();
        s.findViewById(R.id.download_dir_layout).performClick();
        Intent sent = shadowOf(s).getNextStartedActivity();
        // The start folder is set on the very intent the settings screen sent, before the picker
        // is built from it.
        sent.putExtra("filedir", root + "/Movies");
        ActivityController<FileDirActivity> c = Robolectric.buildActivity(FileDirActivity.class, sent).setup();
        FileDirActivity f = c.get();
        waitScan(f, root + "/Movies");
        ListView list = f.findViewById(R.id.listView1);
        // Movies holds only Clips, so the list has one row.
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0); // open "Clips"
        waitScan(f, root + "/Movies/Clips");
        f.findViewById(R.id.back_to_parent).performClick();
        waitScan(f, root + "/Movies");
        f.findViewById(R.id.back_to_parent).performClick();
        waitScan(f, root);
        // The first two clicks climbed from Clips to Movies and then to the root; this third one
        // stays put.
        f.findViewById(R.id.back_to_parent).performClick(); // not above the root
        assertEquals(s.getString(R.string.filedir_end), ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 0, 0); // back into "Movies"
        waitScan(f, root + "/Movies");
        f.findViewById(R.id.ensure).performClick();
        // The ensure button sets a result and finishes the picker.
        assertTrue(f.isFinishing());
        // receiveResult delivers the picker's result intent to the settings activity, matched to
        // the request that sent the intent.
        shadowOf(s).receiveResult(sent, Activity.RESULT_OK, shadowOf(f).getResultIntent());
        // The chosen folder becomes the download save path and is also shown on the settings row.
        assertEquals(root + "/Movies", FileHelper.getSavePath());
        assertEquals(root + "/Movies", ((TextView) s.findViewById(R.id.download_path)).getText().toString());
    }

    @Test
    public void folderPickerListsTheFolderOpenedLast() throws Exception {
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        new File(root, "Movies/Clips").mkdirs();
        // The file gives the Clips listing a row, a.mp4, that the Movies listing does not have.
        new File(root, "Movies/Clips/a.mp4").createNewFile();
        FileDirActivity f = Robolectric.buildActivity(FileDirActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                FileDirActivity.class).putExtra("filedir", root + "/Movies")).setup().get();
        waitScan(f, root + "/Movies");
        ListView list = f.findViewById(R.id.listView1);
        list.performItemClick(null, 0, 0); // opens "Clips"
        // Two scans are now running, one for Clips and one for Movies, and neither has posted its
        // rows yet.
        f.findViewById(R.id.back_to_parent).performClick(); // and goes back before "Clips" is listed
        Thread.sleep(500); // both scans have run; their rows wait for the main thread
        // the list view was told of the emptied rows, so a layout now finds the count it knows
        assertEquals(list.getAdapter().getCount(), list.getCount());
        idle();
        // After the queued messages run, the list shows Movies, the folder opened last: one row,
        // Clips, not a.mp4.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Clips", ((FileEntity) list.getAdapter().getItem(0)).getFileName());
    }

    @Test
    public void clearCacheHistoryCookiesAfterConfirm() throws Exception {
        SeetingActivity s = settings();
        File cached = new File(s.getCacheDir(), "page.bin");
        cached.createNewFile();
        HistoryService.addHistory(s, new History(-1, "", "A", "https://a.example/")).blockingFirst();
        s.findViewById(R.id.clear_cache).performClick();
        // Answering disagree leaves the cache file in place.
        confirm(false);
        assertTrue(cached.exists());
        s.findViewById(R.id.clear_cache).performClick();
        confirm(true);
        assertFalse(cached.exists());
        s.findViewById(R.id.clear_history).performClick();
        confirm(true);
        // Confirming the history clear empties the service's static list.
        assertTrue(HistoryService.historyList.isEmpty());
        android.webkit.CookieManager.getInstance().setCookie("https://a.example/", "k=v");
        s.findViewById(R.id.clear_cookies).performClick();
        confirm(true);
        // After the clear the cookie manager returns null for the URL whose cookie was set just
        // above.
        assertNull(android.webkit.CookieManager.getInstance().getCookie("https://a.example/"));
        assertEquals(s.getString(R.string.sp_clear_cookie_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void languageChoiceSetsLocaleAndTranslatesMainScreen() {
        SeetingActivity s = settings();
        // The extra given in settings() was stored as this preference.
        assertEquals(2, PrefsHelper.getIntPreference("lastselectindex", 0));
        s.findViewById(R.id.lang_choose).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(d.getListView()).performItemClick(4); // Português (Brasil)
        idle();
        // The language is stored in resource-qualifier form, and the locale set from it is pt with
        // country BR.
        assertEquals("pt-rBR", LanguagePrefs.getLanguage(s));
        assertEquals(4, PrefsHelper.getIntPreference("selectlanguage", 0));
        assertEquals(new Locale("pt", "BR"), s.getResources().getConfiguration().locale);
        // The application is flagged as having changed language.
        assertTrue(MyApp.getInstance().isLanguageChange());
        // A MainActivity built afterwards takes its tab titles from the new locale.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationViewEx tabs = main.findViewById(R.id.bnve);
        assertEquals("Navegador", tabs.getMenu().findItem(R.id.window).getTitle().toString());
    }

    @Test
    public void searchEngineChoiceAndCustomEngine() {
        SeetingActivity s = settings();
        s.findViewById(R.id.search_engine).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picking an engine from the list stores it at once.
        shadowOf(d.getListView()).performItemClick(1); // Bing
        idle();
        // formatUrl turns plain text into a search URL on the chosen engine.
        assertTrue(AppUtil.formatUrl(s, "funny cats").startsWith("https://www.bing.com/search?q=funny"));
        s.findViewById(R.id.search_engine).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        android.support.v7.app.AlertDialog custom = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.dialog_edit)).setText("duckduckgo.com");
        custom.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The custom choice is stored under search_engine as the value checked here.
        assertEquals("7", PreferenceManager.getDefaultSharedPreferences(s).getString("search_engine", ""));
        assertEquals("https://duckduckgo.com/search?q=cats", AppUtil.formatUrl(s, "cats"));
    }

    @Test
    public void wifiOnlySwitchIsStored() {
        SeetingActivity s = settings();
        // Clicking the whole row flips the switch and stores the new value.
        s.findViewById(R.id.wifi_mode).performClick();
        assertTrue(((SwitchButton) s.findViewById(R.id.wifi_switch)).isChecked());
        assertTrue(PrefsHelper.getBooleanPreference("onlywifi", false));
        ((SwitchButton) s.findViewById(R.id.wifi_switch)).setChecked(false);
        assertFalse(PrefsHelper.getBooleanPreference("onlywifi", true));
    }

    @Test
    public void helpPagesNextPreviousClose() {
        HelpActivity h = Robolectric.buildActivity(HelpActivity.class).setup().get();
        android.support.v4.view.ViewPager pager = h.findViewById(R.id.my_viewpager);
        // Three NEXT clicks from page 0 reach page 3, the last page.
        for (int i = 0; i < 3; i++) {
            currentPage(h, pager).findViewById(R.id.next).performClick();
            idle();
        }
        assertEquals(3, pager.getCurrentItem());
        currentPage(h, pager).findViewById(R.id.previous_layout).performClick();
        idle();
        assertEquals(2, pager.getCurrentItem());
        // Jumps back to the last page without animation.
        pager.setCurrentItem(3, false);
        idle();
        currentPage(h, pager).findViewById(R.id.next).performClick(); // the last next closes
        assertTrue(h.isFinishing());
        // A fresh activity opens on page 0, where close finishes it.
        HelpActivity h2 = Robolectric.buildActivity(HelpActivity.class).setup().get();
        currentPage(h2, h2.findViewById(R.id.my_viewpager)).findViewById(R.id.close).performClick();
        assertTrue(h2.isFinishing());
    }

    private static android.view.View currentPage(HelpActivity h, android.support.v4.view.ViewPager pager) {
        // Gets the fragment for the pager's current index from its adapter and returns that
        // fragment's root view.
        return ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
    }
}
