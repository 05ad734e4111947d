/*
 * Tests FileBrowserActivity in its folder and file modes by driving its list. rows reads the shown
 * names, click taps a row by name, walk clicks down a path from the root, and back presses the
 * back key and returns the curPath handed back. The folder test reaches the browser through the
 * shelf's no-book dialog. The file tests reach it from About's profile button and reuse that
 * intent for MEBOOK_FILE_MODE.
 */
package tw.com.ralvotra;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.com.ralvotra.mebook.MebookInfo;
import tw.com.ralvotra.utility.IconifiedText;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

	static List<String> rows(FileBrowserActivity b) {
		List<String> names = new ArrayList<>();
		ListView l = b.getListView();
		for (int i = 0; i < l.getCount(); i++) {
			// The names are sorted, so the assertions do not depend on the adapter's order.
			names.add(((IconifiedText) l.getItemAtPosition(i)).getText());
		}
		Collections.sort(names);
		return names;
	}

	static void click(FileBrowserActivity b, String name) {
		ListView l = b.getListView();
		for (int i = 0; i < l.getCount(); i++) {
			if (((IconifiedText) l.getItemAtPosition(i)).getText().equals(name)) {
				// Goes through performItemClick with a real row view, so the activity's item-click
				// listener runs as it would on a tap.
				l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
				return;
			}
		}
		// Lists the shown rows, so a missing name explains itself.
		fail(name + " not in " + rows(b));
	}

	/** Clicks each name of the path, from "/", where About's browser starts (no SD card). */
	static void walk(FileBrowserActivity b, File path) {
		// substring(1) drops the leading slash so that split gives no empty first name; for /a/b
		// the clicks are a, then b.
		for (String name : path.getAbsolutePath().substring(1).split("/")) click(b, name);
	}

	static String back(FileBrowserActivity b) {
		// Only a down event is sent; the next line requires the browser to finish on it and leave
		// curPath in its result.
		b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
		return shadowOf(b).getResultIntent().getStringExtra("curPath");
	}

	static FileBrowserActivity noBookBrowser(MebookStoreActivity shelf) {
		// Accepts the no-book dialog the shelf showed, which starts the browser in folder mode.
		App.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		return App.next(shelf, FileBrowserActivity.class);
	}

	@Test
	public void dirModeListsVisibleFoldersAndReturnsOneWithAMebook() throws Exception {
		AnReader app = App.launch();
		File root = new File(AnReader.mPref.getWorkingPath());
		File books = new File(root, "books");
		// .hidden checks that dot folders are left out of folder mode.
		for (String dir : new String[] { "books", "empty", ".hidden" }) new File(root, dir).mkdir();
		MebookFixture.planBook(new File(books, "a.mp3"), MebookInfo.SUPER_KEY, "A", "TIM=00:01\nORG=a\n");
		// A bare MP3 frame and an x.pro file are files, which folder mode must not list.
		MebookFixture.write(new File(root, "song.mp3"), MebookFixture.MP3);
		new File(root, "x.pro").createNewFile();
		MebookStoreActivity shelf = App.shelf(app);

		FileBrowserActivity browser = noBookBrowser(shelf);
		String up = browser.getString(R.string.up_one_level);
		View setPath = browser.findViewById(R.id.btnSetMebookPath);
		assertEquals(asList(up, "books", "empty"), rows(browser));
		// The set-path button stays off until a folder holding a mebook is entered.
		assertFalse(setPath.isEnabled());
		click(browser, "books");
		assertEquals(asList(up), rows(browser));
		// books holds a mebook, so the button turns on; going up turns it off again.
		assertTrue(setPath.isEnabled());
		click(browser, up);
		assertEquals(asList(up, "books", "empty"), rows(browser));
		assertFalse(setPath.isEnabled());
		click(browser, "empty");
		assertEquals(root.getAbsolutePath(), back(browser)); // no mebook here: the start folder
		// The shelf gets the first browser's result before the second round opens a new browser
		// from its dialog.
		App.result(shelf, browser);

		browser = noBookBrowser(shelf);
		click(browser, "books");
		assertEquals(books.getAbsolutePath(), back(browser));
	}

	@Test
	public void fileModesListProfilesWithVisibleOrHiddenFolders() throws Exception {
		AboutActivity about = App.next(App.launch(), AboutActivity.class);
		File dir = new File(AnReader.getExternalStoreageName(), "t");
		for (String d : new String[] { "sub", ".h" }) new File(dir, d).mkdirs();
		// Upper-case B.PRO and lower-case a.pro are both listed and c.txt is not, so the profile
		// extension matches in any case.
		for (String f : new String[] { "a.pro", "B.PRO", "c.txt", "sub/in.pro" }) new File(dir, f).createNewFile();
		about.findViewById(R.id.profile).performClick();
		// Peeked, not popped, so App.next can still take it and the test can reuse it below.
		Intent it = shadowOf(about).peekNextStartedActivity();
		FileBrowserActivity browser = App.next(about, FileBrowserActivity.class);
		walk(browser, dir);
		String up = browser.getString(R.string.up_one_level);
		// In this mode the hidden .h folder is left out and sub is listed.
		assertEquals(asList(up, "B.PRO", "a.pro", "sub"), rows(browser));
		click(browser, "sub");
		assertEquals(asList(up, "in.pro"), rows(browser));

		// no screen starts MEBOOK_FILE_MODE: About's intent in that mode
		it.putExtra("mode", FileBrowserActivity.MEBOOK_FILE_MODE).putExtra("curPath", dir.getPath());
		browser = Robolectric.buildActivity(FileBrowserActivity.class, it).setup().get();
		// In this mode .h is listed and sub is not.
		assertEquals(asList(up, ".h", "B.PRO", "a.pro"), rows(browser));
	}
}
