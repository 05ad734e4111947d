/*
 * Identifies a book file and loads its data. checkBookType first looks for a "SY" tag at byte 0.
 * Failing that, it walks tagged sections backwards from the end of the file and records each
 * section's header position and data size in a MebookInfo. isMebook adds the id and title from the
 * first recorded header. load hands that info, with this instance, to MebookDataFactory.
 */
package tw.com.ralvotra.mebook;

import java.io.IOException;

public class Mebook {
	
    // file type
    public static final int TYPE_UNKNOW = 0;
    /**
     * Types chosen by checkBookType: SY_BOOK for a leading SY tag or a book section alone,
     * IMG_BOOK when lyrics and book sections are both found, and SY_PLAN_BOOK for lyrics sections
     * only.
     */
    public static final int SY_PLAN_BOOK = 1;
    public static final int IMG_BOOK = 2;  // pic
    public static final int SY_BOOK = 3; // basic-unicode, DVD-unicode
    static final boolean SUPPORT_SYD = true;

    // section tags
    static final String _szLyricsBeginTag = "LYRICSBEGIN";
    static final String _szLyricsEndTag = "LYRICS200";
    static final String _szBookBeginTag = "SYBOOKBEGIN";
    static final String _szBookEndTag = "SYBOOK100";

    /**
     * Both lengths come from the lyrics tags, 11 and 9 characters. The book tags have the same
     * lengths, so one pair serves both kinds.
     */
    static final int BEGIN_TAG_LEN = _szLyricsBeginTag.length();
    static final int END_TAG_LEN = _szLyricsEndTag.length();

    /**
     * Indexed by getEndTagIndex's result: 1 is lyrics and 2 is book. Entry 0 is empty and stands
     * for no match.
     */
    static final String[] beginTag = {"", _szLyricsBeginTag, _szBookBeginTag};
    static final String[] endTag = {"", _szLyricsEndTag, _szBookEndTag};

    /**
     * Widths of ASCII-decimal fields. The *_OFFSET digits sit just before an end tag and give the
     * distance back to the begin tag. The *_SIZE digits follow the begin tag plus
     * TAG_DIGIT_LYRICS_SIZE bytes. Each backward step also skips TAG_DIGIT_ID3_SIZE bytes.
     */
    static final int TAG_DIGIT_BOOK_OFFSET = 12;
    static final int TAG_DIGIT_BOOK_SIZE = 12;
    static final int TAG_DIGIT_BASIC_OFFSET = 6;
    static final int TAG_DIGIT_BASIC_SIZE = 5;
    static final int TAG_DIGIT_LYRICS_SIZE = 14;
    static final int TAG_DIGIT_ID3_SIZE = 128;

    // member
    int mType;
    MebookHeader mHeader;
    MebookData mBookData;

    // private function
    static final int getEndTagIndex(String tag) {
        int ret = 0;
        final int len = endTag.length;
        for (int i = 1; i < len; i++) {
            if (endTag[i].compareTo(tag) == 0) {
                ret = i;
            }
        }
        return ret;
    }

    /**
     * The bytes are decoded with the platform default charset and trimmed before comparison.
     */
    static final String getBeginTag(SyInputStream file, long position) throws IOException {
        file.seek(position);
        byte[] buf = new byte[Mebook.BEGIN_TAG_LEN];
        file.read(buf);
        return new String(buf).trim();
    }

    static final String getEndTag(SyInputStream file, long position) throws IOException {
        file.seek(position);
        byte[] buf = new byte[Mebook.END_TAG_LEN];
        file.read(buf);
        return new String(buf).trim();
    }

    /**
     * Parses offsetLen ASCII digits, so "000500" gives 500. Spaces or other non-digits throw
     * NumberFormatException, which checkBookType does not catch.
     */
    static final long getOffset(SyInputStream file, long position, int offsetLen) throws IOException {
        file.seek(position);
        byte[] buf = new byte[offsetLen];
        file.read(buf);
        return Long.valueOf(new String(buf));
    }

    /**
     * Same parse as getOffset, except that non-numeric text yields 0 instead of throwing.
     */
    static final long getDataSize(SyInputStream file, long position, int sizeLen) throws IOException {
        file.seek(position);
        byte[] buf = new byte[sizeLen];
        file.read(buf);
        long ret = 0;
        try {
            ret = Long.valueOf(new String(buf));
        } catch (NumberFormatException e) {
        }
        return ret;
    }

