/*
 * Rewrites an MP4 so its moov index comes before the media data. It walks the input's top-level
 * atoms. If moov follows mdat, it loads moov into memory and adds moov's size to every chunk
 * offset in its stco/co64 tables. It then writes the ftyp atoms, then moov, then every other atom
 * in original order.
 */
package com.ralvarex.videoutils.code;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/** qt-faststart：把 MP4 的 moov 挪到 mdat 前面 */
public class VideoUtils {

    /** @return 0 已重写到 out；1 本来就是 moov 在前，未写；其它为出错 */
    public static int fastStart(File in, File out) {
        try {
            RandomAccessFile raf = new RandomAccessFile(in, "r");
            try {
                return fastStart(raf, out);
            } finally {
                raf.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
    }

    private static int fastStart(RandomAccessFile raf, File out) throws IOException {
        long length = raf.length();
        // Types are stored as fourcc ints widened to long, so later comparisons with fourcc
        // results still match.
        List<long[]> atoms = new ArrayList<>(); // {offset, size, type}
        long pos = 0, moovIndex = -1, mdatIndex = -1;
        while (pos + 8 <= length) {
            raf.seek(pos);
            // Sizes and types are big-endian, as RandomAccessFile reads them; the 32-bit size is
            // taken as unsigned.
            long size = raf.readInt() & 0xffffffffL;
            int type = raf.readInt();
            // Size 1 means a 64-bit size follows the type; size 0 means the atom runs to the end
            // of the file.
            if (size == 1) {
                size = raf.readLong();
            } else if (size == 0) {
                size = length - pos;
            }
            // A size below the 8-byte header or one reaching past the file end would stall or
            // overrun the walk, so it is reported as 2.
            if (size < 8 || pos + size > length) {
                return 2;
            }
            if (type == fourcc("moov")) {
                moovIndex = atoms.size();
            } else if (type == fourcc("mdat")) {
                mdatIndex = atoms.size();
            }
            atoms.add(new long[]{pos, size, type});
            pos += size;
        }
        if (moovIndex < 0 || mdatIndex < 0) {
            return 2;
        }
        // moov already precedes mdat, so nothing is written and out is left untouched.
        if (moovIndex < mdatIndex) {
            return 1;
        }
        long[] moov = atoms.get((int) moovIndex);
        // moov is held in a single byte array, so its size must fit in an int.
        if (moov[1] > Integer.MAX_VALUE) {
            return 2;
        }
        byte[] moovData = new byte[(int) moov[1]];
        raf.seek(moov[0]);
        raf.readFully(moovData);
        // Writing moov ahead of the atoms that preceded it moves them moov's size further into the
        // file, so every chunk offset is shifted by that size.
        if (!patchOffsets(ByteBuffer.wrap(moovData), 8, moovData.length, moov[1])) {
            return 2;
        }
        OutputStream os = new FileOutputStream(out);
        try {
            for (long[] atom : atoms) {
                if (atom[2] == fourcc("ftyp")) {
                    copy(raf, os, atom[0], atom[1]);
                }
            }
            os.write(moovData);
            for (long[] atom : atoms) {
                // The reference comparison skips exactly the moov entry already written.
                if (atom[2] != fourcc("ftyp") && atom != moov) {
                    copy(raf, os, atom[0], atom[1]);
                }
            }
        } finally {
            os.close();
        }
        return 0;
    }

    /** 递归进容器原子，把 stco/co64 里的块偏移加上 moov 的长度 */
    private static boolean patchOffsets(ByteBuffer buf, int start, int end, long shift) {
        int pos = start;
        while (pos + 8 <= end) {
            long size = buf.getInt(pos) & 0xffffffffL;
            int type = buf.getInt(pos + 4);
            if (size < 8 || pos + size > end) {
                return false;
            }
            // Only these containers are entered; every other atom except stco/co64 is skipped
            // whole.
            if (type == fourcc("trak") || type == fourcc("mdia") || type == fourcc("minf") || type == fourcc("stbl")) {
                if (!patchOffsets(buf, pos + 8, (int) (pos + size), shift)) {
                    return false;
                }
            } else if (type == fourcc("stco") || type == fourcc("co64")) {
                // After the 8-byte header come 4 bytes of version and flags, then the entry count,
                // then the entries.
                int count = buf.getInt(pos + 12);
                int entry = pos + 16;
                for (int i = 0; i < count; i++) {
                    if (type == fourcc("stco")) {
                        long value = (buf.getInt(entry) & 0xffffffffL) + shift;
                        // A 32-bit entry that would overflow fails the whole rewrite instead of
                        // wrapping, for example 0xFFFFFF00 plus a 0x200-byte moov.
                        if (value > 0xffffffffL) {
                            return false;
                        }
                        buf.putInt(entry, (int) value);
                        entry += 4;
                    } else {
                        buf.putLong(entry, buf.getLong(entry) + shift);
                        entry += 8;
                    }
                }
            }
            pos += size;
        }
        return true;
    }

    private static void copy(RandomAccessFile raf, OutputStream os, long offset, long size) throws IOException {
        // Copies in 64 KB pieces; an early end of file becomes an IOException, which
        // fastStart(File, File) reports as -1.
        byte[] buf = new byte[64 * 1024];
        raf.seek(offset);
        while (size > 0) {
            int n = raf.read(buf, 0, (int) Math.min(buf.length, size));
            if (n < 0) {
                throw new IOException("unexpected end of file");
            }
            os.write(buf, 0, n);
            size -= n;
        }
    }

    private static int fourcc(String s) {
        // Packs four ASCII characters big-endian, so "moov" equals the int read from an atom's
        // type field.
        return (s.charAt(0) << 24) | (s.charAt(1) << 16) | (s.charAt(2) << 8) | s.charAt(3);
    }
}
