/*
 * Static helpers around MediaExtractor, MediaCodecList and MediaCodec. They pick the first audio
 * or video track of a source, read its format, choose a codec by MIME type, create and configure a
 * decoder, test whether a file's video is H.264, and rewrite a file through VideoUtils.fastStart.
 * Methods that take a path open their own extractor and release it in a finally block. Methods
 * that take an extractor select a track on it and leave releasing to the caller.
 */
package com.ralvarex.videoutils.code;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Surface;

import java.io.File;
import java.io.IOException;

public class MediaUtils {
    public static final String VIDEOCODECNAME = MediaFormat.MIMETYPE_VIDEO_AVC;
    public static final String MIME_TYPE_AAC = MediaFormat.MIMETYPE_AUDIO_AAC;

    /**
     * Selects the first track whose MIME type starts with "video/" as a side effect and returns
     * its index. Returns -1 when no track matches.
     */
    public static int getAndSelectVideoTrackIndex(MediaExtractor extractor) {
        for (int index = 0; index < extractor.getTrackCount(); ++index) {
            if (isVideoFormat(extractor.getTrackFormat(index))) {
                extractor.selectTrack(index);
                return index;
            }
        }
        return -1;
    }

    public static int getAndSelectAudioTrackIndex(MediaExtractor extractor) {
        for (int index = 0; index < extractor.getTrackCount(); ++index) {
            if (isAudioFormat(extractor.getTrackFormat(index))) {
                extractor.selectTrack(index);
                return index;
            }
        }
        return -1;
    }

    /**
     * 判断是否视频格式
     *
     * @param format MediaFormat
     * @return result
     */
    public static boolean isVideoFormat(MediaFormat format) {
        return getMimeTypeFor(format).startsWith("video/");
    }

    public static boolean isAudioFormat(MediaFormat format) {
        return getMimeTypeFor(format).startsWith("audio/");
    }

    public static String getMimeTypeFor(MediaFormat format) {
        // getString returns null when the format has no MIME key; the startsWith checks above
        // would then throw NullPointerException.
        return format.getString(MediaFormat.KEY_MIME);
    }

