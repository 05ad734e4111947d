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
 * Builds mebook files as /work/shared/MEBOOK-FORMAT.md describes them; encode mode 0, no chapter.
 */
public class MebookFixture {

	static final Charset BIG5 = Charset.forName("Big5");
	static final byte[] MP3 = {(byte) 0xFF, (byte) 0xFB, (byte) 0x90, 0x64, 0, 0, 0, 0};

	public static void plainSy(File f, String contentId, String bookId, String title, String articleKey, String article) {
		write(f, header(contentId, bookId, title), tree(articleKey, article));
	}

	public static void planBook(File f, String contentId, String title, String article) {
		write(f, MP3, lyrics(contentId, title, article));
	}

	public static void syBook(File f, String contentId, String bookId, String title, String articleKey, String article) {
		write(f, MP3, section(true, cat(header(contentId, bookId, title), tree(articleKey, article))));
	}

	public static void imgBook(File f, String contentId, String title, String article, String picId, byte[] jpg) {
		byte[] tree = cat(item("ROOT", 0, null), item("NDIMG", 0, null), item(picId, 8, jpg));
		write(f, MP3, section(true, cat(header(contentId, "", title), tree)), lyrics(contentId, title, article));
	}

	public static byte[] jpg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "jpg", out);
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
		return Arrays.copyOf(s.getBytes(BIG5), len);
	}

	// "SY", content id, major, minor, UI mode, encode mode, trial days, reserved, chapter count 0,
	// title, book id, then sub id, 62 bytes and one empty chapter: 200 bytes.
	static byte[] header(String contentId, String bookId, String title) {
		return cat(pad("SY", 2), pad(contentId, 10), pad("010000000000000000", 18), pad(title, 48),
				pad(bookId, 12), new byte[110]);
	}

	// An item: id, head size 24, flag, child count (1 for a node), value, size, leaf data.
	static byte[] item(String id, int flag, byte[] data) {
		data = data == null ? new byte[0] : data;
		ByteBuffer b = ByteBuffer.allocate(24 + data.length).order(ByteOrder.LITTLE_ENDIAN);
		b.put(pad(id, 7)).put((byte) 24).putInt(flag).putInt(flag == 0 ? 1 : 0).putInt(0).putInt(data.length);
		return b.put(data).array();
	}

	static byte[] tree(String key, String article) {
		byte[] text = item("FMFNT".equals(key) ? "TFNTXT" : key, 4, article.getBytes(Charset.forName("UTF-16LE")));
		return cat(item("ROOT", 0, null), "FMFNT".equals(key) ? item(key, 0, null) : new byte[0], text);
	}

	static byte[] lyrics(String contentId, String title, String article) {
		return section(false, cat(header(contentId, "", title), article.getBytes(BIG5)));
	}

	// Begin tag, 14 characters, size digits, payload, offset digits, end tag, then a "TAG" block.
	static byte[] section(boolean book, byte[] payload) {
		int n = book ? 12 : 5;
		String size = String.format("%0" + n + "d", payload.length);
		String offset = String.format("%0" + (book ? 12 : 6) + "d", 25 + n + payload.length);
		return cat(pad((book ? "SYBOOKBEGIN" : "LYRICSBEGIN") + "00000000000000" + size, 25 + n), payload,
				pad(offset + (book ? "SYBOOK100" : "LYRICS200") + "TAG", offset.length() + 137));
	}
}
