/*
 * Writes an animated GIF frame by frame. start emits the signature, and the first addFrame adds
 * the screen descriptor and the optional loop extension. Every addFrame writes a control
 * extension, an image descriptor with its own colour table, and LZW-compressed indices. finish
 * writes the trailer. Delay and transparent colour apply to frames added after they are set, while
 * repeat is read only on the first frame. Alpha is ignored; only RGB selects colours.
 */
package com.ralvarex.videoutils.code.readpix;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;

/**
 * GIF89a 编码器，输入原始 RGBA 帧（自上而下的行）。
 * 每帧用局部调色板：不同颜色不超过 256 个时原样保留，否则量化到 6×7×6 的均匀调色板。
 */
public class AnimatedGifEncoder {
    private OutputStream out;
    private boolean started = false;
    private boolean firstFrame = true;
    /**
     * A negative value means no loop extension is written.
     */
    private int repeat = -1;
    private int delay = 0; // 1/100 秒
    /**
     * -1 means no transparent colour; otherwise a 24-bit RGB value.
     */
    private int transparent = -1;

    public boolean start(OutputStream os) {
        if (os == null) {
            return false;
        }
        out = os;
        firstFrame = true;
        try {
            out.write("GIF89a".getBytes("US-ASCII"));
            started = true;
        } catch (IOException e) {
            started = false;
        }
        return started;
    }

    /** 0 无限循环，-1 不写循环扩展 */
    public void setRepeat(int iter) {
        repeat = iter;
    }

    /** 这个 RGB 颜色的像素画成透明 */
    public void setTransparent(int rgb) {
        transparent = rgb & 0xffffff;
    }

    public void setDelay(int ms) {
        // GIF delays are hundredths of a second, so 45 ms rounds to 5 and 44 ms to 4.
        delay = Math.round(ms / 10f);
    }

