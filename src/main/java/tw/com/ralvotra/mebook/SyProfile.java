/*
 * Loads a license profile file and checks whether it authorizes a machine serial number or a
 * content ID. load reads the fixed header through SyProfileHeader, then copies the rest of the
 * file into mData at the same offsets as in the file. From the header counts it works out where
 * three tables begin: the serial numbers, then one validity byte per entry, then the content IDs.
 * The check methods walk these tables, decode each fixed-length ID with decodeID, and return OK or
 * an error code. load must succeed before either check method, or they return INVALID_PROFILE.
 */
package tw.com.ralvotra.mebook;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class SyProfile
{
	private static final String TAG = "SyProfile";
	private static boolean DEBUG = false;
	public static final int OK = 0;
	public static final int INVALID_PROFILE = 1;
	public static final int INVALID_SERIAL_NO = 2;
	public static final int INVALID_CONTENT_ID = 3;
	public static final String SY_PRO_TAG = "VRPF";
	public static final int TAG_SIZE = 4;
	static final int HEADER_SIZE = 40;
	static final int CONTENTID_LENGTH = 10;
	static final int SERIALNO_LENGTH = 11;
	
	public SyProfileHeader mHeader;
	public byte[] mData;
	public int mSerIDBegin;
	public int mValiadTableBegin;
	public int mContentIDBegin;
	
	public SyProfile()
	{
		mHeader = new SyProfileHeader();
	}

	/**
	 * XORs each byte with the key's characters, repeating the key as needed, so the result is as
	 * long as the input.
	 */
	static final String decodeID( byte[] id )
	{
		char[] key = "PLACEHOLDER".toCharArray();
		int keyLen = key.length;
		int idLen = id.length;
		byte[] decode = new byte[ idLen ];
		
		for ( int i = 0; i < idLen; ++ i )
		{
			decode[ i ] = (byte) ( ( id[ i ] ^ key[ i % keyLen ] ) & 0xff );
		}
		
		String strID = new String( decode );
		return strID;
	}
	
	public int checkContentIDWithinProfile( String contentID )
	{
		byte[] data = mData;
		
		if ( data != null )
		{
			SyProfileHeader header = mHeader;
			int validValue = header.mValidValue;
			int contentIdIndex = mContentIDBegin; 
			byte[] id = new byte[ CONTENTID_LENGTH ];
			int totalEntryNo = header.mTotalEntryNo;
			int validTableBegin = mValiadTableBegin;
			
			// The validity table has one byte per entry, in the same order as the content IDs. An
			// entry counts only when its byte equals the header's valid value.
			for ( int i = 0; i < totalEntryNo; ++ i )
			{
				if ( validValue == data[ validTableBegin + i ] )
				{
					// Valid Entry 
					System.arraycopy( data, contentIdIndex, id, 0, CONTENTID_LENGTH );
					
					if ( DEBUG )
					{
						Log.d( TAG, "contentIdIndex:" + contentIdIndex );
					}
					
					String strID = decodeID( id );
				
					if ( strID.compareTo( contentID ) == 0 )
					{
						return OK;
					}
				}  
				// Advances on every entry, valid or not, so the ID offset stays aligned with entry
				// i.
				contentIdIndex += CONTENTID_LENGTH;
			}
			
			return INVALID_CONTENT_ID;
		}
		
		return INVALID_PROFILE;
	}
	
	public int checkMachineIDWithinProfile( String machineID )
	{
		byte[] data = mData;
		
		if ( data != null )
		{
			int serIdIndex = mSerIDBegin; // Begin of serial number.
			byte[] ser = new byte[ SERIALNO_LENGTH ];
			// The last character of machineID is dropped before comparing. An ID from
			// Util.generateMachineID is eleven characters plus a checksum, which matches
			// SERIALNO_LENGTH.
			String strMID = machineID.substring( 0, machineID.length() - 1 );
			SyProfileHeader header = mHeader;
			int totalSerialNo = header.mTotalSerialNo;
			
			for ( int i = 0; i < totalSerialNo; ++ i )
			{
				System.arraycopy( data, serIdIndex, ser, 0, SERIALNO_LENGTH );
				String strSer = decodeID( ser );
				if ( strSer.compareTo( strMID ) == 0 )
				{
					return OK;
				}
				
				serIdIndex += SERIALNO_LENGTH;
			}
			
			return INVALID_SERIAL_NO;
		}
		
		return INVALID_PROFILE;
	}
	
	public static boolean isSyProfile( String file )
	{
		boolean ret = false;
		try 
		{
			FileInputStream is = new FileInputStream( file );
			byte[] tag = new byte[ 4 ];
			is.read( tag );
			is.close();
			
			if ( new String( tag ).compareTo( SY_PRO_TAG ) == 0 )
			{
				ret = true;
			}
		} 
		catch (IOException ex) 
		{
			ex.printStackTrace();
		}		
		
		return ret;
	}
	
	public boolean load( String file )
	{
		boolean ret = false;
		
		try
		{
			// A profile loads only once. A second call returns false and leaves the first data in
			// place.
			if ( mData != null )
			{
				return ret;
			}
			
			FileInputStream is = new FileInputStream( file );
			
			SyProfileHeader header = mHeader;
			header.load( is );
			
			File profileFile = new File( file ); 			
			int fSize = (int) profileFile.length(); 
			mData = new byte[ fSize ];
			//Read profile data start from 0xE. First 14 bytes are header tag and data.		
			is.read( mData, SyProfileHeader.HD_SIZE, mData.length - SyProfileHeader.HD_SIZE );
			is.close();
			mSerIDBegin = HEADER_SIZE;
			// For example, with 2 serials and 3 entries, serials take bytes 40 to 61, validity
			// bytes take 62 to 64, and content IDs start at 65.
			mValiadTableBegin = mSerIDBegin + header.mTotalSerialNo * SERIALNO_LENGTH;
			mContentIDBegin = mValiadTableBegin + header.mTotalEntryNo;
			ret = true;
		}
		catch ( IOException ex )
		{
			ex.printStackTrace();
		} 
		catch (MebookException e) 
		{
			e.printStackTrace();
		}
		
		return ret;
	}
}
