/*
 * Turns a book's text script into a SyContent of chapters, timed sentences and a postscript.
 * getContent walks MebookToken tokens and dispatches on the token ID. A time token closes the
 * current sentence and opens a new one, while most other tokens attach data to whichever sentence
 * is open. Vocabulary and highlight lists are sorted before a sentence is added. Times are counted
 * in tenths of a second and stored as that count times 100.
 */
package tw.com.ralvotra.mebook;

import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;
import java.util.Comparator;

public class SyParser
{
	private static final String TAG = "SyParser";
	private static final boolean DEBUG = false;
	/**
	 * Orders highlight strings by length, shortest first. Strings of equal length keep their order
	 * because Arrays.sort on objects is stable.
	 */
	private Comparator<String> comparator = new Comparator<String>() {

		@Override
		public int compare(String lhs, String rhs) {
			int l = lhs.length();
			int r = rhs.length();
			return l - r;
		}
		
	};
	
	/**
	 * Sorts vocabulary entries by word in descending lexicographic order, because the arguments
	 * are compared in reverse.
	 */
	private Comparator<SyVocInfo> comparatorVoc = new Comparator<SyVocInfo>() {

		@Override
		public int compare(SyVocInfo lhs, SyVocInfo rhs) {
			return rhs.mVoc.compareTo(lhs.mVoc);
		}		
	};	
	
	public final SyContent getContent( String txt ) throws MebookException
	{
		if ( txt.length() <= 0 )
		{
			throw new MebookException();
		}
	
		MebookToken tokens = new MebookToken( txt );
		SyContent content = new SyContent();
		getContent( tokens, content );
		return content;
	}
	
	/**
	 * Tokens that arrive before the first time token, other than chapter, postscript and
	 * end-of-script tokens, would find sentence still null.
	 */
	void getContent( MebookToken tokens, SyContent content ) throws MebookException
	{
		SySentence sentence = null;
		int tokenID;
		String strData;
		
		while ( tokens.next() )
		{
			strData = tokens.getData();
			tokenID = tokens.getID();
			
			switch ( tokenID )
			{
			// Time token: the open sentence ends at this time, and the returned new sentence
			// starts at it.
			case 0:
				sentence = timeProc( strData, sentence, content );
				break;
		
			case 4:
				mrkProc( strData, sentence );
				break;
						
			case 3:
				chpProc( strData, content );
				break;
							
			// Sentence highlights: a comma-separated list, stored shortest first.
			case 5:
				String[] aStr = TextUtils.split( strData, "[,]" );
				Arrays.sort( aStr, comparator );
				sentence.mHlt = aStr;
				break;
	
			// Tokens 6 and 4 (in mrkProc) have their first four characters stripped before the
			// value is stored.
			case 6:
				sentence.setData( tokenID, strData.substring( 4 ) );
				break;
				
			case 1:
			case 2:
			case 8:
			case 9:
			case 10:
				sentence.setData( tokenID, strData );
				break;
			
			case 12:
				postscriptProc( strData, content );
				break;
				
			case 13:
				content.mEosTime = getTime( strData );
				break;
				
			case 7:
			case 11:
				vocProc( strData, sentence );
				break;
				
			default:
				Log.e( TAG, "**Unknow token:" + strData );
				break;
			}
		} // while
		
		// The last sentence gets no closing time token, so it ends at the end-of-script time. It
		// is kept only if it holds data under key 1.
		if ( sentence != null && 
				sentence.mEndTime == null &&
				sentence.isDataValid( 1 ) )
		{
			sortVoc( sentence );
			sentence.mEndTime = content.mEosTime;
			content.addSentence( sentence );
		}
	}
	
	/**
	 * Rebuilds mVocInfo in comparatorVoc order. An empty list is left untouched.
	 */
	private void sortVoc( SySentence sentence )
	{
		if ( sentence.mVocInfo.size() > 0 )
		{
			int n = sentence.mVocInfo.size();
			SyVocInfo[] arrVocInfo = new SyVocInfo[ n ];
			sentence.mVocInfo.toArray( arrVocInfo );
			Arrays.sort( arrVocInfo, comparatorVoc );
			
			sentence.mVocInfo.clear();
			for ( int i = 0 ; i < n; ++ i )
			{
				sentence.mVocInfo.add( arrVocInfo[ i ] );
			}
		}
	}

