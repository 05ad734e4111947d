/*
 * Descrambles in place: types 1 and 3 flip each byte's top bit, and types 2 and 4 XOR bytes with
 * the repeating key string.
 */
package tw.com.ralvotra.mebook;

public class SyDecrypt {

	public static void decrypt(int encType, byte[] buf) {
		
		if (1 == encType || 3 == encType) {
			for (int k = 0, bufLen = buf.length; k < bufLen; k++) {
				buf[k] ^= (byte) 0x80;
			}
		} else if (2 == encType || 4 == encType) {
			String key = "VICTORDARCHENGKEVINJACKCHRISJASON";
			for (int k = 0, nKeyLength=key.length(); k < buf.length; k++) {
				buf[k] ^= key.charAt(k % nKeyLength);
			}
		}
	}

	private SyDecrypt() {
		// do nothing here
	}
}
