/*
 * Builds a complete BMP file by putting the 14-byte file header in front of bytes that begin with
 * a 40-byte info header, followed by any palette and the pixels. encodeBMP reads the bit count and
 * used-colour count from those bytes to find where the pixels start. swapEndian turns the
 * big-endian ints that DataOutputStream writes into the little-endian fields the format needs.
 */
package tw.com.ralvotra.mebook;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BMPGenerator {

    static final int BITMAP_FILE_HEADER_SIZE = 14;
    static final int BITMAP_INFO_HEADER_SIZE = 40;

    /**
     * Reverses the byte order. For example, 0x00000436 becomes 0x36040000, so writeInt emits 36 04
     * 00 00.
     */
    static final int swapEndian(int i) {
        int b1 = i & 0xff;
        int b2 = (i >> 8) & 0xff;
        int b3 = (i >> 16) & 0xff;
        int b4 = (i >> 24) & 0xff;

        return b1 << 24 | b2 << 16 | b3 << 8 | b4 << 0;
    }

    /**
     * The output is always 14 + bmpData.length bytes: 2 type bytes, then three 4-byte fields
     * (size, reserved, pixel offset), then the input unchanged.
     */
    public static byte[] encodeBMP(byte[] bmpData) throws IOException {
        int entrySizeReal = BITMAP_FILE_HEADER_SIZE + bmpData.length;

        // WRITE
        ByteArrayOutputStream baos = new ByteArrayOutputStream(
                entrySizeReal);
        DataOutputStream dos = new DataOutputStream(baos);
        // BITMAP FILE HEADER
        // bfType, 2 bytes
        dos.writeByte('B');
        dos.writeByte('M');
        // bfSize, 4 bytes, little endian
        dos.writeInt(swapEndian(entrySizeReal)); // total size
        // bfReserved1 & 2, 2 + 2 bytes
        dos.writeInt(0);
        // bfOffBits, 4 bytes, little endian
        ByteArrayInputStream bais = new ByteArrayInputStream(bmpData);
        // Skipping 14 bytes of the info header (size, width, height, planes) lands on the 2-byte
        // little-endian biBitCount.
        bais.skip(BITMAP_FILE_HEADER_SIZE);
        int biBitCount = 0;
        int temp = bais.read() & 0xFF;
        biBitCount = temp << (8 * 0);
        temp = bais.read() & 0xFF;
        biBitCount |= temp << (8 * 1);
        // After biBitCount ends at offset 16, skipping 16 bytes lands on biClrUsed at offset 32.
        bais.skip(16); // skip to biClrUsed
        int colorNumber = 0;
        temp = bais.read() & 0xFF;
        colorNumber = temp << (8 * 0);
        temp = bais.read() & 0xFF;
        colorNumber |= temp << (8 * 1);
        temp = bais.read() & 0xFF;
        colorNumber |= temp << (8 * 2);
        temp = bais.read() & 0xFF;
        colorNumber |= temp << (8 * 3);
        bais.close();

        // A non-zero biClrUsed sets the palette length. Otherwise it is 2^bitcount up to 8 bits
        // and empty above. For example, 8-bit with biClrUsed 0 gives 256 entries of 4 bytes and a
        // pixel offset of 14+40+1024 = 1078.
        int numColors = 0;
        if (colorNumber > 0) {
            numColors = colorNumber;
        } else {
            // no palette
            if (biBitCount > 8) {
                numColors = 0;
            } else {
                numColors = (1 << biBitCount);
            }
        }
        // file header + info header + palette
        int colorSize = numColors * 4;
        dos.writeInt(swapEndian(BITMAP_FILE_HEADER_SIZE
                + BITMAP_INFO_HEADER_SIZE
                + colorSize));
        dos.write(bmpData, 0, bmpData.length);

        byte[] ret = baos.toByteArray();
        baos.close();
        if (ret.length != entrySizeReal) {
            throw new RuntimeException("bad math");
        }
        return ret;
    }

    private BMPGenerator() {
    }
}
