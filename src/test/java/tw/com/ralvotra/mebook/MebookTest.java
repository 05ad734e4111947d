/*
 * Checks book detection, loading and script parsing on files that MebookFixture builds in a
 * temporary folder. The first test runs isMebook and load on a plain SY file and checks that load
 * leaves no file descriptor open. It also checks that a zero-filled file is rejected, as is a plan
 * book whose offset digits are overwritten. The second test feeds SyParser one script that uses
 * every token and checks sentence times, data fields, vocabulary entries, chapters and the
 * postscript.
 */
package tw.com.ralvotra.mebook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.stream.Stream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tw.com.ralvotra.MebookFixture;

@RunWith(RobolectricTestRunner.class)
public class MebookTest {

	/**
	 * Uses CRLF line ends and non-ASCII text; the loaded article must equal it exactly.
	 */
	static final String ART = "TIM=00:01\r\nORG=Hello 你好\r\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** How many of this process's file descriptors are open on f. */
	static long openHandles(File f) throws Exception {
		Path real = f.toPath().toRealPath();
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			return fds.filter(fd -> {
				try {
					return Files.readSymbolicLink(fd).equals(real);
				} catch (Exception e) {
					return false;
				}
			}).count();
		}
	}

	@Test
	public void detectsAndLoadsAPlainSyFile() throws Exception {
		File f = tmp.newFile();
		MebookFixture.plainSy(f, "C000000001", "BK_X", "英文", "BAUNI", ART);
		// an item after the root's last child is not part of the tree
		Files.write(f.toPath(), MebookFixture.item("EXTRA", 4, null), StandardOpenOption.APPEND);
		MebookInfo info = Mebook.isMebook(f.getPath());
		assertEquals(Mebook.SY_BOOK, info.mType);
		assertEquals("C000000001 BK_X 英文", info.mID + " " + info.mBookID + " " + info.mTitle);
		Mebook book = new Mebook();
		book.load(info);
		// The plain SY fixture has no chapters in its header.
		assertEquals(0, book.getHeader().mChapterCount);
		assertEquals(ART, book.getData().getData(MebookData.ARTICLE, Mebook.SY_PLAN_BOOK).toString());
		// Both isMebook and load must have closed the file by now.
		assertEquals(0, openHandles(f));

		Files.write((f = tmp.newFile()).toPath(), new byte[300]);
		// 300 zero bytes match no book type, so isMebook gives null.
		assertNull(Mebook.isMebook(f.getPath()));

		MebookFixture.planBook(f, "C000000001", "A", ART);
		byte[] b = Files.readAllBytes(f.toPath());
		int offset = b.length - 128 - 9 - 6; // the lyrics section's 6 offset digits
		for (String digits : new String[] {"000100", "999999"}) { // inside the file, before its start
			System.arraycopy(digits.getBytes(), 0, b, offset, 6);
			// b is reused, so the second value overwrites the first one's digits; either value
			// must make isMebook give null, and the digits label the failing case.
			Files.write(f.toPath(), b);
			assertNull(digits, Mebook.isMebook(f.getPath()));
		}
	}

	@Test
	public void parsesEveryToken() throws Exception {
		SyContent content = new SyParser().getContent("ignored\r\nCHP=1,Intro\r\nTIM=00:01\r\n"
				+ "ORG=Hello world\r\nTRL=你好\r\nMRK=2\r\nHLT=world,Hi\r\nPIC=P1\r\n"
				+ "VOC=<00:01.0><00:02.5>Hello [he'lo] int.\r\nSYN=hi\r\nANT=bye\r\nEXT=note\r\n"
				+ "TIM=01:02.3\r\nORG=Good\r\nWRD=good [好#<00:03.0>good,go#gud] adj.\r\n"
				+ "CHP=2,Next\r\nTIM=01:05\r\nORG=Third\r\nWRD=third [三#3rd] adj.\r\n"
				+ "PST=<1>first\r\nline<12>second\r\nEOS=01:09.5\r\n");
		// The caller sizes the array from getTotalSentence; the text before the first token is
		// ignored.
		SySentence[] s = new SySentence[content.getTotalSentence()];
		content.getSentenceArr(s);
		assertEquals(3, s.length);
		// Times are in ms: TIM=01:02.3 is 62.3 s, or 62300. Each sentence ends where the next
		// begins, and the last ends at EOS 01:09.5, or 69500.
		int[] times = {1000, 62300, 62300, 65000, 65000, 69500};
		for (int i = 0; i < 3; i++) {
			assertEquals(times[2 * i], s[i].getBeginTime());
			assertEquals(times[2 * i + 1], s[i].getEndTime());
		}
		// As this assert pairs them, mData is indexed by token: 1 ORG, 2 TRL, 4 MRK, 6 PIC, 8 SYN,
		// 9 ANT and 10 EXT.
		assertEquals("Hello world|你好|2|P1|hi|bye|note", String.join("|", s[0].mData.get(1), s[0].mData.get(2),
				s[0].mData.get(4), s[0].mData.get(6), s[0].mData.get(8), s[0].mData.get(9), s[0].mData.get(10)));
		// The highlight list comes back in a different order from HLT=world,Hi.
		assertArrayEquals(new String[] {"Hi", "world"}, s[0].mHlt);
		SyVocInfo voc = s[0].mVocInfo.get(0);
		// VOC's two leading tags give the begin time 1000 and the end time 2500; the bracketed
		// text becomes the phonetic and the rest becomes mOthers.
		assertEquals("Hello he'lo int. 1000 2500", voc.mVoc + " " + voc.mPhonetic + " " + voc.mOthers + " "
				+ voc.mBeginTime.getValue() + " " + voc.mEndTime.getValue());
		voc = s[1].mVocInfo.get(0);
		// WRD's bracket splits on #: the tag in the middle part gives mMiddleTime 3000, the text
		// after that tag gives the highlights, and the last part is the phonetic.
		assertEquals("good gud adj. 3000", voc.mVoc + " " + voc.mPhonetic + " " + voc.mOthers + " "
				+ voc.mMiddleTime.getValue());
		assertArrayEquals(new String[] {"go", "good"}, voc.mHlt);
		assertEquals("Third", s[2].mData.get(1));
		voc = s[2].mVocInfo.get(0); // two fields: no pronunciation
		assertEquals("third null", voc.mVoc + " " + voc.mPhonetic);
		assertArrayEquals(new String[] {"3rd"}, voc.mHlt);
		// mChapterIndex is the zero-based position in mChapter, while mNo keeps CHP's own number;
		// mSentenceIndex 2 is the first sentence after CHP=2.
		assertEquals(0, s[0].mChapterIndex);
		assertEquals(1, s[2].mChapterIndex);
		SyChapter chp = content.mChapter.get(1);
		assertEquals("2 Next 2", chp.mNo + " " + chp.mName + " " + chp.mSentenceIndex);
		// The postscript splits at each <n> tag and is keyed by n; a line with no token continues
		// the previous entry, keeping its CRLF.
		assertEquals("first\r\nline", content.mPostscript.getData(1));
		assertEquals("second", content.mPostscript.getData(12));
		// A TIM value without the mm:ss form makes getContent throw MebookException.
		assertThrows(MebookException.class, () -> new SyParser().getContent("TIM=5\r\n"));
	}
}
