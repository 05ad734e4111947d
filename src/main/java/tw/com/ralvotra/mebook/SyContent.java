/*
 * Holds a parsed book's chapters, postscript and end time. Its sentence list is filled by
 * addSentence and drained once by getSentenceArr.
 */
package tw.com.ralvotra.mebook;

import java.util.ArrayList;

public class SyContent {
	public ArrayList<SyChapter> mChapter = new ArrayList<SyChapter>();
	private ArrayList<SySentence> mArticle = null;
	public SyPostscript mPostscript = new SyPostscript();
	public SyTime<Integer> mEosTime = new SyTime<Integer>(0);

	public final void addSentence(SySentence sentence) {
		if (null == mArticle) {
			mArticle = new ArrayList<SySentence>();
		}
		mArticle.add(sentence);
	}

	public final int getTotalSentence() {
		
		int size;
		if (null == mArticle) {
			mArticle = new ArrayList<SySentence>();
			// -1 means no sentences, and an empty list is created in that case.
			size = -1;
		} else {
			size = mArticle.size();
		}
		return size;
	}

	/**
	 * arg should be sized from getTotalSentence. The list is dropped afterwards, so the next count
	 * is -1.
	 */
	public final void getSentenceArr(SySentence []arg) {

		mArticle.toArray(arg);
		mArticle.clear();
		mArticle = null;
	}

	public final int getEosTime() {
		return mEosTime.getValue();
	}
}
