package connect.the.dots.gifs.drawing.puzzle.deepdrafts;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes GifFrames as a GIF that GifDecoder reads back. Each frame's bitmap gets a 256-colour
 * local table from ColorQuantizer and LZW-compressed indexes. Before it go a graphic control
 * extension with the delay, an 0xfa extension with its FrameInfo blocks (11 bytes each: left, top,
 * right, bottom, the gesture as one byte and the target frame) and, when getX() is set, an 0xfb
 * extension with the frame to go to next. Frames are scaled to the size of the first one.
 */
class GifEncoder {
    private OutputStream out;
    // -1 writes no NETSCAPE2.0 extension; 0 loops forever.
    private int repeat = -1;
    // In milliseconds; written in hundredths of a second.
    private int delay;
    private int width;
    private int height;
    private boolean firstFrame;

    // LZW output: bits not yet written and the sub-block being filled.
    private int bitBuffer;
    private int bitCount;
    private byte[] block = new byte[255];
    private int blockSize;

    void start(OutputStream out) throws IOException {
        this.out = out;
        firstFrame = true;
        writeString("GIF89a");
    }

    void setRepeat(int repeat) {
        this.repeat = repeat;
    }

    void setDefaultDelay(int delay) {
        this.delay = delay;
    }

    void addFrame(GifFrame frame) throws IOException {
        Bitmap bitmap = frame.getBitmap();
        if (firstFrame) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            writeScreenDescriptor();
            firstFrame = false;
        } else if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }

        int[] argb = new int[width * height];
        bitmap.getPixels(argb, 0, width, 0, 0, width, height);
        byte[] bgr = new byte[argb.length * 3];
        for (int i = 0, j = 0; i < argb.length; i++) {
            bgr[j++] = (byte) argb[i];
            bgr[j++] = (byte) (argb[i] >> 8);
            bgr[j++] = (byte) (argb[i] >> 16);
        }
        ColorQuantizer quantizer = new ColorQuantizer(bgr, bgr.length, 10);
        byte[] palette = quantizer.quantize();
        byte[] indexes = new byte[argb.length];
        for (int i = 0, j = 0; i < indexes.length; i++, j += 3) {
            indexes[i] = (byte) quantizer.searchIndex(bgr[j] & 0xff, bgr[j + 1] & 0xff, bgr[j + 2] & 0xff);
        }

        // Graphic control extension: no disposal, no transparency, the delay.
        writeBytes(0x21, 0xf9, 4, 0);
        writeShort(delay / 10);
        writeBytes(0, 0);

        List blocks = frame.getBlocks();
        if (!blocks.isEmpty()) {
            writeBytes(0x21, 0xfa, blocks.size() * 11);
            for (Object o : blocks) {
                FrameInfo info = (FrameInfo) o;
                writeShort(info.getLeft());
                writeShort(info.getTop());
                writeShort(info.getRight());
                writeShort(info.getBottom());
                out.write(info.getDelay());
                writeShort(info.getDisposal());
            }
            out.write(0);
        }
        if (frame.getNextFrame() >= 0) {
            writeBytes(0x21, 0xfb, 2);
            writeShort(frame.getNextFrame());
            out.write(0);
        }

        // Image descriptor with a local table of 256 colours, stored as r, g, b.
        writeBytes(0x2c);
        writeShort(0);
        writeShort(0);
        writeShort(width);
        writeShort(height);
        writeBytes(0x87);
        for (int i = 0; i < palette.length; i += 3) {
            writeBytes(palette[i + 2] & 0xff, palette[i + 1] & 0xff, palette[i] & 0xff);
        }
        writeImageData(indexes);
    }

    void finish() throws IOException {
        out.write(0x3b);
        out.flush();
    }

    private void writeScreenDescriptor() throws IOException {
        writeShort(width);
        writeShort(height);
        // No global colour table; background index and pixel aspect 0.
        writeBytes(0, 0, 0);
        if (repeat >= 0) {
            writeBytes(0x21, 0xff, 11);
            writeString("NETSCAPE2.0");
            writeBytes(3, 1);
            writeShort(repeat);
            out.write(0);
        }
    }

    /**
     * LZW with 8-bit symbols: codes start at 9 bits and grow up to 12; when the table is full a
     * clear code starts it again.
     */
    private void writeImageData(byte[] indexes) throws IOException {
        final int clear = 256;
        final int end = 257;
        out.write(8);
        bitBuffer = 0;
        bitCount = 0;
        blockSize = 0;
        Map<Integer, Integer> table = new HashMap<>();
        int next = end + 1;
        int codeSize = 9;
        writeCode(clear, codeSize);
        int prefix = indexes[0] & 0xff;
        for (int i = 1; i < indexes.length; i++) {
            int symbol = indexes[i] & 0xff;
            Integer code = table.get((prefix << 8) | symbol);
            if (code != null) {
                prefix = code;
                continue;
            }
            writeCode(prefix, codeSize);
            if (next < 4096) {
                table.put((prefix << 8) | symbol, next++);
                if (next > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                writeCode(clear, codeSize);
                table.clear();
                next = end + 1;
                codeSize = 9;
            }
            prefix = symbol;
        }
        writeCode(prefix, codeSize);
        writeCode(end, codeSize);
        if (bitCount > 0) {
            writeDataByte(bitBuffer);
        }
        if (blockSize > 0) {
            out.write(blockSize);
            out.write(block, 0, blockSize);
        }
        out.write(0);
    }

    private void writeCode(int code, int codeSize) throws IOException {
        bitBuffer |= code << bitCount;
        bitCount += codeSize;
        while (bitCount >= 8) {
            writeDataByte(bitBuffer);
            bitBuffer >>= 8;
            bitCount -= 8;
        }
    }

    private void writeDataByte(int value) throws IOException {
        block[blockSize++] = (byte) value;
        if (blockSize == 255) {
            out.write(255);
            out.write(block, 0, 255);
            blockSize = 0;
        }
    }

    private void writeShort(int value) throws IOException {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
    }

    private void writeBytes(int... values) throws IOException {
        for (int value : values) {
            out.write(value);
        }
    }

    private void writeString(String s) throws IOException {
        for (int i = 0; i < s.length(); i++) {
            out.write(s.charAt(i));
        }
    }
}
