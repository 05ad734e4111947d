/*
 * Checks library calls on their own, with no activity: profile loading and lookups, the activation
 * check, machine ID building, level searches, word hiding and a list row view. Byte files are
 * written into a TemporaryFolder through file, which returns their paths.
 */
package tw.com.ralvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tw.com.ralvotra.mebook.SyActivation;
import tw.com.ralvotra.mebook.SyProfile;
import tw.com.ralvotra.mebook.Util;
import tw.com.ralvotra.utility.*;

/**
 * Library calls: profile, activation code, machine ID, level search, hidden words, views. No profile
 * or code here passes a licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    /**
     * Machine ID for the IMEI that App sets; profile lookups are checked against it.
     */
    static final String MID = Util.generateMachineID(App.IMEI);
    /**
     * A ten-character content ID, the width MebookFixture gives content IDs.
     */
    static final String BOOK = "C000000001";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Each call makes a new temporary file, which the rule deletes after the test.
     */
    private String file(byte[] b) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), b);
        return f.getPath();
    }

    @Test
    public void profileThatDoesNotLoadGivesInvalidProfile() throws Exception {
        String other = file("VRPX, no profile, long enough for a 40-byte header".getBytes());
        String cut = file("VRPF".getBytes()); // tag only, no header
        String missing = tmp.getRoot() + "/missing.pro";
        assertFalse(SyProfile.isSyProfile(other));
        assertFalse(SyProfile.isSyProfile(missing));
        // The cut file has the tag and passes; the other file starts with another tag and fails.
        assertTrue(SyProfile.isSyProfile(cut));
        // Only other and missing are loaded. After a failed load, every lookup gives
        // INVALID_PROFILE.
        for (String path : new String[] {other, missing}) {
            SyProfile p = new SyProfile();
            assertFalse(path, p.load(path));
            assertEquals(path, SyProfile.INVALID_PROFILE, p.checkMachineIDWithinProfile(MID));
            assertEquals(path, SyProfile.INVALID_PROFILE, p.checkContentIDWithinProfile(BOOK));
        }
    }

    @Test
    public void loadedProfileRefusesUnlistedMachineAndBook() throws Exception {
        byte[] b = new byte[62]; // 40-byte header, 1 serial no (11), 1 valid flag, 1 content id (10)
        System.arraycopy("VRPF".getBytes(), 0, b, 0, 4);
        b[5] = 1; // 1 entry
        b[9] = 1; // 1 serial no
        b[10] = 1; // valid value 1; the entry's flag b[51] stays 0
        Arrays.fill(b, 40, 51, (byte) 0x80); // high bit set: never an ASCII machine ID
        SyProfile p = new SyProfile();
        assertTrue(p.load(file(b)));
        // The profile loads, but the machine ID is not its serial number and the book is not
        // listed, so each lookup names what it failed on.
        assertEquals(SyProfile.INVALID_SERIAL_NO, p.checkMachineIDWithinProfile(MID));
        assertEquals(SyProfile.INVALID_CONTENT_ID, p.checkContentIDWithinProfile(BOOK));
    }

    @Test
    public void activationRefusesWrongCode() {
        // Codes are digits only, so letters can never be this device's code.
        assertFalse(SyActivation.isValidActiveCode(MID, "ABCDEFGH"));
    }

    @Test
    public void machineIdPadsShortImei() {
        // An 11-digit IMEI gives the same 12-character ID as that IMEI with zeros appended to 15
        // digits, and null gives all zeros.
        String id = Util.generateMachineID("35495703405");
        assertEquals(12, id.length());
        assertEquals(Util.generateMachineID("354957034050000"), id);
        assertEquals("000000000000", Util.generateMachineID(null));
    }

    @Test
    public void levelSearchesWrapOnceOrGiveMinusOne() {
        // Going by the asserts, 2 is known, 1 half known and 0 unknown, and 5 counts only for the
        // unknown-or-half searches. A search starts after (next) or before (prev) the given index
        // and wraps once, reaching that index last. For example, getNextKnow(4) checks index 5
        // (0), then wraps to index 0, whose 2 is known.
        SyLevelArray a = new SyLevelArray(new int[] {2, 0, 5, 1, 2, 0});
        assertEquals(0, a.getNextKnow(4)); // wraps to the start
        assertEquals(3, a.getNextHalf(3)); // wraps back to itself
        assertEquals(5, a.getNextUnknow(1)); // 5 and 1 are not unknown
        assertEquals(2, a.getNextUnknowOrHalf(1)); // 5 is
        assertEquals(4, a.getPrevKnow(0)); // wraps from the end
        assertEquals(3, a.getPrevHalf(3));
        assertEquals(1, a.getPrevUnknow(5));
        assertEquals(2, a.getPrevUnknowOrHalf(3));
        // When no value matches, every search gives -1.
        SyLevelArray none = new SyLevelArray(new int[] {5});
        assertEquals(-1, none.getNextKnow(0));
        assertEquals(-1, none.getPrevHalf(0));
        assertEquals(-1, none.getFirstUnknow());
        assertEquals(-1, none.getLastKnow());
        assertEquals(0, none.getFirstUnknowOrHalf());
    }

    @Test
    public void hideCertainWords() {
        // Words, split at spaces, from the first index up to but not including the second become
        // one underscore per character. Runs of spaces are kept, and an end past the last word
        // stops there.
        assertEquals("__ ___ 三", Native.hideCertainWords("你好 two 三", 0, 2));
        assertEquals(" a  __ ___", Native.hideCertainWords(" a  bb ccc", 1, 9));
        assertEquals("one two", Native.hideCertainWords("one two", 0, 0));
    }

    @Test
    public void radioViewShowsItsItemsText() {
        IconifiedRadio item = new IconifiedRadio("Gamma", null);
        IconifiedRadioView r = new IconifiedRadioView(RuntimeEnvironment.getApplication(), item);
        // The view's second child is its text view.
        assertEquals("Gamma", ((TextView) r.getChildAt(1)).getText().toString());
    }
}