    public boolean addFrame(byte[] rgba, int width, int height) {
        if (!started || rgba == null || width <= 0 || height <= 0 || rgba.length < width * height * 4) {
            return false;
        }
        try {
            if (firstFrame) {
                writeShort(width);
                writeShort(height);
                // Packed field 0 means no global colour table, followed by background index 0 and
                // aspect ratio 0.
                out.write(new byte[]{0, 0, 0}); // 无全局调色板
                if (repeat >= 0) {
                    // Application extension carrying the loop count, written little-endian; 0
                    // loops forever.
                    out.write(new byte[]{0x21, (byte) 0xff, 11});
                    out.write("NETSCAPE2.0".getBytes("US-ASCII"));
                    out.write(new byte[]{3, 1});
                    writeShort(repeat);
                    out.write(0);
                }
                firstFrame = false;
            }
            int n = width * height;
            byte[] indexed = new byte[n];
            int[] palette = new int[256];
            int count = 0;
            HashMap<Integer, Integer> colors = new HashMap<>();
            // Counting stops at the 257th colour, since exact indexing is then impossible and the
            // uniform palette is used instead.
            for (int i = 0; i < n && count <= 256; i++) {
                int rgb = rgb(rgba, i);
                if (!colors.containsKey(rgb)) {
                    if (count < 256) {
                        palette[count] = rgb;
                    }
                    colors.put(rgb, count++);
                }
            }
            int transIndex = -1;
            if (count <= 256) {
                for (int i = 0; i < n; i++) {
                    indexed[i] = (byte) (int) colors.get(rgb(rgba, i));
                }
                if (transparent >= 0 && colors.containsKey(transparent)) {
                    transIndex = colors.get(transparent);
                }
            } else {
                // 252 = 6 × 7 × 6 levels; entry i holds red i/42, green (i/6)%7 and blue i%6, each
                // scaled to 0–255.
                count = 252;
                for (int i = 0; i < count; i++) {
                    palette[i] = (i / 42 * 51) << 16 | (i / 6 % 7 * 255 / 6) << 8 | (i % 6 * 51);
                }
                for (int i = 0; i < n; i++) {
                    // For example, (255,128,0) gives r 5, g 3, b 0 and index 5×42 + 3×6 = 228,
                    // whose palette entry is (255,127,0).
                    indexed[i] = (byte) uniformIndex(rgb(rgba, i));
                }
                if (transparent >= 0) {
                    // With the uniform palette, the transparent colour shares its index with every
                    // pixel mapped to the same cell.
                    transIndex = uniformIndex(transparent);
                }
            }
            int bits = 1;
            // Smallest bits with 2^bits ≥ count: 1 colour gives 1, 3 give 2, 252 give 8. The table
            // below always has 2^bits entries, and unused ones are black.
            while ((1 << bits) < count) {
                bits++;
            }
            // 图形控制扩展：透明时处置方式 2（恢复背景）
            out.write(new byte[]{0x21, (byte) 0xf9, 4,
                    (byte) (transIndex >= 0 ? (2 << 2) | 1 : 0)});
            writeShort(delay);
            // Transparent index, then the block terminator. Index 0 is written when there is none,
            // and the flag byte above then marks it unused.
            out.write(new byte[]{(byte) Math.max(transIndex, 0), 0});
            // 图像描述符 + 局部调色板
            out.write(0x2c);
            writeShort(0);
            writeShort(0);
            writeShort(width);
            writeShort(height);
            // 0x80 flags a local colour table; the low bits hold bits-1, so the table has 2^bits
            // entries.
            out.write(0x80 | (bits - 1));
            for (int i = 0; i < (1 << bits); i++) {
                out.write(palette[i] >> 16 & 0xff);
                out.write(palette[i] >> 8 & 0xff);
                out.write(palette[i] & 0xff);
            }
            // GIF needs a minimum code size of at least 2, even for 1-bit images.
            writeLzw(indexed, Math.max(2, bits));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean finish() {
        if (!started) {
            return false;
        }
        started = false;
        try {
            out.write(0x3b);
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static int rgb(byte[] rgba, int i) {
        return (rgba[i * 4] & 0xff) << 16 | (rgba[i * 4 + 1] & 0xff) << 8 | (rgba[i * 4 + 2] & 0xff);
    }

    private static int uniformIndex(int rgb) {
        int r = ((rgb >> 16 & 0xff) * 5 + 127) / 255;
        int g = ((rgb >> 8 & 0xff) * 6 + 127) / 255;
        int b = ((rgb & 0xff) * 5 + 127) / 255;
        return r * 42 + g * 6 + b;
    }

    private void writeShort(int v) throws IOException {
        out.write(v & 0xff);
        out.write(v >> 8 & 0xff);
    }

    // ---------- LZW ----------
    private static final int HSIZE = 8191;
    /**
     * Open-addressing map from prefix<<8|c to the code assigned to that string. Its 8191 slots
     * exceed the fewer than 4096 codes held between clears, so probing always ends at a free slot.
     */
    private final int[] hashKeys = new int[HSIZE];
    private final int[] hashCodes = new int[HSIZE];
    /**
     * Output is split into GIF sub-blocks of at most 255 data bytes, each preceded by its length.
     */
    private final byte[] block = new byte[255];
    private int blockLen, bitBuf, bitCount;

    private void writeLzw(byte[] pixels, int minCodeSize) throws IOException {
        out.write(minCodeSize);
        blockLen = bitBuf = bitCount = 0;
        int clear = 1 << minCodeSize;
        // Codes start one bit wider than the minimum size; clear and end-of-information take the
        // two codes right after the colour indices.
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        Arrays.fill(hashKeys, -1);
        writeCode(clear, codeSize);
        // pixels is never empty here, because addFrame requires a positive width and height.
        int prefix = pixels[0] & 0xff;
        for (int i = 1; i < pixels.length; i++) {
            int c = pixels[i] & 0xff;
            int key = prefix << 8 | c;
            int slot = find(key);
            // The string prefix+c already has a code, so the current match is extended instead of
            // emitted.
            if (hashKeys[slot] == key) {
                prefix = hashCodes[slot];
                continue;
            }
            writeCode(prefix, codeSize);
            if (next < 4096) {
                hashKeys[slot] = key;
                hashCodes[slot] = next++;
                // Code width grows once the next free code no longer fits; with minCodeSize 8, for
                // example, it goes from 9 to 10 bits when next passes 512.
                if (next > (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            } else {
                // The table is full at 4096 codes, so a clear code is sent at the current width
                // and the dictionary restarts from single indices.
                writeCode(clear, codeSize);
                Arrays.fill(hashKeys, -1);
                codeSize = minCodeSize + 1;
                next = clear + 2;
            }
            prefix = c;
        }
        writeCode(prefix, codeSize);
        // End-of-information code; any partial byte left after it is padded with zero bits.
        writeCode(clear + 1, codeSize);
        if (bitCount > 0) {
            addByte(bitBuf & 0xff);
        }
        flushBlock();
        // A zero-length sub-block ends the image data.
        out.write(0);
    }

    private int find(int key) {
        // The mask keeps the hash non-negative before the modulo; collisions probe linearly.
        int slot = (key * 31 & 0x7fffffff) % HSIZE;
        while (hashKeys[slot] != -1 && hashKeys[slot] != key) {
            slot = (slot + 1) % HSIZE;
        }
        return slot;
    }

    private void writeCode(int code, int size) throws IOException {
        // Codes are packed least-significant bit first. bitCount stays below 8 between calls, so
        // even a 12-bit code fits in the int.
        bitBuf |= code << bitCount;
        bitCount += size;
        while (bitCount >= 8) {
            addByte(bitBuf & 0xff);
            bitBuf >>>= 8;
            bitCount -= 8;
        }
    }

    private void addByte(int b) throws IOException {
        block[blockLen++] = (byte) b;
        if (blockLen == 255) {
            flushBlock();
        }
    }

    private void flushBlock() throws IOException {
        if (blockLen > 0) {
            out.write(blockLen);
            out.write(block, 0, blockLen);
            blockLen = 0;
        }
    }
}
