/*
 * Holds the settings for one video job: source path, clip range in microseconds, MIME type,
 * bitrate, frame rate, key-frame interval, output size and the copy, fast-start and soft-encode
 * flags. Most fields are final. Duration and the width and height fields can change later through
 * updateDuration and updateWidthHeight. Builder supplies defaults and rounds requested output
 * sizes, and newBuilder copies a config back into a Builder to derive a variant.
 */
package com.ralvarex.videoutils.code;

import android.content.Context;
import android.media.MediaFormat;

public class VideoConfig {
    /**
     * video only
     */
    public final boolean copyVideo;
    /**
     * video clip from original source
     */
    public final boolean copyOriginal;
    /**
     * path of source video
     */
    public final String filePath;
    /**
     * video clip start time in micro second
     */
    public final long videoStartTimeMicro;
    /**
     * video clip end time in micro second
     */
    public final long videoEndTimeMicro;
    /**
     * video output duration must less than videoEndTimeMicro - videoStartTimeMicro
     */
    public long videoDuration;

    /**
     * output mime
     */
    public final String mimeType;
    /**
     * video encoder parameters
     */
    public final int videoBitrate;
    public final int videoFrameRate;
    public final int videoIFrameInterval;

    /**
     * video output information
     */
    public int videoOriginWidth;
    public int videoOriginHeight;
    /**
     * A value of 0 or less means unset; updateWidthHeight then fills it from the source size.
     */
    public int videoOutputWith;
    public int videoOutputHeight;

    /**
     * video muxer move moov to begin
     */
    public boolean fastStart;
    /**
     * use soft encoder
     */
    public final boolean useSoftEncode;

    public final Context context;

    /**
     * Arguments are stored as given; rounding of the output size happens only in Builder.
     */
    public VideoConfig(Context ctx,boolean withVideo, boolean withOrigin, String path, long startTime, long endTime, String mime, int bitrate, int fps, int interval, int width, int height, boolean faststart, boolean softEncoder,long duration) {
        context=ctx;
        copyVideo = withVideo;
        copyOriginal = withOrigin;
        filePath = path;
        videoStartTimeMicro = startTime;
        videoEndTimeMicro = endTime;
        mimeType = mime;
        videoBitrate = bitrate;
        videoFrameRate = fps;
        videoIFrameInterval = interval;

        videoOutputWith = width;
        videoOutputHeight = height;

        fastStart = faststart;
        useSoftEncode = softEncoder;
        videoDuration=duration;
    }

    /**
     * 更新视频时长，如果用户设定的duration比源视频时长大，就去源视频时长
     */
    public void updateDuration(long videoDurationUs) {
        // Starts from the clip length, prefers a positive requested duration if it is shorter,
        // then caps by the source length. With start 0, end 10,000,000, requested 3,000,000 and
        // source 8,000,000, the result is 3,000,000. With no request (0), the same input gives
        // 8,000,000. With Builder's default end of Long.MAX_VALUE and no request, the source
        // length is used.
        long max_duration = (videoEndTimeMicro - videoStartTimeMicro);
        if (videoDuration > 0 && videoDuration < max_duration) {
            max_duration = videoDuration;
        }
        if (max_duration <= videoDurationUs) {
            videoDuration = max_duration;
        } else {
            videoDuration = videoDurationUs;
        }
    }

    /**
     * 更新视频的分辨率
     */
    public void updateWidthHeight(int originWidth, int originHeight) {
        videoOriginWidth = originWidth;
        videoOriginHeight = originHeight;

        // Only unset sizes are filled, rounded down to a multiple of 16: a 1080-high source gives
        // 1072, while 1920 stays 1920. Sizes set through Builder were already rounded up there and
        // are left as they are.
        if (videoOutputWith <= 0) {
            videoOutputWith=originWidth;
            if (videoOutputWith % 16 != 0){
                videoOutputWith =videoOutputWith/16*16;
            }

        }
        if (videoOutputHeight <= 0) {
            videoOutputHeight = originHeight;
            if (videoOutputHeight % 16 != 0){
                videoOutputHeight =videoOutputHeight/16*16;
            }
        }
    }

