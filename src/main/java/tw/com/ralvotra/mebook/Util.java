/*
 * Derives a twelve-character machine ID from a device identifier, made of eleven encoded
 * characters followed by a checksum character. The identifier is padded and reversed. Four of its
 * bytes build an eight-byte key, and each output character depends on the previous one, so
 * changing one input byte changes every later character.
 */
package tw.com.ralvotra.mebook;

public class Util
{
	static final String codeTab = "ABCD23456789XYZEFGHJKLMNPQRSTUVW";
	static final String serIdTab = "uvwxyzABCD23456789XYZabcdefghjkmnpqrstEFGHJKLMNPQRSTUVW";
		
	public static final String generateMachineID( String imei  )
	{
		char[] code = codeTab.toCharArray();	
		
		if ( imei != null )
		{
			StringBuilder sbImei = new StringBuilder( imei );
			int imeiLen = sbImei.length();
			
			// Right-pads with '0' to 15 characters so that indices up to 14 exist after reversal.
			if ( imeiLen < 15 ) // 0 padding for IMEI shorter than 15.
			{
				int count = 15 - imeiLen;
				
				for ( int k = 0; k < count; ++ k )
				{
					sbImei.append( '0' );
				}
			}
				
			StringBuilder reversedImei = sbImei.reverse();
			byte[] id = reversedImei.toString().getBytes();
			byte[] key = new byte[ 8 ];
			
			// Generate key
			for ( int i = 0, maxLen = key.length >> 1; i < maxLen; ++ i )
			{
				// Key bytes come in pairs from reversed positions 11 to 14. The even byte is (byte
				// - 47) shifted left by i+1, and the odd byte is the byte plus i+1, each cut to a
				// byte.
				key[ i * 2 ] = (byte) ( ( id[ i + 11 ] - 47 ) << ( i + 1 ) );
				key[ i * 2 + 1 ] = (byte) ( id[ i + 11 ] + ( i + 1 ) );
			}
			
			// Encode
			char[] ret = new char[ 11 ];		
			int keyLen = key.length;
			int codeLen = code.length;
			int retLen = ret.length;		
			int pCode = key[ keyLen - 1 ];
			
			for ( int j = 0; j < retLen; ++ j )
			{
				// The addition binds tighter than the mask, so (pCode + id[j]) is masked to 0..255
				// and then XORed with a key byte. e then selects one of the 32 code characters.
				int e = ( pCode + id[ j ] & 0xff ) ^ ( key[ j % keyLen ] & 0xff );					
				ret[ j ] = code[ (int) ( e % codeLen ) ];			
				pCode = e;
			}
			
			char checkSum = genMachineIDChecksum( ret );
			String mID = new String( ret ) + checkSum;

			return mID;
		}
		
		// A null identifier gives a fixed string of twelve zeros.
		return "000000000000";  // length 12
	}
	
	public static final char genMachineIDChecksum( char[] id )
	{
		String tab = serIdTab;
		int tabLen = tab.length();
		int nCheckSum = 0;
		int idLen = id.length;
		
		for ( int i = 0; i < idLen; ++ i )
		{
			// Adds each character's low byte and then rotates the eight-bit sum left by one. The
			// final value, modulo the table length, picks the checksum character.
			nCheckSum += id[ i ] & 0xff;
			nCheckSum = ( nCheckSum << 1 | ( nCheckSum & 0x80 ) >> 7 ) & 0xff;
		}
		
		char chCheckSum = tab.charAt( nCheckSum % tabLen );
		return chCheckSum;
	}
}
