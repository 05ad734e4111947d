/*
 * Tests the book shelf: which files it lists and in what order, each book's lock state, row
 * clicks, the long-press and options menus, the no-book dialog and reloading on resume. setUp
 * launches the app and keeps its working folder. Each test writes fixture books there before
 * App.shelf builds the shelf, because a book written later shows only after a refresh or reload.
 */
package tw.com.ralvotra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.ralvotra.mebook.MebookInfo;

@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
    static final String ART = "TIM=00:01\nORG=hello\n";
    AnReader mApp;
    File mDir;

    @Before
    public void setUp() {
        mApp = App.launch();
        mDir = new File(AnReader.mPref.getWorkingPath());
    }

    static MebookInfo row(MebookStoreActivity shelf, int i) {
        // The adapter's item at position i, a MebookInfo.
        return (MebookInfo) ((ListView) shelf.findViewById(R.id.bookList)).getAdapter().getItem(i);
    }

    static int rows(MebookStoreActivity shelf) {
        return ((ListView) shelf.findViewById(R.id.bookList)).getAdapter().getCount();
    }

    @Test
    public void listsSupportedBooksSortedWithTheirStateAndOpensOnlyFreeOnes() throws Exception {
        String free = MebookInfo.SUPER_KEY;
        MebookFixture.planBook(new File(mDir, "e.mp3"), free, "E plan", ART);
        // An upper-case .MP3 name is still listed.
        MebookFixture.syBook(new File(mDir, "d.MP3"), free, "BK_X", "D basic", "BAUNI", ART);
        // The only book with a non-free content ID, so the only locked one.
        MebookFixture.syBook(new File(mDir, "c.mp3"), "1234567890", "BK_X", "C dvd", "DVDUN", ART);
        MebookFixture.syBook(new File(mDir, "b.mp3"), free, "BK_BASICU", "B jp", "FMFNT", ART);
        MebookFixture.imgBook(new File(mDir, "a.mp3"), free, "A img", ART, "P1", 8, MebookFixture.picture("jpg"));
        // A mebook in a .sy file and a plain MP3 with no book are both left out.
        MebookFixture.planBook(new File(mDir, "plan.sy"), free, "not mp3", ART);
        MebookFixture.write(new File(mDir, "music.mp3"), MebookFixture.MP3);

        MebookStoreActivity shelf = App.shelf(mApp);
        // C sorts last though its title would put it third, so a locked state ranks below open
        // ones.
        String[] titles = { "A img", "B jp", "D basic", "E plan", "C dvd" };
        assertEquals(titles.length, rows(shelf));
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], row(shelf, i).mTitle);
            // no profile: only the free key opens
            assertEquals(i < 4 ? MebookInfo.KEY_OPEN_ID : MebookInfo.KEY_LOCK_ID, row(shelf, i).getStateID());
        }

        ListView list = (ListView) shelf.findViewById(R.id.bookList);
        // Clicking the locked row starts nothing and shows the invalid-profile toast.
        shadowOf(list).performItemClick(4);
        assertNull(shadowOf(shelf).getNextStartedActivity());
        assertEquals(shelf.getString(R.string.profile_invalid), ShadowToast.getTextOfLatestToast());

        // A free row starts the reader, with the book's absolute path in book_path.
        shadowOf(list).performItemClick(0);
        Intent it = shadowOf(shelf).getNextStartedActivity();
        assertEquals(MeReaderActivity.class.getName(), it.getComponent().getClassName());
        assertEquals(new File(mDir, "a.mp3").getAbsolutePath(), it.getStringExtra("book_path"));
    }

    BookStoreContextMenuActivity longPress(MebookStoreActivity shelf, int index) {
        ListView list = (ListView) shelf.findViewById(R.id.bookList);
        // Calls the listener directly with no view, as a long press would.
        list.getOnItemLongClickListener().onItemLongClick(list, null, index, index);
        BookStoreContextMenuActivity menu = App.next(shelf, BookStoreContextMenuActivity.class);
        // Three items: open at 0, delete at 1 and cancel at 2, as the test below uses them.
        assertEquals(3, menu.getListAdapter().getCount());
        return menu;
    }

    void choose(MebookStoreActivity shelf, BookStoreContextMenuActivity menu, int item) {
        // Choosing an item finishes the menu, and its result goes back to the shelf, which acts on
        // it.
        shadowOf(menu.getListView()).performItemClick(item);
        assertTrue(menu.isFinishing());
        App.result(shelf, menu);
    }

    @Test
    public void contextMenuOpensDeletesOrCancels() {
        File a = new File(mDir, "a.mp3");
        MebookFixture.planBook(a, MebookInfo.SUPER_KEY, "A", ART);
        MebookFixture.planBook(new File(mDir, "b.mp3"), MebookInfo.SUPER_KEY, "B", ART);
        MebookStoreActivity shelf = App.shelf(mApp);

        // Cancel shows no dialog and keeps both rows.
        choose(shelf, longPress(shelf, 0), 2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(2, rows(shelf));

        choose(shelf, longPress(shelf, 0), 0);
        assertEquals(a.getAbsolutePath(), shadowOf(shelf).getNextStartedActivity().getStringExtra("book_path"));

        choose(shelf, longPress(shelf, 0), 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shelf.getString(R.string.delete_book_title), shadowOf(dialog).getTitle().toString());
        // No keeps the file; Yes deletes it, and the list drops its row.
        App.press(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.exists());
        App.press(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(a.exists());
        assertEquals(1, rows(shelf));
        assertEquals("B", row(shelf, 0).mTitle);
    }

    @Test
    public void optionsMenuOpensScreensAndRefreshes() {
        MebookFixture.planBook(new File(mDir, "a.mp3"), MebookInfo.SUPER_KEY, "A", ART);
        MebookStoreActivity shelf = App.shelf(mApp);
        // Each menu item starts the screen at the same index.
        int[] items = { R.id.mebook_store_menu_about, R.id.mebook_store_menu_register,
                R.id.mebook_store_menu_shopping };
        Class<?>[] screens = { AboutActivity.class, AuthorizationActivity.class,
                MebookStoreWebViewActivity.class };
        for (int i = 0; i < items.length; i++) {
            assertTrue(shadowOf(shelf).clickMenuItem(items[i]));
            assertEquals(screens[i].getName(),
                    shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        }
        // Written after the shelf loaded, so only the refresh item brings it into the list.
        MebookFixture.planBook(new File(mDir, "b.mp3"), MebookInfo.SUPER_KEY, "B", ART);
        assertTrue(shadowOf(shelf).clickMenuItem(R.id.mebook_store_menu_refresh));
        assertEquals(2, rows(shelf));
    }

    @Test
    public void noBookAsksForTheBookFolder() throws Exception {
        File books = new File(mDir, "books");
        books.mkdir();
        MebookStoreActivity shelf = App.shelf(mApp);
        // The book lies in books, not in the working folder itself, so the shelf finds none there
        // and asks.
        MebookFixture.planBook(new File(books, "a.mp3"), MebookInfo.SUPER_KEY, "A", ART);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(shelf.getString(R.string.mebook_store_no_book_title), shadowOf(dialog).getTitle().toString());
        App.press(dialog, DialogInterface.BUTTON_POSITIVE);
        FileBrowserActivity browser = App.next(shelf, FileBrowserActivity.class);
        assertEquals(FileBrowserActivity.DIR_MODE, browser.getIntent().getIntExtra("mode", -1));
        // The browser starts in DIR_MODE at the current working folder.
        assertEquals(mDir.getAbsolutePath(), browser.getIntent().getStringExtra("curPath"));

        ListView list = browser.getListView();
        // Position 1 must be books for the asserts below to hold. Entering it enables set-path,
        // which returns that folder.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        browser.findViewById(R.id.btnSetMebookPath).performClick();
        App.result(shelf, browser);
        // The shelf saves the returned folder as its working path and reloads, finding a.mp3.
        assertEquals(books.getAbsolutePath(), AnReader.mPref.getWorkingPath());
        assertEquals(1, rows(shelf));
    }

    @Test
    public void resumeReloadsOnNewProfileOrFolderChange() throws Exception {
        MebookFixture.planBook(new File(mDir, "a.mp3"), MebookInfo.SUPER_KEY, "A", ART);
        MebookStoreActivity shelf = App.shelf(mApp);
        MebookFixture.planBook(new File(mDir, "b.mp3"), MebookInfo.SUPER_KEY, "B", ART);
        // A set reload flag makes onResume reload the list and clear the flag.
        AnReader.mIsReloadProfile = true;
        shelf.onResume();
        assertFalse(AnReader.mIsReloadProfile);
        assertEquals(2, rows(shelf));

        MebookFixture.planBook(new File(mDir, "c.mp3"), MebookInfo.SUPER_KEY, "C", ART);
        // Calls onResume up to 50 times, 100 ms apart (5 s at most), until the folder change shows
        // as a third row.
        for (int i = 0; i < 50 && rows(shelf) < 3; i++) {
            Thread.sleep(100);
            shelf.onResume();
        }
        assertEquals(3, rows(shelf));
        // Another resume with no change keeps three rows.
        shelf.onResume();
        assertEquals(3, rows(shelf));
    }
}
