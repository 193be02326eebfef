/*
 * Bridges Java and a native rendering engine: instance native methods take the long handle from
 * getInstance, and the native side calls nativeCallBackFromRender with an event type and a string
 * payload. That dispatcher sends template lookups to the registered NativeCallBack, text and
 * image-file requests to BitmapTextUtil, music starts to MusicUtil, and render or music-encode end
 * events back to the callback. Hardware decoding runs through mediacodecInit, mediacodecDecode and
 * stop, which create, look up and remove MediaCodecDecode instances by the native id.
 */
package com.ralvarex.video.nativejni;

import android.content.Context;

import com.ralvarex.video.decode.MediaCodecDecode;
import com.ralvarex.video.log.LogUtil;
import com.ralvarex.video.music.MusicUtil;
import com.ralvarex.video.textbitmap.BitmapTextUtil;

import org.json.JSONObject;

public class VideoNative {
    public static final String LOGTAG = "VideoEngine";
    /**
     * Returns the handle that the instance methods below take as ptr.
     */
    public native long getInstance();

    public native void deleteRender(long ptr);

    public native void initGLView(long ptr, int width, int height);

    public native void updateRender(long ptr);

    public native void setRenderModelAndFrame(long ptr, int status, int startFrame, int maxFrame, String json);

    public native void setUserMapConifg(long ptr, String json);

    public native int getRenderFram(long ptr);

    public native void setPathList(long ptr, String leftTuJianPath, String leftTuPath, String rightTuJianPath, String rightTupPath, String leftVideoPath, String rightVideoPath, String watermarkTuPath,boolean isCover);

    public native int encodeMP3(String json);

    public static float getEngineVersion() {
        return 2.2F;
    }

    public native String stringFromJNI();

    public static native void checkPakege(Context context);

    public static native void H264AACMuxer(String aacFile, String h264File, String outMp4); //合并aac和H264 为MP4
    /**
     * pcm从 CPP读出 给java*/
    public static native byte[] pullPcmData(int length);
    public static native int videoToMp3(String inputFile, String output, String startTime,String endTime, String fileName);
    public static native int m4aToMp3(String inputFile, String output, String startTime,String endTime, String fileName);
    public static native int cutMp3(String inputFile, String output, String startTime,String endTime, String fileName);
    public static native int cutMp4(String inputFile, String output, String startTime,String endTime, String fileName);

    public static native String stringFromFile(String filePath);

    /**
     * Event type codes received as the first argument of nativeCallBackFromRender; the values must
     * match those sent from the native side.
     */
    public static int ENGINE_EVENT_UNKNOW = 0;
    public static int ENGINE_EVENT_SEARCHDATAWITHID = 1;
    public static int ENGINE_EVENT_VIDEORENDEREND = 2;
    public static int ENGINE_EVENT_DRAWTEXTPICTURE = 3;
    public static int ENGINE_EVENT_PLAYEMUSIC = 4;
    public static int ENGINE_EVENT_MUSIC_ENCODE_END = 5;
    public static int ENGINE_EVENT_FILE_BITMAP_TEXTURE = 6; // 通知java层读取图片并且传入GPU


    public static native void setFFmpegUseMediacodec(int ffmepgid);


    static {
        // Runs once, when the class is first initialized, so the native methods can resolve; a
        // library that cannot be loaded makes class initialization fail.
        System.loadLibrary("avcodec");
        System.loadLibrary("avdevice");
        System.loadLibrary("avfilter");
        System.loadLibrary("avformat");
        System.loadLibrary("avutil");
        System.loadLibrary("fdk-aac");
        System.loadLibrary("swresample");
        System.loadLibrary("swscale");
        System.loadLibrary("zzrenderengine");

    }
    public VideoNative() {
        LogUtil.w("VideoNative  VideoNative  new \n");
    }

    public interface NativeCallBack {
        public void updateRender(int textureId);

        String getScanJson(String id);

        void event(int type, String str);
    }

    public void setNativeCallBack(NativeCallBack nativeCallBack) {
        mNativeCallBack = nativeCallBack;
    }

    private NativeCallBack mNativeCallBack = null;

