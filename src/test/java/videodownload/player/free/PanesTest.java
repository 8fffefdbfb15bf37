/*
 * Opens the bookmark and history panes through the browser fragment's right menu, waits until
 * their lists are filled, and checks the rows shown. It also checks that tapping a row loads that
 * row's page in the current browser window. Each test first clears the service's static list, so
 * the rows come only from the seed or from what the test adds. openPane keeps the browser fragment
 * in a field, so a test can then read its labels and currentIndex.
 */
package videodownload.player.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import videodownload.player.free.activity.MainActivity;
import videodownload.player.free.database.BookmarkService;
import videodownload.player.free.fragment.BookmarkFragment;
import videodownload.player.free.fragment.BrowserFragment;
import videodownload.player.free.fragment.HistoricalRecordFragment;
import videodownload.player.free.database.HistoryService;
import videodownload.player.free.entity.History;

/** The bookmark and history panes opened from the right menu of the running app. */
@RunWith(RobolectricTestRunner.class)
public class PanesTest {

    /**
     * Set by openPane; the tests read its window labels after a row is tapped.
     */
    private BrowserFragment browser;

    /** Starts the app and opens right-menu item 4 (history) or 5 (bookmarks); returns the pane's list. */
    private RecyclerView openPane(int menuItem, Class<?> pane) throws Exception {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        browser = (BrowserFragment) m.getSupportFragmentManager().findFragmentByTag(BrowserFragment.class.getName());
        browser.onRightMenuItemSelected(menuItem);
        RecyclerView list = null;
        // Up to 100 rounds of 20 ms, about two seconds. The pane is a child fragment of the
        // browser, so its list is searched for on each round until it exists and has an adapter.
        for (int i = 0; i < 100 && (list == null || list.getAdapter() == null); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : browser.getChildFragmentManager().getFragments()) {
                // Both panes use the same list id, so one lookup serves either pane class.
                if (pane.isInstance(f) && f.getView() != null) list = f.getView().findViewById(R.id.history_listview);
            }
        }
        // A RecyclerView has no child rows until it is laid out, and getChildAt in the tests needs
        // them. With no mode bits set, 1000 is an UNSPECIFIED measure spec of size 1000.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        return list;
    }

    @Test
    public void bookmarkPaneListsSeededBookmarksAndRowOpensPage() throws Exception {
        // Clearing the static list makes the pane reload it, rather than reuse rows held from an
        // earlier test.
        BookmarkService.bookmarks = null;
        RecyclerView list = openPane(5, BookmarkFragment.class);
        assertEquals(6, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the row opened its page in the current window, whose label shows the URL until the title comes
        assertEquals("https://m.facebook.com", browser.labels.get(browser.currentIndex - 1).getTitle());
    }

    @Test
    public void historyPaneShowsNewestFirstAndRowOpensPage() throws Exception {
        HistoryService.historyList = null;
        // blockingFirst waits for each insert to finish, so B is always stored after A.
        HistoryService.addHistory(RuntimeEnvironment.getApplication(), new History(-1, "", "A", "https://a.example/")).blockingFirst();
        HistoryService.addHistory(RuntimeEnvironment.getApplication(), new History(-1, "", "B", "https://b.example/")).blockingFirst();
        RecyclerView list = openPane(4, HistoricalRecordFragment.class);
        TextView first = list.getChildAt(0).findViewById(R.id.webDomain);
        // B was added last, so it is shown in the first row.
        assertEquals("https://b.example/", first.getText().toString());
        list.getChildAt(0).performClick(); // HistoryActionListener.onHistoryClick in MainActivity
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://b.example/", browser.labels.get(browser.currentIndex - 1).getTitle());
    }
}
