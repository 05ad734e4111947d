/*
 * Writes mebook test files byte by byte. cat joins the parts and pad fixes a Big5 string to a
 * width; header, item and tree build a book's header and item tree; section wraps a payload in
 * begin and end tags; encrypt applies an encode mode. The public builders choose the layout:
 * planBook writes MP3 plus lyrics, syBook MP3 plus a book section, and imgBook both sections with
 * a picture item. plainSy writes a bare header and tree, with no frame or tags.
 */
package tw.com.ralvotra;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

/**
 * Builds mebook files: an MP3 frame, then a book section ("SYBOOKBEGIN", header and item tree) and/or
 * a lyrics section ("LYRICSBEGIN", header and Big5 article), each closed by its offset, end tag and
 * "TAG" block. Headers have no chapter; the article is encrypted by the header's encode mode.
 */
public class MebookFixture {

	/**
	 * Used for titles, IDs and the lyrics article; the book tree's article is UTF-16LE instead.
	 */
	static final Charset BIG5 = Charset.forName("Big5");
	/**
	 * Starts with the MPEG frame sync 0xFFFB, so each file begins as audio.
	 */
	static final byte[] MP3 = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64, 0, 0, 0, 0};

	public static void plainSy(File f, String contentId, String bookId, String title, String articleKey, String article) {
		// No MP3 frame and no section tags: just the header and the tree.
		write(f, header(contentId, bookId, title, 0), tree(articleKey, article, 0));
	}

	public static void planBook(File f, String contentId, String title, String article) {
		planBook(f, contentId, title, article, 0);
	}

	public static void planBook(File f, String contentId, String title, String article, int enc) {
		write(f, MP3, lyrics(contentId, title, article, enc));
	}

	public static void syBook(File f, String contentId, String bookId, String title, String articleKey, String article) {
		syBook(f, contentId, bookId, title, articleKey, article, 0);
	}

	public static void syBook(File f, String contentId, String bookId, String title, String articleKey, String article,
			int enc) {
		// enc goes both into the header and into the article's encryption, so the reader can undo
		// it.
		write(f, MP3, section(true, cat(header(contentId, bookId, title, enc), tree(articleKey, article, enc))));
	}

	/** The picture's flag is 8 for a JPG, 5 for a DIB (a BMP without its 14-byte file header). */
	public static void imgBook(File f, String contentId, String title, String article, String picId, int flag,
			byte[] pic) {
		// The tree is ROOT, then an NDIMG node, then the picture leaf with its flag.
		byte[] tree = cat(item("ROOT", 0, null), item("NDIMG", 0, null), item(picId, flag, pic));
		// A book section and then a lyrics section, both after the MP3 frame.
		write(f, MP3, section(true, cat(header(contentId, "", title, 0), tree)), lyrics(contentId, title, article, 0));
	}

	/** A 2 by 1 picture, its left pixel red, in ImageIO's format "jpg" or "bmp". */
	public static byte[] picture(String format) {
		BufferedImage img = new BufferedImage(2, 1, BufferedImage.TYPE_INT_RGB);
		// Only the left pixel is set; the right one stays black.
		img.setRGB(0, 0, 0xFF0000);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	static void write(File f, byte[]... parts) {
		try {
			Files.write(f.toPath(), cat(parts));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	static byte[] cat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.writeBytes(p);
		}
		return out.toByteArray();
	}

	static byte[] pad(String s, int len) {
		// Truncates or zero-pads the Big5 bytes to len; "SY" at width 2 gives its two ASCII bytes.
		return Arrays.copyOf(s.getBytes(BIG5), len);
	}

	// "SY", content id, major, minor, UI mode, encode mode, trial days, reserved, chapter count 0,
	// title, book id, then sub id, 62 bytes and one empty chapter: 200 bytes.
	static byte[] header(String contentId, String bookId, String title, int enc) {
		// Widths 2 + 10 + 18 + 48 + 12 + 110 = 200. The 18-digit run carries enc at index 7, so
		// enc 2 gives 010000020000000000.
		return cat(pad("SY", 2), pad(contentId, 10), pad("0100000" + enc + "0000000000", 18), pad(title, 48),
				pad(bookId, 12), new byte[110]);
	}

	// Encode mode 1 flips each byte's high bit, 2 XORs it with a repeating key, 0 leaves it.
	static byte[] encrypt(int enc, byte[] b) {
		String key = "VICTORDARCHENGKEVINJACKCHRISJASON";
		for (int i = 0; i < b.length; i++) {
			// XOR undoes itself, so encrypting twice gives the bytes back; the array is changed in
			// place and returned.
			b[i] ^= enc == 1 ? 0x80 : enc == 2 ? key.charAt(i % key.length()) : 0;
		}
		return b;
	}

	// An item: id, head size 24, flag, child count (1 for a node), value, size, leaf data.
	public static byte[] item(String id, int flag, byte[] data) {
		data = data == null ? new byte[0] : data;
		// The 24 head bytes are 7 for the id, 1 for the head size and four little-endian ints.
		ByteBuffer b = ByteBuffer.allocate(24 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		// Flag 0 makes a node with one child; any other flag makes a leaf with none.
		b.put(pad(id, 7)).put((byte) 24).putInt(flag).putInt(flag == 0 ? 1 : 0).putInt(0).putInt(data.length);
		return b.put(data).array();
	}

	static byte[] tree(String key, String article, int enc) {
		// With FMFNT, the text item is TFNTXT under an FMFNT node; any other key names the text
		// item itself. The article is UTF-16LE, then encrypted.
		byte[] text = item("FMFNT".equals(key) ? "TFNTXT" : key, 4,
				encrypt(enc, article.getBytes(Charset.forName("UTF-16LE"))));
		return cat(item("ROOT", 0, null), "FMFNT".equals(key) ? item(key, 0, null) : new byte[0], text);
	}

	static byte[] lyrics(String contentId, String title, String article, int enc) {
		return section(false, cat(header(contentId, "", title, enc), encrypt(enc, article.getBytes(BIG5))));
	}

	// Begin tag, 14 characters, size digits, payload, offset digits, end tag, then a "TAG" block.
	static byte[] section(boolean book, byte[] payload) {
		// n is the width of the size digits: 12 for a book, 5 for lyrics.
		int n = book ? 12 : 5;
		String size = String.format("%0" + n + "d", payload.length);
		// The offset covers the begin block (25 + n) and the payload. A 200-byte lyrics payload
		// gives 25 + 5 + 200 = 230, written 000230.
		String offset = String.format("%0" + (book ? 12 : 6) + "d", 25 + n + payload.length);
		// The begin block is an 11-character tag, 14 zeros and n size digits, 25 + n bytes in all.
		// The end block is the offset digits, the end tag and TAG, zero-padded to offset length +
		// 137 bytes.
		return cat(pad((book ? "SYBOOKBEGIN" : "LYRICSBEGIN") + "00000000000000" + size, 25 + n), payload,
				pad(offset + (book ? "SYBOOK100" : "LYRICS200") + "TAG", offset.length() + 137));
	}
}