    /**
     * Returns a string to the native caller for every type: the template JSON, the bitmap helper's
     * result, the music helper's fixed reply or a fixed acknowledgement; unknown types and a
     * template lookup that throws fall through to the default string.
     */
    public String nativeCallBackFromRender(int type, String str) {
        LogUtil.i("VideoEngine", "type:" + type + "   nativeCallBackFromRender:" + str);
        if (type == ENGINE_EVENT_SEARCHDATAWITHID) {
            try {
                return getMobanPath(str);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type == ENGINE_EVENT_DRAWTEXTPICTURE) {
            return  BitmapTextUtil.textToBitmapAndBindTexture(str);
        } else if (type == ENGINE_EVENT_PLAYEMUSIC) {
            return MusicUtil.musicStatusChange(str);
        } else if (type == ENGINE_EVENT_VIDEORENDEREND) {
            if(mNativeCallBack != null) {
                mNativeCallBack.event(type, str);
            }
            return "nativeCallBackFromRender renderend true";
        } else if (type == ENGINE_EVENT_MUSIC_ENCODE_END) {
            if(mNativeCallBack != null) {
                mNativeCallBack.event(type, str);
            }
            return "nativeCallBackFromRender music true";
        }  else if (type == ENGINE_EVENT_FILE_BITMAP_TEXTURE) {
            // If the JSON lacks a key, filename stays empty or textureId stays -1, and the helper
            // is still called with them.
            int textureId = -1;
            String filename = "";
            try {
                JSONObject object = new JSONObject(str);
                filename = object.getString("file");
                textureId = object.getInt("textureId");
            }catch (Exception e) {
                e.printStackTrace();
            }
            return BitmapTextUtil.fileToBitmapToTexture(filename, textureId);

        }
        return "nativeCallBackFromRender true";
    }


    //获得模版文件路径以及宽高
    public String getMobanPath(String id) {
        // With no callback registered, returns a fixed sample scene holding a template JSON path,
        // resource folder, id and a 640x480 size.
        if(mNativeCallBack !=null) {
            return mNativeCallBack.getScanJson(id);
        } else {
            try {
                JSONObject scene = new JSONObject();
                scene.put("sceneJsonPath", "/sdcard/source/source/50130_lazhu/50130_lazhu.json");
                scene.put("sId", "50130");
                scene.put("sceneResourceFolderPath", "/sdcard/source/source/50130_lazhu/");
                scene.put("width",640);
                scene.put("height",480);
                String s = scene.toString();
                LogUtil.w(LOGTAG, "   nativeCallBackFromRender:s  : " + s);
                return s;
            }catch (Exception e) {
                e.printStackTrace();
            }

            // Reached only if building the JSON throws.
            return "";
        }
    }
    //硬解建立
    //return : -1 建立失败 ；1 建立成功
    public int mediacodecInit(long ffmegid, int textureid, int mimetyp, int width, int height, byte[] buffer0, byte[] buffer1) {
        // A new decoder object per call, reachable later only through mapMedia, and only if its
        // init succeeds.
        MediaCodecDecode mediaCodecDecode = new MediaCodecDecode();
        return mediaCodecDecode.mediacodecInit(ffmegid, textureid, mimetyp, width, height, buffer0, buffer1);
    }

    //硬解解码
    //return : 1 暂无输出帧 ；0 已输出一帧或无法解码
    public int mediacodecDecode(long id,byte[] bytes, int size, int time) {
        // Looks up by the id given to mediacodecInit; an unknown or failed id returns 0.
        MediaCodecDecode mediaCodecDecode = MediaCodecDecode.mapMedia.get(id);
        if(mediaCodecDecode != null) {
            return mediaCodecDecode.mediacodecDecode(bytes , size, time);
        }
        return 0;
    }

    /**
     * Releases the decoder and drops it from mapMedia; an unknown id does nothing.
     */
    public  void stop(long id) {
        LogUtil.w("mediacodecDecode stop  stop stop " +id);
        MediaCodecDecode mediaCodecDecode = MediaCodecDecode.mapMedia.get(id);
        if(mediaCodecDecode != null) {
            mediaCodecDecode.stop();
            MediaCodecDecode.mapMedia.remove(id);
        }

    }
}