	private void vocProc( String strData, SySentence sentence ) throws MebookException
	{	
		SyVocInfo vocInfo = new SyVocInfo();
		String str;
		String[] aStr;
		
		str = getVocTime( strData, vocInfo );
		
		// After the optional timing prefix, the text is split on '[' and ']' into word, bracketed
		// part and remainder. For example "word[a#b]rest" gives "word", "a#b" and "rest".
		aStr = TextUtils.split( str, "[\\[\\]]" );
		
		if ( aStr.length < 3 )
		{
			throw new MebookException();
		}

		vocInfo.mVoc = aStr[ 0 ].trim();
		vocInfo.mOthers = aStr[ 2 ].trim();		
		aStr = TextUtils.split( aStr[ 1 ], "[#]" ); // pronunciation, chinese,highlights	

		// Fields are separated by '#'. A single field is the phonetic. With two or more, the first
		// is not used, the second holds the middle time and highlights, and a third, if present,
		// is the phonetic.
		if ( 1 == aStr.length )
		{
			// pronunciation only
			vocInfo.mPhonetic = aStr[ 0 ].trim();
		}
		else if( aStr.length > 1 )
		{
			// pronunciation, chinese, highlights; two fields have no pronunciation
			if ( aStr.length > 2 )
			{
				vocInfo.mPhonetic = aStr[ 2 ].trim();
			}
			str = aStr[ 1 ];
			
			if ( str.length() > 0 )
			{
				// A middle time is exactly nine characters, in the form "<mm:ss.f>".
				if ( str.charAt( 0 ) == '<' )
				{
					// deal with the time of the middle pronunciation
					vocInfo.mMiddleTime = getVocTime( str.substring( 0, 9 ) );						
					str = str.substring( 9 );
				}
				
				// deal with highlights
				aStr = TextUtils.split( str, "[,]" );				
				
				if ( aStr.length > 0)
				{
					Arrays.sort( aStr, comparator );
					vocInfo.mHlt = aStr;
				}
			}	
		}
		
		sentence.mVocInfo.add( vocInfo );
	}

	private final SyTime<Integer> getVocTime( String strData ) 
			throws MebookException 
	{		
		// "<01:02.3>" splits into an empty string followed by "01", "02" and "3". That gives 1*600
		// + 2*10 + 3 = 623 tenths, stored as 62300.
		String[] aStr = TextUtils.split( strData, "[<:.>]" );	
		int nMinute;
		int nSecond;
		int nFrame; // tenths of a second, as in getTime
		int nTotalFrame;
		
		if ( aStr.length < 4 )
		{
			throw new MebookException();
		}
		else
		{
			// 00, mm, ss, ff		
			nMinute = Integer.parseInt( aStr[ 1 ] );
			nSecond = Integer.parseInt( aStr[ 2 ] );
			nFrame = Integer.parseInt( aStr[ 3 ] );
		}
		
		nTotalFrame = nMinute * 10 * 60 + nSecond * 10 + nFrame;
		return new SyTime<Integer>( nTotalFrame * 100 );
	}
	
	/**
	 * @param strData
	 * @param vocInfo
	 * @return strData without time information.
	 * @throws MebookException 
	 */
	private String getVocTime( String strData, SyVocInfo vocInfo ) throws MebookException
	{
		String str = strData;
		// A leading '<' marks two back-to-back nine-character times, begin then end. Together they
		// take the first 18 characters.
		if ( strData.charAt( 0 ) == '<' )
		{
			// deal with time
			str = strData.substring( 0, 18 );
			vocInfo.mBeginTime = getVocTime( str.substring( 0, 9 ) );
			vocInfo.mEndTime = getVocTime( str.substring( 9 ) );
			str = strData.substring( 18 );
		}
		
		return str;
	}
	
