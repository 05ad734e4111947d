/*
 * Runs the app as a small command. It fills AnReader's working folder either with the .mp3 files
 * of the books property or with one book of each kind from MebookFixture. It then opens the shelf
 * and prints one tab-separated line for each row.
 */
package tw.com.ralvotra;

import static java.nio.file.StandardCopyOption.REPLACE_EXISTING;

import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.ralvotra.mebook.MebookInfo;

/**
 * The run command (left out of `mvn test`): mvn -q test -Dtest=RunAnReader [-Dbooks=DIR]. Starts AnReader,
 * puts the books of DIR (else the README's examples) in its book folder, opens the shelf and prints
 * each row: title, file name, licence state (4 open, 5 locked).
 */
@RunWith(RobolectricTestRunner.class)
public class RunAnReader {

	/**
	 * Two timed sentences ending at 3 s, with CRLF line ends.
	 */
	static final String ART = "TIM=00:01\r\nORG=Hello\r\nTRL=Hi\r\nEOS=00:03.0\r\n";

	@Test
	public void run() throws Exception {
		AnReader app = App.launch();
		File dir = new File(AnReader.mPref.getWorkingPath());
		String books = System.getProperty("books");
		if (books != null) {
			for (File f : new File(books).listFiles()) {
				// Only .mp3 names, in any case, are copied; a file of the same name is replaced.
				if (f.getName().toLowerCase().endsWith(".mp3")) {
					Files.copy(f.toPath(), new File(dir, f.getName()).toPath(), REPLACE_EXISTING);
				}
			}
		} else {
			// Only this book uses the free key. The others have their own content IDs and show as
			// locked unless a profile lists them.
			MebookFixture.planBook(new File(dir, "lyrics.mp3"), MebookInfo.SUPER_KEY, "Lyrics book", ART);
			MebookFixture.syBook(new File(dir, "bauni.mp3"), "C000000002", "BK_EN", "Unicode book", "BAUNI", ART);
			MebookFixture.syBook(new File(dir, "dvdun.mp3"), "C000000003", "BK_DVD2ME", "DVD book", "DVDUN", ART);
			MebookFixture.syBook(new File(dir, "fmfnt.mp3"), "C000000004", MebookInfo.JP_BASIC, "Basic book", "FMFNT", ART);
			// The picture id is appended to the article so that a sentence shows the picture.
			MebookFixture.imgBook(new File(dir, "image.mp3"), "C000000005", "Image book", ART + "PIC=P1\r\n", "P1",
					8, MebookFixture.picture("jpg"));
		}
		MebookStoreActivity shelf = App.shelf(app);
		ListView list = shelf.findViewById(R.id.bookList);
		for (int i = 0; i < list.getCount(); i++) {
			MebookInfo info = (MebookInfo) list.getItemAtPosition(i);
			System.out.println(info.mTitle + "\t" + new File(info.mFileName).getName() + "\t" + info.getStateID());
		}
	}
}
