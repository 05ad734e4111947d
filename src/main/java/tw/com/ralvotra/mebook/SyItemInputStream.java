/*
 * Reads one tagged item record from a book file and loads, skips or keeps the record's data
 * according to the caller's build flags. The item's tag, header size and four 32-bit fields are
 * read first. Each field passes through swabInt to reverse its byte order. The stream offset where
 * the data begins is then recorded. Only leaf items have data handled here; for a node, the stream
 * is left right after its header.
 */
package tw.com.ralvotra.mebook;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SyItemInputStream extends SyInputStream
{
	/**
	 * Reverses the four bytes of x, for example 0x11223344 becomes 0x44332211, so each int that
	 * readInt returns is turned into the file's opposite byte order.
	 */
	public static final int swabInt( int x )
	{
		return (x ) << 24 | (x ) >>> 24 |
			(x << 8) & 0x00ff0000 |
			(x >> 8) & 0x0000ff00 ;
	}

	public SyItemInputStream( String fileName )
		throws FileNotFoundException
	{
		super( fileName );		
	}
	
	public boolean readSyItem( SyItem item, int buildType )
		throws IOException
	{
		try 
		{
			// Any read failure in this block is reported as false rather than thrown, so callers
			// can treat a truncated file like an invalid item.
			item.mID = readFixedString( SyItem.SY_TAG_LEN );
			item.mHdSize = read();
			item.mFlag = swabInt( readInt() );
			item.mItem = swabInt( readInt() );
			item.mValue = swabInt( readInt() );
			item.mSize = swabInt( readInt() );
			// Saved before any data is read or skipped, so mPosition always points at the start of
			// this item's data.
			item.mPosition = getFilePointer();
		}
		catch ( IOException ex )
		{
			ex.printStackTrace();
			return false;
		}

		// A negative size is rejected here because it would reach skipBytes or readLeafData.
		if ( SyItem.isValidate( item ) == false || item.mSize < 0 )
		{
			return false;
		}
		
		if ( SyItem.isNode( item ) == false )
		{
			// BT_HEAD_ONLY wins over every other flag. Otherwise BT_ALL reads every leaf,
			// BT_DATA_INCLUDE reads leaves that SyItem.isType matches, and BT_DATA_EXCLUDE reads
			// the leaves it does not match.
			if ( ( buildType & SyBook.BT_HEAD_ONLY ) != 0 ) 
			{
				// Skip entire leaf's data
				skipBytes( item.mSize );
			}
			else if ( ( buildType & SyBook.BT_ALL ) != 0
					|| ( ( buildType & SyBook.BT_DATA_INCLUDE ) != 0 && 
							SyItem.isType( item, buildType ) )
					|| ( ( buildType & SyBook.BT_DATA_EXCLUDE ) != 0 && 
							SyItem.isType( item, buildType ) == false ) )
			{
				// Read the leaf data selected by the build flags and the leaf type
				item.mLeafData = readLeafData( item.mSize );
				// Null means the stream ended before mSize bytes arrived.
				if ( item.mLeafData == null )
				{
					return false;
				}
			}
			else
			{				
				skipBytes( item.mSize );
			}

		}
		
		return true;
	}

	private byte[] readLeafData( int size )
		throws IOException
	{
		// Reads in pieces of at most 8192 bytes. The last piece gets an exact-size array so read
		// can never take bytes past this leaf.
		int bufSize = Math.min( size, 8192 );
		ByteArrayOutputStream out = new ByteArrayOutputStream( bufSize );
		byte[] buf = new byte[ bufSize ];
		int remaining = size;

		while ( remaining > 0 )
		{
			byte[] chunk = remaining < buf.length ? new byte[ remaining ] : buf;
			int n = read( chunk );
			// A read of zero or fewer bytes means end of stream, so the partial data is dropped.
			if ( n <= 0 )
			{
				return null;
			}
			out.write( chunk, 0, n );
			remaining -= n;
		}

		return out.toByteArray();
	}
}
