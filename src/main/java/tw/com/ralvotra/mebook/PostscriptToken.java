package tw.com.ralvotra.mebook;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Walks the "<n>" markers of a PST token; postscript n runs from getDataBegin() to the next
 * marker's getDataEnd().
 */
public class PostscriptToken
{
	private static final Pattern MARKER = Pattern.compile( "<(\\d+)>" );

	private Matcher mMatcher;

	public PostscriptToken( String txt )
	{
		mMatcher = MARKER.matcher( txt );
	}

	public boolean next()
	{
		return mMatcher.find();
	}

	public int getPar()
	{
		return Integer.parseInt( mMatcher.group( 1 ) );
	}

	public int getDataBegin()
	{
		return mMatcher.end();
	}

	public int getDataEnd()
	{
		return mMatcher.start();
	}
}
