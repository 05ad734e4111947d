package tw.com.ralvotra.mebook;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A token starts at a line beginning with a key and "=", and runs to the next such line, its
 * final line break left out. The id is the key's place in KEYS.
 */
public class MebookToken
{
	private static final String KEYS = "TIM|ORG|TRL|CHP|MRK|HLT|PIC|VOC|SYN|ANT|EXT|WRD|PST|EOS";
	private static final String WHOLE_TOKEN = "TIM|CHP|MRK|PIC|EOS";
	private static final Pattern KEY = Pattern.compile( "(?md)^(" + KEYS + ")=" );

	private String mTxt;
	private Matcher mMatcher;
	private boolean mFound;
	private int mID;
	private String mData;

	public MebookToken( String txt )
	{
		mTxt = txt;
		mMatcher = KEY.matcher( txt );
		mFound = mMatcher.find();
	}

	public boolean next()
	{
		if ( !mFound )
		{
			return false;
		}
		int begin = mMatcher.start();
		String key = mMatcher.group( 1 );
		mID = KEYS.indexOf( key ) / 4;
		if ( WHOLE_TOKEN.indexOf( key ) < 0 )
		{
			begin = mMatcher.end();
		}
		mFound = mMatcher.find();
		int end = mFound ? mMatcher.start() : mTxt.length();
		mData = mTxt.substring( begin, end ).replaceFirst( "\r?\n\\z", "" );
		return true;
	}

	public int getID()
	{
		return mID;
	}

	public String getData()
	{
		return mData;
	}
}
