/*
 * Robolectric tests of BookmarkService and HistoryService against the app's browser SQLite
 * database. They check both the services' in-memory lists and the rows the database actually
 * holds. setUp forces Rx io work onto the calling thread and clears the static singletons and
 * caches, so each test begins as a new process would. rows() counts table rows through the shared
 * DatabaseManager connection.
 */
package videodownload.player.free;

import static org.junit.Assert.*;

import android.app.Application;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import videodownload.player.free.database.BookmarkService;
import videodownload.player.free.database.BrowserDbHelper;
import videodownload.player.free.database.DatabaseManager;
import videodownload.player.free.database.HistoryService;
import videodownload.player.free.entity.Bookmark;
import videodownload.player.free.entity.History;

/** Bookmarks and history against the app's own "browser" SQLite database. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookmarkHistoryTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // database work runs on the test thread, so each call has emitted when it returns
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        // a fresh process: every cache and the shared connection start empty
        reset(BrowserDbHelper.class, "instance");
        reset(DatabaseManager.class, "instance");
        reset(HistoryService.class, "pendingHistory");
        BookmarkService.bookmarks = null;
        HistoryService.historyList = null;
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private static void reset(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // Passing null as the instance writes the static field itself, so this helper only works
        // for static fields.
        f.set(null, null);
    }

    private long rows(String table, String where, String... args) {
        // Uses the same DatabaseManager connection the services use, so the counts reflect their
        // writes. where and args may be null to count the whole table.
        SQLiteDatabase db = DatabaseManager.getInstance().getDatabase(app, "browser");
        return DatabaseUtils.queryNumEntries(db, table, where, args);
    }

    @Test
    public void bookmarkAddListRenameDelete() {
        // added before any load: no exception, and the six seeded bookmarks stay listed
        assertFalse(BookmarkService.containsLink("https://example.org/"));
        Bookmark b = new Bookmark(-1, 0, "Example", "https://example.org/");
        // Six bookmarks are already seeded in the new database. Adding one emits an empty string
        // and makes 7 rows, with Facebook listed first.
        assertEquals("", BookmarkService.addBookmark(app, b).blockingFirst());
        assertTrue(BookmarkService.containsLink("https://example.org/"));
        List<Bookmark> list = BookmarkService.loadBookmarks(app).blockingFirst();
        assertEquals(7, list.size());
        assertEquals("Facebook", list.get(0).getName());
        assertEquals(7, rows("bookmark", null));

        b.setName("Renamed");
        // updateBookmark finds the row by its old name, Example, and writes the new one.
        // subscribe() is enough here because the trampoline finishes the work before it returns.
        BookmarkService.updateBookmark(app, "Example", b).subscribe();
        assertEquals(1, rows("bookmark", "name=?", "Renamed"));

        BookmarkService.removeBookmark(app, b).blockingFirst();
        // Removal updates the static cached list as well as deleting the row, so the list drops
        // back to 6.
        assertEquals(6, BookmarkService.bookmarks.size());
        assertEquals(0, rows("bookmark", "link=?", "https://example.org/"));
    }

    @Test
    public void renamingOneOfTwoSameNamedBookmarksReportsAndLeavesTheOther() {
        Bookmark a = new Bookmark(-1, 0, "Clip", "https://a.example/");
        BookmarkService.addBookmark(app, a).blockingFirst();
        BookmarkService.addBookmark(app, new Bookmark(-1, 0, "Clip", "https://b.example/")).blockingFirst();
        a.setName("Renamed");
        // Two bookmarks share the name Clip. Renaming by the old name must change only the row
        // whose link matches a, and still emit an empty string.
        BookmarkService.updateBookmark(app, "Clip", a).test().assertValue("");
        assertEquals(1, rows("bookmark", "name=? and link=?", "Renamed", "https://a.example/"));
        assertEquals(1, rows("bookmark", "name=? and link=?", "Clip", "https://b.example/"));
    }

    @Test
    public void historyRecordedNewestFirstRenamedFlushedDeleted() throws Exception {
        List<History> list = HistoryService.loadHistory(app).blockingFirst();
        assertTrue(list.isEmpty());
        HistoryService.addHistory(app, new History(-1, "", "A", "https://a.example/")).blockingFirst();
        HistoryService.addHistory(app, new History(-1, "", null, "https://b.example/")).blockingFirst();
        // The list loaded before the adds is the live cache. Each add goes to index 0, so the
        // later b entry comes first, yet no row exists until a flush.
        assertEquals("https://b.example/", list.get(0).getUrl());
        assertEquals(0, rows("history", null)); // batched: not written yet

        // the title arrives late, while the entry is still pending
        HistoryService.updateHistoryName("https://b.example/", "B", app).subscribe();
        // While b is still pending, the first update renames it in memory. Repeating the same
        // title returns null rather than an Observable, so callers must check for null before
        // subscribing.
        assertNull(HistoryService.updateHistoryName("https://b.example/", "B", app));
        HistoryService.flushPending(app); // on exit
        assertEquals(1, rows("history", "name=?", "B"));

        // next process: read back newest first, delete both, nothing left
        HistoryService.historyList = null;
        list = HistoryService.loadHistory(app).blockingFirst();
        assertEquals("B", list.get(0).getName());
        assertEquals("A", list.get(1).getName());
        HistoryService.removeHistory(app, list.get(0)).blockingFirst();
        // Removing index 0 twice deletes both entries, because each removal also takes its entry
        // out of the live list.
        HistoryService.removeHistory(app, list.get(0)).blockingFirst();
        assertTrue(list.isEmpty());
        assertEquals(0, rows("history", null));
    }

    @Test
    public void storedHistoryRenamedThenDeletedLeavesNoRow() {
        List<History> list = HistoryService.loadHistory(app).blockingFirst();
        HistoryService.addHistory(app, new History(-1, "", "A", "https://a.example/")).blockingFirst();
        HistoryService.flushPending(app);
        // Once flushed, the entry is a stored row, so the rename goes to the database and emits an
        // empty string. The removal then leaves no row behind.
        HistoryService.updateHistoryName("https://a.example/", "A2", app).test().assertValue("");
        assertEquals(1, rows("history", "name=?", "A2"));
        HistoryService.removeHistory(app, list.get(0)).blockingFirst();
        assertEquals(0, rows("history", null));
    }
}
