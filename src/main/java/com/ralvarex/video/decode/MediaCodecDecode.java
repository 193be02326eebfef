/*
 * Decodes compressed video on the Android hardware decoder into a SurfaceTexture built on a
 * caller-supplied GL texture id, keyed in a static map by the native-side id. mediacodecInit must
 * run first: it creates the texture, surface and decoder from the two codec-specific data buffers
 * and registers the instance in mapMedia only on success. mediacodecDecode then queues one packet
 * per call, or a single end-of-stream marker when size is 4, and takes at most one output frame,
 * latching it into the texture. stop releases the decoder, then the surface, then the texture.
 */
package com.ralvarex.video.decode;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.ralvarex.video.log.LogUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class MediaCodecDecode {
    /**
     * Maps the native-side decoder id to its instance; filled only by a successful mediacodecInit
     * and emptied by VideoNative.stop.
     */
    public static HashMap<Long, MediaCodecDecode> mapMedia = new HashMap<>();

    private int decoderId = -1;
    public static int lastDecoderId = -1;
    /**
     * Both flags must be true for mediacodecInit to proceed; either one false makes it return -1
     * before anything is created.
     */
    public static boolean isOpenMediaCodec = true;
    public static boolean isSettingOpenMediaCodec = true;
    private String dataSource = null;
    private MediaCodec mediaCodec = null;
    private MediaFormat mediaFormat = null;
    private MediaCodec.BufferInfo info = null;
    private Surface surface = null;
    private SurfaceTexture surfaceTexture = null;
    /**
     * Set by the frame-available listener and cleared before each decode, so the wait loop in
     * mediacodecDecode can tell when the released frame has reached the texture.
     */
    private boolean isupdateTextureOk = false;
    /**
     * Rendered output frames, compared with pakageCount (real packets queued); the post-render
     * wait loop runs only while queued packets are at least the rendered frames.
     */
    private int havavideoCount = 0;
    private int pakageCount = 0;

    /**
     * Guards the end-of-stream path so the end-of-stream flag is queued at most once per instance.
     */
    private boolean isfristNoDate = true;
    public MediaCodecDecode() {
        // Each instance takes the next value of the shared static counter, so the first decoder
        // gets 0.
        decoderId = ++lastDecoderId;
        LogUtil.w("MediaCodecDecode MediaCodecDecode new  id= " + lastDecoderId);
    }
    /**
     * If any step after the surface exists throws, stop runs, so the partly built codec, surface
     * and texture are released before the failure is returned.
     */
    public int mediacodecInit(long ffmegid, int textureid, int mimetyp, int width, int height, byte[] buffer0, byte[] buffer1) {
        LogUtil.w("MediaCodecDecode textureid_mediacodec " + textureid);
        if(isSettingOpenMediaCodec == false) {
            return -1;
        }
        if(isOpenMediaCodec == false) {
            return -1;
        }
        try {
            info = new MediaCodec.BufferInfo();
        }catch (Exception e) {
            e.printStackTrace();
        }
        if(info == null) {
            return -1;
        }
        if (textureid < 0){
            return -1;
        }

        // The surface is created only if absent, so a repeated call on the same instance reuses
        // the existing texture.
        if (surface == null) {
            surfaceTexture = new SurfaceTexture(textureid);
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener(){
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    // Fires when the decoder renders a frame into the texture; the decode loop
                    // polls this flag.
                    isupdateTextureOk = true;
                }
            });
            surface = new Surface(surfaceTexture);
        }
        boolean suc = false;
        if (surface != null){
            try {
                String mime = getMimeType(mimetyp);
                mediaFormat = MediaFormat.createVideoFormat(mime, width, height);
                mediaFormat.setInteger(MediaFormat.KEY_WIDTH, width);
                mediaFormat.setInteger(MediaFormat.KEY_HEIGHT, height);
                // Rounds each dimension up to whole 16-pixel blocks and multiplies out, e.g.
                // 1920x1080 gives 120 * 68 * 256 = 2,088,960 bytes.
                int maxInputSize = ((width + 15) / 16 * ((height + 15) / 16)) * 16 * 16;
                mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, maxInputSize);
                mediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
                // csd-0 and csd-1 carry the codec-specific setup data the decoder reads before the
                // first frame; for AVC these are the sequence and picture parameter sets.
                mediaFormat.setByteBuffer("csd-0", ByteBuffer.wrap(buffer0));
                mediaFormat.setByteBuffer("csd-1", ByteBuffer.wrap(buffer1));
                LogUtil.w(" mediaFormat " + mediaFormat.toString());
                mediaCodec = MediaCodec.createDecoderByType(mime);
                if(surface != null) {
                    mediaCodec.configure(mediaFormat, surface, null, 0);
                    mediaCodec.start();
                }
                suc = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(suc!=true) {
                stop();
            } else {
                // Registered only on success, so VideoNative.mediacodecDecode finds nothing for a
                // failed id and returns 0.
                mapMedia.put(ffmegid, this);

            }
        }
        return suc ? 1 : -1;
    }

    /**
     * Returns 0 without touching the codec when data is null or the decoder or BufferInfo is
     * missing; any exception is printed and yields 0 unless the output check had already found no
     * frame.
     */
    public int mediacodecDecode(byte[] data,int size, int  time) {
        // A size of 4 means an end-of-stream request and is not counted as a packet.
        if(size != 4) {
            pakageCount++;
        }
        isupdateTextureOk = false;
        if(data == null) {
            return 0;
        }
        if(mediaCodec == null) {
            return 0;
        }
        if(info == null) {
            return 0;
        }
        boolean ret = false;
        try {
            if (size != 4) {
                int inputIndex = mediaCodec.dequeueInputBuffer(10000);
                while (inputIndex < 0) {
                    // 输入缓冲都被占着时先取走输出，解码器才会放出输入缓冲
                    int outIndex = mediaCodec.dequeueOutputBuffer(info, 10000);
                    if (outIndex >= 0) {
                        mediaCodec.releaseOutputBuffer(outIndex, false);
                    }
                    inputIndex = mediaCodec.dequeueInputBuffer(10000);
                }
                if (inputIndex >= 0) {
                    // buffer.put copies all of data, so an array larger than the buffer throws and
                    // the packet is dropped by the catch below; only the first size bytes are
                    // declared to the codec.
                    ByteBuffer buffer = mediaCodec.getInputBuffers()[inputIndex];
                    buffer.clear();
                    buffer.put(data);
                    mediaCodec.queueInputBuffer(inputIndex, 0, size, time, 0);
                }
            } else  {
                // size 为 4 时只送一次流结束标志
                if(isfristNoDate == true) {
                    isfristNoDate = false;

                    int inputIndex = mediaCodec.dequeueInputBuffer(10000);
                    while (inputIndex < 0) {
                        // Sleeps between retries here, unlike the packet path, giving the codec
                        // time to free a buffer for the marker.
                        Thread.sleep(50);
                        int outIndex = mediaCodec.dequeueOutputBuffer(info, 10000);
                        if (outIndex >= 0) {
                            mediaCodec.releaseOutputBuffer(outIndex, false);
                        }
                        inputIndex = mediaCodec.dequeueInputBuffer(10000);
                    }
                    if (inputIndex >= 0) {
                        // An empty buffer carrying the end-of-stream flag makes the decoder push
                        // out its remaining frames through later dequeueOutputBuffer calls.
                        mediaCodec.queueInputBuffer(inputIndex, 0, 0, -1, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    }
                }

            }
            // At most one output frame is taken per call, waiting up to 10 ms.
            int index =  mediaCodec.dequeueOutputBuffer(info, 10000);

            ret = index < 0;
            if (index >= 0) {
                havavideoCount++;
                isupdateTextureOk = false;
                updateRender();
                mediaCodec.releaseOutputBuffer(index, true);
                long currentTime = System.currentTimeMillis();
                // releaseOutputBuffer with true sends the frame to the surface; this loop then
                // polls updateTexImage until the listener fires or 8 ms pass, so the texture
                // normally holds this frame on return.
                while (!isupdateTextureOk && pakageCount >= havavideoCount) {
                    updateRender();
                    if (System.currentTimeMillis() - currentTime > 8) {
                        break;
                    }
                }
                updateRender();
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
        return ret?1:0;
   }
    public void updateRender(){
        // Must run on the thread whose GL context owns the texture; it latches the newest decoded
        // frame into the texture id given at init.
        surfaceTexture.updateTexImage();
    }
    /**
     * Each release is wrapped separately so one failure does not stop the others from being
     * released and nulled; the entry in mapMedia is left in place.
     */
    public void stop() {
        if(mediaCodec != null) {
            try {
                mediaCodec.flush();
                mediaCodec.stop();
                mediaCodec.release();
            }catch(Exception e) {
                e.printStackTrace();
            }
            mediaCodec = null;
            mediaFormat = null;
        }
        if(surface != null) {
            try {
                surface.release();
            } catch (Exception e){
                e.printStackTrace();
            }
            surface = null;
        }
        if(surfaceTexture != null) {
            try {
                surfaceTexture.release();
            }catch (Exception e) {
                e.printStackTrace();
            }
            surfaceTexture = null;
        }
    }
    /**
     * Maps the native codec code 1 to 4 to a MIME type; any other code yields an empty string.
     */
    private  String getMimeType(int mimetyp) {
        String mime = "";
        if(mimetyp == 1) {
            mime = "video/avc";
        } else if(mimetyp == 2) {
            mime = "video/hevc";
        } else if(mimetyp == 3) {
            mime = "video/mp4v-es";
        } else if(mimetyp == 4) {
            mime = "video/x-ms-wmv";
        }
        return mime;
    }
}