	private final void mrkProc( String strData, SySentence sentence )
	{
		// An empty mark is stored as "0", so key 4 is always marked present once a mark token
		// appears.
		String str = strData.substring( 4 );
		if ( str.length() > 0 )
		{
			sentence.setData( 4, str );
		}
		else
		{
			sentence.setData( 4, "0" );
		}
	}

	private final void postscriptProc( String strData, SyContent content ) throws MebookException
	{
		// next() is called before the current item's data is cut. Each item's data therefore ends
		// where the following item reports its end, and the last item's data runs to the end of
		// the string.
		PostscriptToken psToken = new PostscriptToken( strData );
		boolean hasNex = psToken.next();
		
		while ( hasNex )
		{
			int par = psToken.getPar();
			int begin = psToken.getDataBegin();		
			String data;
			
			hasNex = psToken.next();
			
			if ( hasNex )
			{
				data = strData.substring( begin, psToken.getDataEnd() );
			}
			else
			{
				data = strData.substring( begin );
			}
			
			content.mPostscript.setData( par, data );
		}
	}
	
	private final SyTime<Integer> getTime( String strData ) throws MebookException
	{
		// The text before the first '=', ':' or '.' is ignored. Minutes and seconds are required,
		// and tenths are optional, so "t=02:05" gives 2*600 + 5*10 = 1250 tenths.
		String[] aStr = TextUtils.split( strData, "[=:.]" );
		int nMinute;
		int nSecond;
		int nFrame;
		int nTotalFrame = 0; // 100ms as a unit
		int n = aStr.length;
		
		if ( n < 3 )
		{
			throw new MebookException();
		}
		else
		{
			nMinute = Integer.parseInt( aStr[ 1 ] );
			nSecond = Integer.parseInt( aStr[ 2 ] );				
			nTotalFrame = nMinute * 10 * 60 + nSecond * 10;
			
			if ( n >= 4 )
			{
				nFrame = Integer.parseInt( aStr[ 3 ] );
				nTotalFrame += nFrame;
			}
		}
		
		return new SyTime<Integer>( nTotalFrame * 100 );
	}
	
	/**
	 * 
	 * @param strData
	 * @param sentence
	 * @param content
	 * @return A new sentence object(=sentence) with time information will be created.
	 * @throws MebookException
	 */
	private SySentence timeProc( String strData, SySentence sentence, SyContent content ) 
			throws MebookException
	{
		SyTime<Integer> syTime = getTime( strData );
		
		if ( sentence != null )
		{
			sentence.mEndTime = syTime;
			sortVoc( sentence );
			content.addSentence( sentence );
		}
		
		sentence = new SySentence();
		sentence.mBeginTime = syTime;
		// A new sentence belongs to the most recently added chapter, or to index 0 when there are
		// no chapters yet.
		int arrSize = content.mChapter.size();
		if ( arrSize > 0 )
		{
			-- arrSize;
		}
		
		sentence.mChapterIndex = arrSize;
		return sentence;
	}
	
	final int getChpNo( String txt )
	{
		int number = 0;	
		// The chapter text after its four-character prefix is "number,name", for example
		// "12,Intro" gives 12 and "Intro". Without a comma, the number is 0 and the name is empty.
		int index = txt.indexOf( "," , 4 );
		
		if ( -1 != index )
		{
			String str = txt.substring( 4, index );
			number = Integer.valueOf( str );
		}
		
		return number;
	}	
		
	final String getChpName( String txt )
	{
		String str = "";
		int index = txt.indexOf( "," , 4 );
		
		if ( -1 != index )
		{
			str = txt.substring( index + 1 );
		}
	
		return str;
	}

	void chpProc( String strData, SyContent content )
	{
		SyChapter chapter = new SyChapter();		
		chapter.mNo = getChpNo( strData );	
		chapter.mName = getChpName( strData );
		
		int index = content.getTotalSentence();
		// Points one past the current sentence count returned by getTotalSentence.
		chapter.mSentenceIndex = index + 1; 
		
		content.mChapter.add( chapter );
	}
}
