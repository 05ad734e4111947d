package tw.com.ralvotra.mebook;

public class SyVocInfo
{
	public String mVoc;
	public String mOthers;
	public String mPhonetic;
	public String[] mHlt;
	public SyTime<Integer> mBeginTime;
	public SyTime<Integer> mEndTime;
	public SyTime<Integer> mMiddleTime;
}
