/*
 * Tests the launch flow and About's profile pick. Launch starts the shelf and then About, and
 * AnReader finishes once the shelf's result comes back. About stores a profile path only when the
 * browser returns a profile file.
 */
package tw.com.ralvotra;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.ralvotra.mebook.Util;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void launchOpensShelfAndAboutAndEndsWithTheShelf() {
		AnReader app = App.launch();
		AboutActivity about = App.next(app, AboutActivity.class);
		// About shows the machine ID built from the shadowed IMEI and, with no activation, the
		// failed state.
		assertEquals(Util.generateMachineID(App.IMEI), text(about, R.id.deviceID));
		assertEquals(about.getString(R.string.auth_state_fail), text(about, R.id.activeCode));
		MebookStoreActivity shelf = App.next(app, MebookStoreActivity.class);
		assertFalse(app.isFinishing());
		shelf.finish();
		// Handing the shelf's result back is what finishes AnReader.
		App.result(app, shelf);
		assertTrue(app.isFinishing());
	}

	@Test
	public void aboutSavesTheProfilePickedInTheBrowser() throws Exception {
		AboutActivity about = App.next(App.launch(), AboutActivity.class);
		File pro = new File(AnReader.getExternalStoreageName(), "p/my.pro");
		pro.getParentFile().mkdirs();
		pro.createNewFile();

		// back without a pick hands back the start folder, which is no profile
		about.findViewById(R.id.profile).performClick();
		FileBrowserActivity browser = App.next(about, FileBrowserActivity.class);
		// The profile button opens the browser in PRO_FILE_MODE.
		assertEquals(FileBrowserActivity.PRO_FILE_MODE, browser.getIntent().getIntExtra("mode", -1));
		FileBrowserTest.back(browser);
		App.result(about, browser);
		assertEquals(about.getString(R.string.profile_not_found), text(about, R.id.profile));

		// Cleared so the last assertion shows that the pick itself sets the flag.
		AnReader.mIsReloadProfile = false;
		about.findViewById(R.id.profile).performClick();
		browser = App.next(about, FileBrowserActivity.class);
		// Clicking the file finishes the browser with the file as its result, so no back press is
		// needed.
		FileBrowserTest.walk(browser, pro);
		App.result(about, browser);
		assertEquals(pro.getAbsolutePath(), AnReader.mPref.getProfilePath());
		assertEquals(pro.getAbsolutePath(), text(about, R.id.profile));
		assertTrue(AnReader.mIsReloadProfile);
	}
}
