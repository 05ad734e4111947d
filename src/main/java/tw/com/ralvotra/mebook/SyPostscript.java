/*
 * Maps integer postscript field keys to their text. Setting a key again replaces its earlier
 * value.
 */
package tw.com.ralvotra.mebook;

import java.util.HashMap;

public class SyPostscript
{
	public HashMap<Integer, String> mData = new HashMap<Integer, String>();
		
	public SyPostscript()
	{
	}
	
	public final void setData( Integer key, String data )
	{
		mData.put( key, data );
	}
		
	public final String getData( Integer key )
	{
		return mData.get( key );
	}
}
