/*
 * Tests the reader end to end. Each test writes books with MebookFixture into the working folder,
 * opens the shelf, clicks a row and checks what the reader shows. setUp launches the app and binds
 * a PlayerService, so play, pause and seeks reach a shadowed MediaPlayer whose clock the main
 * looper advances. Every test uses the single article ART.
 */
package tw.com.ralvotra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import tw.com.ralvotra.mebook.MebookInfo;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
    /**
     * Content ID that lets a book open without a profile.
     */
    static final String FREE = MebookInfo.SUPER_KEY;
    /**
     * Sentences start at 1 s (apple), 3.5 s (banana) and 6 s (cherry), and the sentences end at 9
     * s. apple carries the chapter, translation, picture P1 and mark 1. PST holds postscripts <1>
     * and <2>, with a CRLF line break and a colour tag in <1>.
     */
    static final String ART = "CHP=1,Chapter One\nTIM=00:01\nORG=apple\nTRL=fruit\nPIC=P1\nMRK=1\n"
            + "TIM=00:03.5\nORG=banana\nTIM=00:06\nORG=cherry\nEOS=00:09\n"
            + "PST=<1>line one\r\nline two\n<F=FF0000>red</F> word{reading}<2>other\n";
    AnReader mApp;
    File mDir;
    PlayerService mPlayer;
    MebookStoreActivity mShelf;

    @Before
    public void setUp() {
        mApp = App.launch();
        mDir = new File(AnReader.mPref.getWorkingPath());
        // Bound before any reader opens, so every reader connects to this service.
        mPlayer = App.player();
    }

    void shelf() {
        mShelf = App.shelf(mApp);
    }

    MeReaderActivity open(int row) {
        // The list shadow clicks a row by position, in the shelf's sort order.
        shadowOf((ListView) mShelf.findViewById(R.id.bookList)).performItemClick(row);
        MeReaderActivity reader = App.next(mShelf, MeReaderActivity.class);
        // Lets the reader finish loading and show its first sentence.
        ShadowLooper.idleMainLooper();
        return reader;
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheFirstSentenceOfEveryKind() {
        MebookFixture.planBook(new File(mDir, "a.mp3"), FREE, "A", ART);
        MebookFixture.syBook(new File(mDir, "b.mp3"), FREE, "BK_X", "B", "BAUNI", ART);
        MebookFixture.syBook(new File(mDir, "c.mp3"), FREE, "BK_DVD2ME", "C", "DVDUN", ART);
        MebookFixture.syBook(new File(mDir, "d.mp3"), FREE, "BK_BASICU", "D", "FMFNT", ART);
        MebookFixture.imgBook(new File(mDir, "e.mp3"), FREE, "E", ART, "P1", 8, MebookFixture.picture("jpg"));
        shelf();
        String[] books = { "c", "a", "b", "d", "e" }; // DVD2ME's own state sorts it first
        for (int i = 0; i < books.length; i++) {
            MeReaderActivity reader = open(i);
            assertEquals(new File(mDir, books[i] + ".mp3").getPath(), reader.mBookPath);
            assertEquals("apple", text(reader, R.id.mereader_org_area));
            assertEquals("fruit", text(reader, R.id.mereader_trl_area));
            assertEquals("Chapter One", text(reader, R.id.mereader_chapter_name));
            // Only book e has a picture item, so only its reader shows a drawable.
            assertEquals(books[i].equals("e"),
                    ((ImageView) reader.findViewById(R.id.mereader_pic_area)).getDrawable() != null);
        }
    }

    @Test
    public void playerMovesTheShownSentence() {
        MebookFixture.planBook(new File(mDir, "a.mp3"), FREE, "A", ART);
        shelf();
        MeReaderActivity reader = open(0);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        assertTrue(shadowOf(reader).clickMenuItem(R.id.play));
        looper.idleFor(Duration.ofMillis(2000));
        assertEquals("apple", text(reader, R.id.mereader_org_area));
        // After 1.6 s more, the shown sentence has moved on to banana.
        looper.idleFor(Duration.ofMillis(1600));
        assertEquals("banana", text(reader, R.id.mereader_org_area));
        shadowOf(reader).clickMenuItem(R.id.pause);
        // While paused, the clock moves on but the sentence does not.
        looper.idleFor(Duration.ofMillis(5000));
        assertEquals("banana", text(reader, R.id.mereader_org_area));

        shadowOf(reader).clickMenuItem(R.id.next);
        // next shows the sentence at once; the seek to its 6000 ms start needs the looper.
        assertEquals("cherry", text(reader, R.id.mereader_org_area));
        looper.idle();
        assertEquals(6000, mPlayer.mPlayer.getCurrentPosition());
        shadowOf(reader).clickMenuItem(R.id.prev);
        shadowOf(reader).clickMenuItem(R.id.prev);
        // Two prev steps go from cherry back to apple, the first sentence, and the third leaves it
        // there; its start is 1000 ms.
        shadowOf(reader).clickMenuItem(R.id.prev);
        assertEquals("apple", text(reader, R.id.mereader_org_area));
        looper.idle();
        assertEquals(1000, mPlayer.mPlayer.getCurrentPosition());
    }

    @Test
    public void stopEndsPlayingAndGoesBackToTheStart() {
        MebookFixture.planBook(new File(mDir, "a.mp3"), FREE, "A", ART);
        shelf();
        MeReaderActivity reader = open(0);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        shadowOf(reader).clickMenuItem(R.id.play);
        looper.idleFor(Duration.ofMillis(2000));
        shadowOf(reader).clickMenuItem(R.id.stop);
        // Stop ends playing at once; the seek back to 0 lands only after the looper idles.
        assertFalse(mPlayer.mPlayer.isPlaying());
        looper.idle(); // the seek completes
        assertEquals(0, mPlayer.mPlayer.getCurrentPosition());
    }

    @Test
    public void encryptedArticlesShowDecrypted() {
        // Mode 1 on a lyrics article and mode 2 on a book tree; both must read as plain apple.
        MebookFixture.planBook(new File(mDir, "a.mp3"), FREE, "A", ART, 1);
        MebookFixture.syBook(new File(mDir, "b.mp3"), FREE, "BK_X", "B", "BAUNI", ART, 2);
        shelf();
        assertEquals("apple", text(open(0), R.id.mereader_org_area));
        assertEquals("apple", text(open(1), R.id.mereader_org_area));
    }

    @Test
    public void dibPictureShowsAsABitmap() {
        byte[] bmp = MebookFixture.picture("bmp");
        byte[] dib = Arrays.copyOfRange(bmp, 14, bmp.length); // no file header
        // Flag 5 marks the picture as a DIB.
        MebookFixture.imgBook(new File(mDir, "a.mp3"), FREE, "A", ART, "P1", 5, dib);
        shelf();
        ImageView pic = open(0).findViewById(R.id.mereader_pic_area);
        Bitmap shown = ((BitmapDrawable) pic.getDrawable()).getBitmap();
        // The bitmap keeps the picture's width of 2 and its red left pixel.
        assertEquals(2, shown.getWidth());
        assertEquals(Color.RED, shown.getPixel(0, 0));
    }

    void level(MeReaderActivity reader, int item) {
        // Menu.FIRST opens the level dialog. The chosen item sets the shown sentence's level: item
        // 0 stores 2 and item 1 stores 1, as the asserts below show.
        shadowOf(reader).clickMenuItem(Menu.FIRST);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void levelsShowInTheScoreBook() {
        MebookFixture.planBook(new File(mDir, "a.mp3"), FREE, "A", ART);
        shelf();
        MeReaderActivity reader = open(0);
        level(reader, 0);
        shadowOf(reader).clickMenuItem(R.id.next);
        level(reader, 1);
        shadowOf(reader).clickMenuItem(R.id.next);
        level(reader, 2);
        // Sentence 0 is known and sentence 1 half known; sentence 2 got item 2 and counts as
        // neither.
        assertEquals(2, MeReaderActivity.mLevelArr.get(0));
        assertEquals(1, MeReaderActivity.mLevelArr.get(1));

        // Menu.FIRST + 1 opens the score book.
        shadowOf(reader).clickMenuItem(Menu.FIRST + 1);
        MinuteBookActivity book = App.next(reader, MinuteBookActivity.class);
        assertEquals("Known: 1", text(book, R.id.totoal_know));
        assertEquals("Half known: 1", text(book, R.id.total_half));
        assertEquals("Words in this book: 3", text(book, R.id.cur_book_words));
        assertEquals("Known: 1", text(book, R.id.cur_know));
        assertEquals("Half known: 1", text(book, R.id.cur_half));

        open(0); // levels come back from the database
        assertEquals(2, MeReaderActivity.mLevelArr.get(0));
        assertEquals(1, MeReaderActivity.mLevelArr.get(1));
    }

    @Test
    public void markedSentenceOpensItsPostscript() {
        MebookFixture.planBook(new File(mDir, "a.mp3"), FREE, "A", ART);
        // The second book is a JP_BASIC tree under FMFNT.
        MebookFixture.syBook(new File(mDir, "b.mp3"), FREE, MebookInfo.JP_BASIC, "B", "FMFNT", ART);
        shelf();
        for (int row = 0; row < 2; row++) {
            MeReaderActivity reader = open(row);
            // Menu.FIRST + 2 opens the postscript for the shown sentence's mark.
            shadowOf(reader).clickMenuItem(Menu.FIRST + 2);
            PostscriptActivity ps = App.next(reader, PostscriptActivity.class);
            CharSequence shown = ((TextView) ps.findViewById(R.id.ps_area)).getText();
            // Both books show part <1>, with CRLF as a line break and the F tag turned into one
            // colour span. Only the JP_BASIC book drops the {reading} text.
            assertEquals(row == 0 ? "line one\nline two\nred word{reading}" : "line one\nline two\nred word",
                    shown.toString());
            assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ForegroundColorSpan.class).length);

            shadowOf(reader).clickMenuItem(R.id.next);
            shadowOf(reader).clickMenuItem(Menu.FIRST + 2);
            // banana has no mark, so nothing starts.
            assertNull(shadowOf(reader).getNextStartedActivity());
        }
    }
}