    public static MediaFormat getAudioFormat(String sourcePath) {
        if (TextUtils.isEmpty(sourcePath)) {
            return null;
        }
        MediaFormat result = null;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(sourcePath);
            int audioIndex = MediaUtils.getAndSelectAudioTrackIndex(extractor);
            if (audioIndex < 0) {
                return null;
            }
            MediaFormat audioFormat = extractor.getTrackFormat(audioIndex);
            if (audioFormat == null) {
                return null;
            }
            // getSampleTrackIndex is -1 when no sample is available from the selected track, so an
            // audio track with no data yields null.
            int sampleDataTrackIndex = extractor.getSampleTrackIndex();
            if (sampleDataTrackIndex < 0) {
                return null;
            }
            result = audioFormat;
        } catch (Exception e) {
            result = null;
        } finally {
            extractor.release();
        }
        return result;
    }

    public static MediaFormat getAudioFormort(MediaExtractor extrator) {
        if (extrator == null)
            return null;
        int audioIndex = MediaUtils.getAndSelectAudioTrackIndex(extrator);
        if (audioIndex < 0)
            return null;
        return extrator.getTrackFormat(audioIndex);
    }

    /**
     * Bytes per PCM sample: 2 for 16-bit, 1 for 8-bit, and 2 for any other encoding, including
     * float.
     */
    public static int getAudioByteNumber(int audioEncoding) {
        switch (audioEncoding) {
            case AudioFormat.ENCODING_PCM_16BIT:
                return 2;
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            default:
                return 2;
        }
    }

    public static MediaFormat getVideoFormat(MediaExtractor extrator) {
        if (extrator == null)
            return null;
        int videoIndex = MediaUtils.getAndSelectVideoTrackIndex(extrator);
        if (videoIndex < 0)
            return null;
        return extrator.getTrackFormat(videoIndex);
    }

    /**
     * Walks the indexed codec list and returns the first encoder whose supported types match
     * mimeType, ignoring case, or null.
     */
    public static MediaCodecInfo selectCodec(String mimeType) {
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);

            if (!codecInfo.isEncoder()) {
                // skip decoders
                continue;
            }

            String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    return codecInfo;
                }
            }
        }
        return null;
    }

    public static MediaCodec getDecoder(MediaFormat format, Surface surface) {
        if (format == null)
            return null;
        // Odd sizes are rounded down to even, so 1081 becomes 1080. The result is written back
        // into the caller's format, which is then used for the capability check and configure.
        int w = format.getInteger(MediaFormat.KEY_WIDTH);
        int h = format.getInteger(MediaFormat.KEY_HEIGHT);
        if (w % 2 != 0) {
            w -= 1;
        }
        if (h % 2 != 0) {
            h -= 1;
        }
        format.setInteger(MediaFormat.KEY_WIDTH, w);
        format.setInteger(MediaFormat.KEY_HEIGHT, h);
        String mimeType = format.getString(MediaFormat.KEY_MIME);
        MediaCodec codec;
        // On API 21 and later, codecs from REGULAR_CODECS are tried in order. A codec is skipped
        // when it lacks the MIME type, when isFormatSupported rejects the format, or when it
        // cannot be created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            MediaCodecList codecList = new MediaCodecList(MediaCodecList.REGULAR_CODECS);
            for (MediaCodecInfo codecInfo : codecList.getCodecInfos()) {
                try {
                    if (!codecInfo.getCapabilitiesForType(mimeType).isFormatSupported(format))
                        continue;
                } catch (IllegalArgumentException e) {
                    continue;
                }
                try {
                    codec = MediaCodec.createByCodecName(codecInfo.getName());
                } catch (IOException | MediaCodec.CodecException e) {
                    continue;
                }
                try {
                    // Flags 0 configure the codec as a decoder. A codec that fails to configure is
                    // released before the next is tried, so only the returned codec stays alive.
                    codec.configure(format, surface, null, 0);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    codec.release();
                    continue;
                }
                // The codec comes back configured but not started; the caller must start it and
                // later release it.
                return codec;
            }
        } else {
            // Before API 21, only decoders that list the MIME type are tried. The format itself is
            // not checked, so configure is the only filter.
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; ++i) {

                MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
                if (codecInfo.isEncoder())
                    continue;
                try {
                    codecInfo.getCapabilitiesForType(mimeType);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                try {
                    codec = MediaCodec.createByCodecName(codecInfo.getName());
                } catch (IOException e) {
                    continue;
                }
                try {
                    codec.configure(format, surface, null, 0);
                } catch (IllegalArgumentException | IllegalStateException e) {
                    codec.release();
                    continue;
                }
                return codec;
            }
        }
        return null;
    }

    public static boolean makeFaststart(String srcPath) {
        boolean isOk = false;
        try {
            File file = new File(srcPath);
            // The temporary path inserts "faststart" before the last dot, so /a/clip.mp4 gives
            // /a/clipfaststart.mp4. A path with no dot gets it appended.
            int dotIndex = srcPath.lastIndexOf('.');
            String faststartFilePath;
            if (dotIndex > 0) {
                faststartFilePath = srcPath.substring(0, dotIndex) + "faststart" + srcPath.substring(dotIndex);
            } else {
                faststartFilePath = srcPath + "faststart";
            }
            File faststartFile = new File(faststartFilePath);
            int result = VideoUtils.fastStart(file, faststartFile);
            // Result 0 replaces the source with the rewritten file. Any other result deletes the
            // temporary file and keeps the source. All three branches return true, so only an
            // exception gives false.
            if (result == 0) {
                file.delete();
                faststartFile.renameTo(file);
                isOk = true;
            } else if (result == 1) {
                isOk = true;
                if (faststartFile.exists()) {
                    faststartFile.delete();
                }
            } else {
                if (faststartFile.exists()) {
                    faststartFile.delete();
                }
                isOk = true;
            }
        } catch (Exception e) {
            isOk = false;
        }
        return isOk;
    }

    /**
     * True only when the first video track's MIME type equals video/avc, ignoring case. An empty
     * path, a missing track or any exception gives false.
     */
    public static boolean isH264Decoder(String sourcePath) {
        if (TextUtils.isEmpty(sourcePath)) {
            return false;
        }
        boolean result = false;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(sourcePath);
            int videoIndex = MediaUtils.getAndSelectVideoTrackIndex(extractor);
            if (videoIndex < 0) {
                return false;
            }
            MediaFormat format = extractor.getTrackFormat(videoIndex);
            if (format == null) {
                return false;
            }
            String mineType = format.getString(MediaFormat.KEY_MIME);
            if (VIDEOCODECNAME.equalsIgnoreCase(mineType)) {
                result = true;
            }
        } catch (Exception e) {
            result = false;
        } finally {
            extractor.release();
        }
        return result;
    }
}
