package tw.com.ralvotra.mebook;

import java.util.ArrayList;

public class MebookDataFactory {

    public MebookDataFactory() {
    }

    /**
     * Section 0 is the one nearest the end of the file; an IMG_BOOK's section 1 holds its pictures.
     */
    public void loadData(int type, String fileName, ArrayList<Long> headerPos,
            ArrayList<Long> dataSize, Mebook book) throws MebookException {
        MebookHeader header = new MebookHeader();
        long headerSize = header.load(fileName, headerPos.get(0));
        int encMode = header.mEncodeMode;
        MebookData data;
        if (type != Mebook.SY_BOOK) {
            data = new SyPlanBook(encMode);
        } else if (header.mBookID.compareTo(MebookInfo.DVD2ME) == 0) {
            data = new Dvd2Me<SyItem>(encMode);
        } else if (header.mBookID.compareTo(MebookInfo.JP_BASIC) == 0) {
            data = new JpBasic<SyItem>(encMode);
        } else {
            data = new BasicUnicode<SyItem>(encMode);
        }
        data.load(fileName, header.mDataPosition, (int) (dataSize.get(0) - headerSize));

        if (type == Mebook.IMG_BOOK) {
            MebookHeader imgHeader = new MebookHeader();
            long imgHeaderSize = imgHeader.load(fileName, headerPos.get(1));
            SyImageBook<SyItem> imgBook = new SyImageBook<SyItem>(imgHeader.mEncodeMode);
            imgBook.load(fileName, imgHeader.mDataPosition, (int) (dataSize.get(1) - imgHeaderSize));
            ImgBook imgData = new ImgBook(encMode);
            imgData.attach((SyPlanBook) data, imgBook);
            data = imgData;
        }
        book.mHeader = header;
        book.mBookData = data;
    }

    public static boolean isSupportBook(MebookInfo info) {
        return info.mType == Mebook.SY_PLAN_BOOK || info.mType == Mebook.IMG_BOOK
                || (info.mType == Mebook.SY_BOOK && Mebook.SUPPORT_SYD);
    }
}
