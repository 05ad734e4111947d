/*
 * Drives the app's store, download and authorization screens under Robolectric against a local
 * HTTP service. The service runs once per class as a separate java process on port 80, serving a
 * temporary folder with one book file and one empty file. Each test launches the app to the shelf
 * and opens the store or authorization activity from its menu; a download starts when the WebView
 * client is asked to override a link URL. To see a download while it runs, tests pause the service
 * process and resume it in a finally block, then poll with await, which also runs the main looper
 * so toasts and notifications appear.
 */
package tw.com.ralvotra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import tw.com.ralvotra.mebook.MebookInfo;

@RunWith(RobolectricTestRunner.class)
public class StoreServiceTest {
	/**
	 * Base of every clicked link; click appends a file name, so SITE + "Book.MP3" asks for the
	 * served file Book.MP3.
	 */
	static final String SITE = "http://www.bookservice.example/";
	/**
	 * Shared by all tests: started in startService, destroyed in stopService, and signalled by its
	 * pid to pause or resume.
	 */
	static Process service;
	AnReader app;

	/**
	 * Only a probe: it reports whether anything accepts a TCP connection on local port 80, and
	 * try-with-resources closes the socket at once.
	 */
	static boolean answers() {
		try (Socket s = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Polls up to 100 times at 100 ms, about ten seconds, and idles the main looper after each
	 * sleep so work posted to the UI thread runs; it stops early once the condition holds, and the
	 * final assert fails the test if it never did.
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(done.getAsBoolean());
	}

	/**
	 * The completion toast is the title followed by file_download_complete, so for the fixture
	 * this waits for "Store book" plus that text.
	 */
	void awaitToast(String title) throws InterruptedException {
		String done = title + app.getString(R.string.file_download_complete);
		await(() -> done.equals(ShadowToast.getTextOfLatestToast()));
	}

	@BeforeClass
	public static void startService() throws Exception {
		File served = Files.createTempDirectory("served").toFile();
		MebookFixture.planBook(new File(served, "Book.MP3"), MebookInfo.SUPER_KEY, "Store book", "TIM=00:01\nORG=a\n");
		Files.write(new File(served, "Empty.MP3").toPath(), new byte[0]);
		// Starts the service source with the java launcher and shares this process's console; the
		// script path is relative to the current working directory.
		service = new ProcessBuilder("java", "stubs/BookService.java", served.getPath()).inheritIO().start();
		// Waits up to 300 × 100 ms, about 30 s, for port 80 to accept; isAlive also fails the
		// setup if the process exited while something else answered on that port.
		for (int i = 0; i < 300 && !answers(); i++) Thread.sleep(100);
		assertTrue(service.isAlive() && answers());
	}

	@AfterClass
	public static void stopService() {
		service.destroy();
	}

	/** Pauses (STOP) or resumes (CONT) the stand-in, so a download waits for it. */
	static void signal(String sig) throws Exception {
		// Runs the system kill command and waits for it, so the service is paused or resumed
		// before the next step.
		new ProcessBuilder("kill", "-" + sig, "" + service.pid()).start().waitFor();
	}

	/**
	 * Also sets app, which awaitToast and bar read, so a test must call this first.
	 */
	MebookStoreActivity shelf() {
		app = App.launch();
		return App.shelf(app);
	}

	WebView store(MebookStoreActivity shelf) {
		assertTrue(shadowOf(shelf).clickMenuItem(R.id.mebook_store_menu_shopping));
		return App.next(shelf, MebookStoreWebViewActivity.class).findViewById(R.id.web_view);
	}

	static void click(WebView web, String file) {
		// The client must claim every store URL by returning true; list.html then shows as loaded,
		// while a book URL leaves the page as it was and starts a download.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SITE + file));
	}

	ShadowNotificationManager bar() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	DownloadStateActivity downloadState() {
		// Builds the activity from the intent saved in the first notification's content
		// PendingIntent, as tapping it would; this needs a download notification to be showing.
		return Robolectric.buildActivity(DownloadStateActivity.class,
				shadowOf(bar().getAllNotifications().get(0).contentIntent).getSavedIntent()).setup().get();
	}

	@Test
	public void webStoreDownloadsAMebookToTheShelf() throws Exception {
		MebookStoreActivity shelf = shelf();
		WebView web = store(shelf);
		assertEquals(shelf.getString(R.string.about_mebook_url), shadowOf(web).getLastLoadedUrl());
		click(web, "list.html");
		assertEquals(SITE + "list.html", shadowOf(web).getLastLoadedUrl());

		// A paused service keeps the download open, so its notification and file name can be
		// checked before it ends.
		signal("STOP");
		try {
			click(web, "Book.MP3");
			assertEquals(SITE + "list.html", shadowOf(web).getLastLoadedUrl());
			assertEquals(shelf.getString(R.string.file_download), ShadowToast.getTextOfLatestToast());
			// mDL's file name is set once a download has begun and is null again after one is
			// cancelled.
			await(() -> AnReader.mDL.getFileName() != null);
			DownloadStateActivity state = downloadState();
			assertEquals("Book.MP3", LaunchTest.text(state, R.id.dlFileName));
		} finally {
			signal("CONT");
		}
		// After resuming, the download finishes: its notification is gone, the file is in the
		// working path and the reload flag is set.
		awaitToast("Store book");
		assertEquals(0, bar().size());
		assertTrue(new File(AnReader.mPref.getWorkingPath(), "Book.MP3").isFile());
		assertTrue(AnReader.mIsReloadProfile);
		// Calling onResume directly makes the shelf reload, so the new book is first in the list.
		shelf.onResume();
		ListView list = shelf.findViewById(R.id.bookList);
		assertEquals("Store book", ((MebookInfo) list.getItemAtPosition(0)).mTitle);

		click(web, "Empty.MP3"); // an empty answer is not saved, and the next URL still downloads
		click(web, "Book.MP3");
		awaitToast("Store book");
		assertFalse(new File(AnReader.mPref.getWorkingPath(), "Empty.MP3").exists());
	}

	@Test
	public void cancelStopsTheDownload() throws Exception {
		WebView web = store(shelf());
		signal("STOP");
		try {
			click(web, "Book.MP3");
			await(() -> AnReader.mDL.getFileName() != null);
			// Cancel removes the notification at once, while the service is still paused.
			downloadState().findViewById(R.id.btnCancel).performClick();
			assertEquals(0, bar().size());
		} finally {
			signal("CONT");
		}
		await(() -> AnReader.mDL.getFileName() == null);
	}

	@Test
	public void authorizationNeedsBothFieldsAndShowsTheServiceRefusal() throws Exception {
		MebookStoreActivity shelf = shelf();
		// Each button is tried on a fresh AuthorizationActivity opened from the register menu
		// item.
		for (int button : new int[] { R.id.btnGetActiveCode, R.id.btnGetProfile }) {
			assertTrue(shadowOf(shelf).clickMenuItem(R.id.mebook_store_menu_register));
			AuthorizationActivity auth = App.next(shelf, AuthorizationActivity.class);
			TextView user = auth.findViewById(R.id.username_edit), pwd = auth.findViewById(R.id.password_edit);
			// Only the first pass checks that a user name without a password shows an error
			// dialog.
			if (button == R.id.btnGetActiveCode) {
				user.setText("x");
				auth.findViewById(button).performClick();
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog(); // a progress dialog would be the latest
				assertEquals(auth.getString(R.string.auth_err_title), shadowOf(dialog).getTitle().toString());
				assertEquals(auth.getString(R.string.auth_err_message), shadowOf(dialog).getMessage().toString());
			}

			user.setText("user");
			pwd.setText("password");
			// With both fields filled, the service's refusal (Err=99) shows as the auth_err_id_pwd
			// text once the result view is filled.
			auth.findViewById(button).performClick();
			TextView result = auth.findViewById(R.id.auth_result);
			await(() -> result.length() > 0);
			assertEquals(auth.getString(R.string.auth_err_id_pwd), result.getText().toString());
		}
	}
}
