package tw.com.ralvotra.mebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class SyInputStream extends RandomAccessFile
{
	private String mCharsetName = "ISO-8859-1";

	public SyInputStream( String fileName )
		throws FileNotFoundException
	{
		super( fileName, "r" );
	}

	public void setCharsetName( String charsetName )
	{
		mCharsetName = charsetName;
	}

	/**
	 * Drops the padding, NULs and spaces, at the end.
	 */
	public String readFixedString( int len )
		throws IOException
	{
		return readString( len ).replaceFirst( "[\\x00 ]+\\z", "" );
	}

	/**
	 * Keeps what precedes the first NUL.
	 */
	public String readNulTerminatedString( int len )
		throws IOException
	{
		return readString( len ).split( "\0", 2 )[ 0 ];
	}

	public int readDigit( int len )
		throws IOException
	{
		return Integer.parseInt( readFixedString( len ) );
	}

	private String readString( int len )
		throws IOException
	{
		byte[] buf = new byte[ len ];
		readFully( buf );
		return new String( buf, mCharsetName );
	}
}
