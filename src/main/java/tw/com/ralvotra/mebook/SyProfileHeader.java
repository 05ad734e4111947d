/*
 * Parses the 14-byte profile header: a four-byte tag that must match SyProfile.SY_PRO_TAG, three
 * two-digit counts, the valid-entry marker, a version byte and a two-byte serial number.
 */
package tw.com.ralvotra.mebook;

import java.io.FileInputStream;
import java.io.IOException;

public class SyProfileHeader
{
	static final int HD_SIZE = 14;
	int mTotalEntryNo;
	int mValidEntryNo;
	int mTotalSerialNo;
	int mValidValue;
	int mProfileVersion;
	int mProfileSerialNo;
	
	final void load( FileInputStream is ) throws MebookException, IOException
	{
		byte[] data = new byte[ HD_SIZE ];
		// Fills data from the current stream position. SyProfile.load relies on this read to move
		// the stream past the header.
		is.read( data );

		byte[] tag = new byte[ 4 ];
		System.arraycopy( data, 0, tag, 0, 4 );
		
		if ( new String( tag ).compareTo( SyProfile.SY_PRO_TAG ) != 0 )
		{
			throw new MebookException( "Not a SyProfile" );
		}

		// Each count is stored as two decimal digits, one per byte, so bytes 1 and 2 give 12.
		mTotalEntryNo = data[ 4 ] * 10 + data[ 5 ];
		mValidEntryNo = data[ 6 ] * 10 + data[ 7 ];
		mTotalSerialNo = data[ 8 ] * 10 + data[ 9 ];
		mValidValue = data[ 10 ];
		mProfileVersion = data[ 11 ];
		// Serial number is stored low byte first
		mProfileSerialNo = data[ 13 ] << 8 | data[ 12 ];
	}
}
