/*
 * Pairs a plan book holding the content with an image book and routes getData by mode. attach must
 * run first, since both fields start null.
 */
package tw.com.ralvotra.mebook;

public class ImgBook extends MebookData {

	// member
    // content
    private SyPlanBook mContent;
    private SyBook<SyItem> mImage;

	public ImgBook(int encMode) {
		super(encMode);
	}

    /**
     * IMG_BOOK goes to the image book and SY_PLAN_BOOK to the plan book. Any other mode, or a
     * MebookException from either book, yields null after the exception is printed.
     */
    public SyItem getData(String id, int mode) {
    	SyItem ret = null;
        try {
            if(Mebook.IMG_BOOK == mode)
            {
            	ret = mImage.getData(id, mode);
            }
            else if(Mebook.SY_PLAN_BOOK == mode)
            {
            	ret = mContent.getData(id, mode);
            }
        } catch (MebookException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Both books are required; a null in either throws before any field changes.
     */
    public void attach(SyPlanBook planBook, SyImageBook<SyItem> imgBook) throws MebookException {
        if (planBook == null || imgBook == null) {
            throw new MebookException();
        }
        mContent = planBook;
        mImage = imgBook;
    }
}
