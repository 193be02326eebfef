/*
 * Cuts an MP3 by copying whole frames whose start time falls in a millisecond range, without
 * decoding. It reads the file into memory, skips an ID3 tag, then walks frames with
 * SoundFile.Mp3Frame while adding up each frame's duration. Output is plain concatenated frame
 * bytes. The class only holds this static method and cannot be instantiated.
 */
package com.android.ui.musiccut;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 音乐剪辑：按帧截取 mp3 中 [startMs, endMs) 的一段，不重新编码
 */
public final class RingdroidEditActivity {

    private RingdroidEditActivity() {
    }

    /** @return 是否写出了至少一帧 */
    public static boolean clip(String src, String dst, int startMs, int endMs) {
        try {
            // The whole source file is read into memory before any frame is parsed.
            byte[] data = SoundFile.readAll(new File(src));
            int pos = SoundFile.Mp3Frame.skipId3(data);
            double time = 0;
            boolean first = true;
            int written = 0;
            // The destination is created before any frame is found, so it exists even when nothing
            // is written and the method returns false.
            FileOutputStream out = new FileOutputStream(dst);
            try {
                // The loop stops when no further frame is found or the running time reaches endMs;
                // a frame that starts before endMs is copied whole, so the clip can run slightly
                // past endMs.
                while ((pos = SoundFile.Mp3Frame.find(data, pos)) >= 0 && time < endMs) {
                    SoundFile.Mp3Frame frame = new SoundFile.Mp3Frame(data, pos);
                    // Only the first frame is tested, since an info frame can appear only there.
                    if (first && frame.isInfoFrame(data, pos)) {
                        // 信息帧记录的是原文件的帧数，截取后不再适用
                        first = false;
                        pos += frame.length;
                        continue;
                    }
                    first = false;
                    // A frame that starts before startMs is dropped even if it overlaps it.
                    // Example: with 26 ms frames and startMs 1000, the first frame kept is the one
                    // starting at 1014 ms, since 988 < 1000.
                    if (time >= startMs) {
                        out.write(data, pos, frame.length);
                        written++;
                    }
                    time += frame.durationMs();
                    pos += frame.length;
                }
            } finally {
                // The output is closed in finally, so a write failure still releases the file
                // before the catch returns false.
                out.close();
            }
            return written > 0;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