    /**
     * Finds the file type and each section's header position and data size; null when no section
     * is recognized or a read fails.
     */
    static final MebookInfo checkBookType(SyInputStream file) {
        MebookInfo info = null;
        if (file != null) {
            try {
                // A leading "SY" tag means the whole file is one book: a single section at 0
                // spanning the full length.
                file.seek(0);
                byte[] buf = new byte[MebookHeader.SY_TAG.length()];
                file.read(buf);
                String tag = new String(buf);
                if (tag.compareTo(MebookHeader.SY_TAG) == 0) {
                    info = new MebookInfo();
                    long dataSize = file.length();
                    long dataPos = 0;
                    info.mDataSize.add(dataSize);
                    info.mHeaderPosition.add(dataPos);
                    info.mType = SY_BOOK;
                    return info;
                }
            } catch (IOException e) {
            }

            // An I/O error in the tag check falls through to this section walk.
            try {
                // checkBookSection
                long position = file.length();
                long begin = 0;
                boolean again = false;
                boolean isLyrics = false;
                boolean isSyBook = false;

                info = new MebookInfo();
                String tag = null;
                do {
                    // Each pass steps back END_TAG_LEN + TAG_DIGIT_ID3_SIZE = 137 bytes. For
                    // example, a 10000-byte file puts the first end tag at 9863. A position at or
                    // below 0 ends the walk.
                    position -= (END_TAG_LEN + TAG_DIGIT_ID3_SIZE);
                    if (position <= 0) {
                        break;
                    }
                    tag = getEndTag(file, position);
                    int index = getEndTagIndex(tag);
                    // An unrecognized end tag ends the walk with whatever sections were already
                    // recorded.
                    if (index <= 0) {
                        break;
                    }
                    // Reads the offset digits just before the end tag, then moves back by their
                    // value to the begin tag. For example, a lyrics end tag at 9863 has digits at
                    // 9857, and if they read 500 the begin tag is at 9357.
                    switch (index) {
                        case 1:
                            begin = TAG_DIGIT_BASIC_OFFSET;
                            position -= begin;
                            begin = getOffset(file, position, TAG_DIGIT_BASIC_OFFSET);
                            break;
                        case 2:
                            begin = TAG_DIGIT_BOOK_OFFSET;
                            position -= begin;
                            begin = getOffset(file, position, TAG_DIGIT_BOOK_OFFSET);
                            break;
                        default:
                            break;
                    }
                    position -= begin;
                    tag = getBeginTag(file, position);
                    // A mismatched begin tag ends the walk, and the section does not count toward
                    // the type.
                    if (beginTag[index].compareTo(tag) != 0) {
                        again = false;
                    } else {
                        // For example, a lyrics begin tag at 9357 puts the size digits at
                        // 9357+11+14 = 9382 and the recorded header position at 9387.
                        long dataPos = position + BEGIN_TAG_LEN + TAG_DIGIT_LYRICS_SIZE;
                        long dataSize = 0;
                        switch (index) {
                            case 1:
                                dataSize = getDataSize(file, dataPos, TAG_DIGIT_BASIC_SIZE);
                                dataPos = dataPos + TAG_DIGIT_BASIC_SIZE;
                                info.mDataSize.add(dataSize);
                                info.mHeaderPosition.add(dataPos);
                                isLyrics = true;
                                // Only a lyrics section continues the walk, searching for another
                                // end tag before its own begin tag. A book section ends the walk.
                                again = true;
                                break;
                            case 2:
                                dataSize = getDataSize(file, dataPos, TAG_DIGIT_BOOK_SIZE);
                                dataPos = dataPos + TAG_DIGIT_BOOK_SIZE;
                                info.mDataSize.add(dataSize);
                                info.mHeaderPosition.add(dataPos);
                                isSyBook = true;
                                again = false;
                                break;
                            default:
                                break;
                        }
                    }
                } while (again);

                int ret = TYPE_UNKNOW;
                if (isLyrics && isSyBook) {
                    ret = IMG_BOOK;
                } else if (isSyBook) {
                    ret = SY_BOOK;
                } else if (isLyrics) {
                    ret = SY_PLAN_BOOK;
                }

                // No recognized section means nothing was added, and null tells callers the file
                // is not a book.
                if (ret != TYPE_UNKNOW) {
                    info.mType = ret;
                } else {
                    info = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
                info = null;
            }
        }
        return info;
    }

    /**
     * The stream is closed once the type is known; MebookHeader.load then reopens the file. If
     * load throws MebookException, the info is still returned with mFileName set but without id or
     * title.
     */
    public static MebookInfo isMebook(String file) {
        MebookInfo ret = null;
        try {
            SyInputStream rf = new SyInputStream(file);
            if (rf != null) {
                try {
                    ret = checkBookType(rf);
                } finally {
                    rf.close();
                }
                if (ret != null) {
                    ret.mFileName = file;
                    MebookHeader header = new MebookHeader();
                    // Sy-booK
                    header.load(file, ret.mHeaderPosition.get(0));
                    ret.mBookID = header.mBookID;
                    ret.mID = header.mContentID;
                    ret.mTitle = header.mTitleName;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MebookException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * unload runs first, so the previous book's header and data are dropped even if the factory
     * throws.
     */
    public void load(MebookInfo info) {
        unload();
        mType = info.mType;
        try {
            MebookDataFactory factory = new MebookDataFactory();
            factory.loadData(mType, info.mFileName, info.mHeaderPosition, info.mDataSize, this);
        } catch (MebookException e) {
            e.printStackTrace();
        }
    }

    public void unload() {
        mHeader = null;
        mBookData = null;
    }

    public final int getType() {
        return mType;
    }

    public final MebookData getData() {
        return mBookData;
    }

    public final MebookHeader getHeader() {
        return mHeader;
    }
}
