/*
 * Holds one timed sentence of a book: its begin and end times, keyed text fields, highlight
 * strings, vocabulary entries and chapter index. Presence of a field is tracked in a BitSet
 * indexed by its key.
 */
package tw.com.ralvotra.mebook;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;

public class SySentence
{
	public SyTime<Integer> mBeginTime;
	public SyTime<Integer> mEndTime;
	public HashMap<Integer, String> mData = new HashMap<Integer, String>();
	public BitSet mFlag = new BitSet();	
	public ArrayList<SyVocInfo> mVocInfo = new ArrayList<SyVocInfo>(); 
	public String[] mHlt;
	public int mChapterIndex;
	
	public SySentence()
	{
	}
	
	/**
	 * The key is also the bit index in mFlag, so isDataValid reports whether setData was ever
	 * called for it.
	 */
	public final void setData( Integer key, String data )
	{
		mData.put( key, data );
		mFlag.set( key );
	}
		
	public final boolean isDataValid( Integer key )
	{
		return mFlag.get( key );
	}

	/**
	 * mBeginTime must be set first. The parser sets it when it creates the sentence.
	 */
	public final int getBeginTime()
	{
		return mBeginTime.getValue();
	}
	
	public final int getEndTime()
	{
		return mEndTime.getValue();
	}
	
	/**
	 * Extra information is present when there is any vocabulary or data under key 8, 9 or 10.
	 */
	public final boolean isValidExtInfo()
	{
		return ( mVocInfo != null && mVocInfo.size() > 0 ) || isDataValid( 8 ) ||
				isDataValid( 9 ) || isDataValid( 10 );
	}
	
	public final boolean isValidPic()
	{
		return isDataValid( 6 );
	}
}
