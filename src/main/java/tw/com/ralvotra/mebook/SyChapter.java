package tw.com.ralvotra.mebook;

public class SyChapter
{
	public int mNo;
	public String mName;
	public int mSentenceIndex;
}