    /**
     * The copy goes through the Builder setters, so width and height are rounded again. Values
     * already on a multiple of 16 (width) or 8 (height) come back unchanged. The origin size
     * fields are not copied.
     */
    public Builder newBuilder(){
       return new Builder()
                .copyVideo(copyVideo)
                .copyOriginal(copyOriginal)
                .filePath(filePath)
                .startTime(videoStartTimeMicro)
                .endTime(videoEndTimeMicro)
                .mimeType(mimeType)
                .bitRate(videoBitrate)
                .frameRate(videoFrameRate)
                .frameInterval(videoIFrameInterval)
                .videoOutputWidth(videoOutputWith)
                .videoOutputHeight(videoOutputHeight)
                .fastStart(fastStart)
                .softEncode(useSoftEncode)
                .duration(videoDuration)
                .context(context);
    }

    public static final class Builder {
        private boolean _copyVideo = true;
        private boolean _copyOrigin = false;
        private String _filePath;
        private long _startTime = 0;
        /**
         * With this end, the clip length in updateDuration is effectively unbounded, so the source
         * length or a requested duration caps it.
         */
        private long _endTime = Long.MAX_VALUE;
        private String _mime = MediaFormat.MIMETYPE_VIDEO_AVC;
        /**
         * 1048576 is 1024 × 1024.
         */
        private int _videoBitRate = 1048576;
        private int _videoFrameRate = 25;
        private int _videoIFrameInterval = 10;
        /**
         * Width and height stay 0 unless their setters are called, and 0 reaches VideoConfig as
         * unset.
         */
        private int _videoOutputWidth;
        private int _videoOutputHeight;
        private boolean _fastStart = true;
        private long _duration=0;
        private boolean _useSoftEncode = false;
        private Context _context;
        public Builder() {
        }
        public Builder context(Context context){
            _context=context;
            return this;
        }

        public Builder copyVideo(boolean withVideo) {
            this._copyVideo = withVideo;
            return this;
        }

        public Builder copyOriginal(boolean withOriginal) {
            this._copyOrigin = withOriginal;
            return this;
        }

        public Builder filePath(String filePath) {
            this._filePath = filePath;
            return this;
        }

        public Builder startTime(long startTime) {
            this._startTime = startTime;
            return this;
        }

        public Builder endTime(long endTime) {
            this._endTime = endTime;
            return this;
        }

        public Builder mimeType(String mine) {
            this._mime = mine;
            return this;
        }

        public Builder bitRate(int bitRate) {
            this._videoBitRate = bitRate;
            return this;
        }

        public Builder frameRate(int frameRate) {
            this._videoFrameRate = frameRate;
            return this;
        }

        public Builder frameInterval(int interval) {
            this._videoIFrameInterval = interval;
            return this;
        }

        public Builder videoOutputWidth(int videoWidth) {
            // Rounds up to a multiple of 16: 540 gives 544, and 1920 stays 1920.
            this._videoOutputWidth = (videoWidth + 15)/16 * 16;
            return this;
        }

        public Builder videoOutputHeight(int videoHeight) {
            // Height rounds up only to a multiple of 8: 1080 stays 1080, and 1081 gives 1088.
            this._videoOutputHeight = (videoHeight + 7)/8 *8;
            return this;
        }

        public Builder fastStart(boolean fastStart) {
            this._fastStart = fastStart;
            return this;
        }

        public Builder softEncode(boolean softEnoder) {
            this._useSoftEncode = softEnoder;
            return this;
        }


        public Builder duration(long duration) {
            _duration = duration;
            return this;
        }

        public VideoConfig build() {
            return new VideoConfig(_context,_copyVideo, _copyOrigin, _filePath, _startTime, _endTime, _mime, _videoBitRate, _videoFrameRate, _videoIFrameInterval, _videoOutputWidth, _videoOutputHeight, _fastStart, _useSoftEncode,_duration);
        }
    }
}
