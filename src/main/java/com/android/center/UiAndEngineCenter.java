/*
 * Connects a UI layer to a native rendering engine. It builds the JSON user configuration that
 * ZZGLRender reads, starts playback or rendering, and reports progress and completion through
 * CenterRenderAndEncodeCallBack. The constructor creates the render once, and the render's native
 * callback feeds frame progress, end events and scene JSON lookups back into this object.
 * setProductInfo has to be called before play, because play reads the frame rate and totals from
 * productInfoBean. In mode 1, the end of rendering leads to renderEndVideoEncode, which muxes the
 * rendered video with an audio file into videoOutPath; mode 0 only plays, with live audio.
 */
package com.android.center;

import android.os.Build;

import com.android.bean.DesignBean;
import com.android.bean.ProductInfoBean;
import com.android.utils.AudioTrackManager;
import com.android.utils.LocalTemplateManager;
import com.android.utils.Scene;
import com.android.utils.SceneDao;
import com.android.utils.SignScene;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.decode.MediaCodecDecode;
import com.ralvarex.video.log.LogUtil;
import com.ralvarex.video.music.MusicUtil;
import com.ralvarex.video.nativejni.VideoNative;
import com.ralvarex.video.record.file.FileUtil;
import com.ralvarex.video.record.parser.AudioCodec;
import com.ralvarex.video.record.parser.Mp4AndMp3ParserUtil;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UiAndEngineCenter {
    /**
     * Static, so every instance shares it; each constructor overwrites it with a timestamped name,
     * and muxMp3AndMp4 writes to whichever value was set last.
     */
    public static  String videoOutPath = ZZGLRender._multiSceneRootROOT+"ralvarex.mp4";
    public final String TAG = "UiAndEngineCenter";
    private ProductInfoBean productInfoBean;
    private ZZGLRender mRender;
    /**
     * Duration of one frame in microseconds, set by setProductInfo as 1000000/frameRate with
     * integer division: 25 fps gives 40000, 30 fps gives 33333.
     */
    private int frameGadTime;
    /**
     * getVideoPath fills in a default on first read; muxMp3AndMp4 reads this field directly.
     */
    private String videoPath = null;
    /**
     * Time of the latest rendered frame in microseconds, updated by the native updateRender
     * callback.
     */
    private long thisRenderVideoTime;
    private SceneDao sceneDao;
    /**
     * Mode passed to play: 0 starts live audio playback, 1 halves render progress and muxes the
     * output once rendering ends.
     */
    private int renderModel;
    CenterRenderAndEncodeCallBack mCallBack = null;
    boolean isClearShuiying;
    /**
     * isClearShuiying is stored before getmRender so the newly created render gets the flag; the
     * output path is then replaced with a timestamped name.
     */
    public  UiAndEngineCenter(SceneDao sceneDao,boolean isClearShuiying){
        LogUtil.i(TAG);
        this.sceneDao = sceneDao;
        this.isClearShuiying = isClearShuiying;
        getmRender();
        videoOutPath = ZZGLRender._multiSceneRootROOT+System.currentTimeMillis()+".mp4";
    }
    public  long getThisRenderVideoTime(){return  thisRenderVideoTime;}
    public void setCallBack(CenterRenderAndEncodeCallBack call){
        mCallBack = call;
    }
    public int getFrameGadTime() {
        return frameGadTime;
    }
    public void setProductInfo(ProductInfoBean  productInfoBean) {
        this.productInfoBean = productInfoBean;
        // The frame rate must be non-zero. Total time is reported in milliseconds: 250 frames at
        // 40000 µs gives 250*40000/1000 = 10000 ms, with progress and current time both 0.
        frameGadTime = 1000000/productInfoBean.getFrameRate();
        if(mCallBack != null){
            mCallBack.proosEncode(0,0,productInfoBean.getTotalFrames()*frameGadTime/1000);
        }
    }
    /**
     * Resolves the scene descriptor for a scene id into JSON with real paths. It uses only the
     * first SignScene found and returns "" when none exists or when anything throws, including a
     * non-numeric id passed to Integer.valueOf.
     */
    public String getScanJson(String id) {
        List<SignScene> signScenes = sceneDao.getSignScene(String.valueOf(id));
        if(signScenes == null || signScenes.size() == 0)
        {
            return "";
        }
        JSONObject object = new JSONObject();
        try {
            // The JSON path decides the root for both paths: if it contains the template
            // placeholder, both paths are rewritten to the template root; otherwise both get the
            // scene root.
            if(signScenes.get(0).scenePlistPath.indexOf("$(MultiSceneTemplateROOT)")>-1) {
                object.put("sceneJsonPath",signScenes.get(0).scenePlistPath.replace("$(MultiSceneTemplateROOT)/", ZZGLRender.MultiSceneTemplateROOT));
                object.put("sceneResourceFolderPath",signScenes.get(0).sceneResourceFolderPath.replace("$(MultiSceneTemplateROOT)/", ZZGLRender.MultiSceneTemplateROOT));
            }else {
                object.put("sceneJsonPath", signScenes.get(0).scenePlistPath.replace("$(multiSceneSceneROOT)/", ZZGLRender.MultiSceneSceneROOT));
                object.put("sceneResourceFolderPath", signScenes.get(0).sceneResourceFolderPath.replace("$(multiSceneSceneROOT)/", ZZGLRender.MultiSceneSceneROOT));
            }
            object.put("sId",signScenes.get(0).sId);
            object.put("width",signScenes.get(0).width);
            object.put("height",signScenes.get(0).height);
            // The key is added only when LocalTemplateManager returns true; otherwise it is left
            // out of the JSON rather than set to false.
            if(LocalTemplateManager.isNotNeadEncryptionEnable(Integer.valueOf(id))){
                object.put("isZZTemplateFileEncryptionEnable",true);
            }
            String json =  object.toString();
            LogUtil.w(TAG,"getScanJson " + " end" );
            return json;

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return "";
    }
    public String getVideoPath(){
        if(videoPath == null) {
            videoPath = ZZGLRender._multiSceneRootROOT+"m.m";
        }
        return videoPath;
    }
    public void setVideoPath(String v)
    {
        videoPath = v;
    }
    /**
     * Lazily creates a single render and returns it on later calls. The constructor calls this, so
     * mRender exists before play or distory use it directly.
     */
    public ZZGLRender getmRender(){
        if(mRender != null){
            return mRender;
        }
        mRender = new ZZGLRender();
        mRender.isClearShuiying = isClearShuiying;
        mRender.setNativeCallBack(new VideoNative.NativeCallBack() {
            @Override
            public void updateRender(int frametime) {
                LogUtil.w("thisFrame " + frametime);
                if(mCallBack != null)
                {
                    // Fraction of frames done: frame 50 of 200 gives 0.25. In mode 1 this becomes
                    // 0.125, so rendering fills 0–0.5 and mux progress later reports from 0.75 up.
                    float progressValue = frametime*1.0f/productInfoBean.getTotalFrames();
                    if( renderModel == 1)
                    {
                        progressValue*=0.5;
                    }
                    // Both times are in milliseconds: frame 50 at 40000 µs gives 50*40000/1000 =
                    // 2000 ms.
                    mCallBack.proosEncode(progressValue,frametime*frameGadTime/1000,productInfoBean.getTotalFrames()*frameGadTime/1000);
                }
                thisRenderVideoTime = frametime*frameGadTime;
                renderFrameCount+=1;

            }

            @Override
            public void event(int type, final String msg) {
                // On render end the destroy step is queued with addRenderEvent instead of being
                // called directly on the callback's thread.
                if (type == VideoNative.ENGINE_EVENT_VIDEORENDEREND) {
                    mRender.isEnd = true;
                    mRender.addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
                        @Override
                        public void run() {
                            mRender.distoryRender();
                            LogUtil.i("end distoryRender");
                        }
                    });
                    // In mode 1 the remaining work runs on a new thread, so this callback returns
                    // without waiting through the 2 second sleep and the mux. Product types 1 and
                    // 2 stop after renderEnd without encoding. Other types set videoEncoded and
                    // then mux with the fixed aac file.
                    if(renderModel == 1) {
                        new Thread() {
                            public void run() {
                                try {
                                    if (mCallBack != null) {
                                        mCallBack.renderEnd();
                                    }
                                    if(productInfoBean.getType() == 2 || productInfoBean.getType() == 1) {
                                        return;
                                    }
                                    videoEncoded = true;
                                    Thread.sleep(2000);
                                }catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                LogUtil.i("start renderEndVideoEncode " +msg);
                                renderEndVideoEncode(ZZGLRender._multiSceneRootROOT + "mypcm.aac");
                                LogUtil.i("start renderEndVideoEncode  end" + msg);
                            }
                        }.start();
                    }
                    else {
                        if (mCallBack != null) {
                            mCallBack.renderEnd();
                        }
                        // In mode 0 nothing is encoded; ending only releases music and stops the
                        // audio track.
                        MusicUtil.distory();
                        LogUtil.i("start renderEndVideoEncode " +msg);
                        AudioTrackManager.stopAudio();
                        LogUtil.i("end renderEndVideoEncode  " +msg);

                    }
                } else if (type == VideoNative.ENGINE_EVENT_MUSIC_ENCODE_END) {
                    // msg is used as the audio path here. The mux runs only after the render-end
                    // thread has set videoEncoded. Both paths can call renderEndVideoEncode, and
                    // its guard lets only the first call mux.
                    if(renderModel == 1 && videoEncoded) {
                        LogUtil.i("start renderEndVideoEncode " +msg);
                        renderEndVideoEncode(msg);
                        LogUtil.i("end renderEndVideoEncode  " +msg);
                    }
                }
            }

            @Override
            public String getScanJson(String mainSceneId) {
                return UiAndEngineCenter.this.getScanJson(mainSceneId);
            }
        });
        return mRender;
    }
    /**
     * Builds the configuration with "scene", an optional "bgmusicinfo" and a "userMediaMap", then
     * hands it to the render. productInfoBean and mRender must already be set.
     */
    public void play(List<DesignBean> listBean, int mode, String sceneBackgroundAudioFilePath,float bgmusicvolume){
        MediaCodecDecode.isOpenMediaCodec =true;
        if(Build.VERSION.SDK_INT>=21)
        {
           VideoNative.setFFmpegUseMediacodec(1);
        }
        LogUtil.i("play");
        System.gc();//清理系统内存
        JSONObject  userConfig = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        JSONObject sceneHeard = new JSONObject();
        renderModel = mode;
        mRender.setFrameRateAndRenderModel(productInfoBean.getFrameRate(),mode,productInfoBean.getTotalFrames());
        String bgMusic = "";
        // A non-empty group name other than the fixed placeholder value selects the stored
        // multi-scene template. Any other value falls back to a single scene identified by
        // mainSceneId.
        if(productInfoBean.getGroupName() != null && productInfoBean.getGroupName().length() > 0 && !productInfoBean.getGroupName().equals("无")){

            List<Scene> sceneList = sceneDao.getScene(String.valueOf(productInfoBean.getId()));
            if(sceneList == null || sceneList.size() <= 0){

            }else{
                try {
                    try {
                        // If the stored scene JSON fails to parse, "scene" is left unset, but the
                        // background music lookup below still runs.
                        jsonArray = new JSONArray(sceneList.get(0).scene);
                        userConfig.put("scene", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String bgMusicFolder = sceneList.get(0).sceneResourceFolderPath.replace("$(MultiSceneTemplateROOT)/",ZZGLRender.MultiSceneTemplateROOT)+"music/";
                    File file = new File(bgMusicFolder);
                    // Picks the first .mp3 that listFiles returns from the template's music
                    // folder. A missing folder gives null and is skipped. A non-empty
                    // caller-supplied path replaces this choice.
                    File[] tempList = file.listFiles();
                    if(tempList != null){
                        for (File value : tempList) {
                            if (value.getName().indexOf(".mp3") >= 0 && value.getName().endsWith(".mp3")) {
                                bgMusic = value.getPath();
                                break;
                            }

                        }
                    }
                    if(sceneBackgroundAudioFilePath != null && sceneBackgroundAudioFilePath.length() > 0){
                        bgMusic = sceneBackgroundAudioFilePath;
                    }
                    LogUtil.i(TAG,"bgMusicPath  " +  bgMusic  );
                    if(bgMusic != null && bgMusic.length() > 0) {
                        JSONObject object = new JSONObject();
                        object.put("audioFilePath", bgMusic);
                        object.put("audioKey", bgMusic);
                        object.put("audioVolume", 2);
                        object.put("isAdd", true);
                        object.put("isLoop", false);
                        object.put("startFps", 0);
                        // The music spans from frame 0 to the template's total frame count.
                        object.put("endFps", sceneList.get(0).total_frames);
                        userConfig.put("bgmusicinfo", object);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }else{
            sceneDao.getSignScene(String.valueOf(productInfoBean.getId()));
            try {
                sceneHeard.put("mainSceneId", ""  + productInfoBean.getId() );
                jsonArray.put(sceneHeard);
                userConfig.put("scene",jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        JSONObject userMediaMap = new JSONObject();
        // Fills the media map by each bean's render key. Type 1 is text, with a fixed default
        // string and an optional font path. Type 3 and all other types fall back to
        // ZZGLRender.morenFilePath when the story is empty. Only the other types also get video
        // info and a volume entry.
        for (int i = 0; i < listBean.size(); i++) {
            if (listBean.get(i).getType() == 1) {
                // Each bean has its own try, so a JSON failure skips only the rest of that bean.
                try {
                    if ((listBean.get(i).getStory() ==null || listBean.get(i).getStory() .length() == 0)) {
                        userMediaMap.put(listBean.get(i).getRenderMapKey(), "简影");
                    }else{
                        userMediaMap.put(listBean.get(i).getRenderMapKey(), listBean.get(i).getStory());

                    }
                    if(listBean.get(i).getTextFontPath() != null && listBean.get(i).getTextFontPath().length() > 0){
                        userMediaMap.put(listBean.get(i).getRenderMapKey()+"_pontpath", listBean.get(i).getTextFontPath() );
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if(listBean.get(i).getType() == 3)
            {
                try {
                    if ((listBean.get(i).getStory() ==null || listBean.get(i).getStory() .length() == 0)) {
                        userMediaMap.put(listBean.get(i).getRenderMapKey(), ZZGLRender.morenFilePath);
                    }else{
                        userMediaMap.put(listBean.get(i).getRenderMapKey(), listBean.get(i).getStory());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            else {
                try {
                    if ((listBean.get(i).getStory() ==null || listBean.get(i).getStory() .length() == 0)) {
                        userMediaMap.put(listBean.get(i).getRenderMapKey(), ZZGLRender.morenFilePath);
                    }else {
                        userMediaMap.put(listBean.get(i).getRenderMapKey(), listBean.get(i).getStory());
                        if(listBean.get(i).getVideoInfo() != null && !listBean.get(i).getVideoInfo().isEmpty()) {
                            userMediaMap.put(listBean.get(i).getRenderMapKey() + "_videoinfo", listBean.get(i).getVideoInfo());
                        }
                    }

                    // Volume is scaled from a percentage to a fraction: audioValue 80 gives 0.8.
                    userMediaMap.put(listBean.get(i).getVolumeMapKey(),listBean.get(i).getAudioValue()*1.0f/100f);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        if(sceneBackgroundAudioFilePath != null && sceneBackgroundAudioFilePath.length() > 0){
            try {
                userMediaMap.put("sceneBackgroundAudioFilePath", sceneBackgroundAudioFilePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            // The volume is always written, even when no background audio path was given.
            userMediaMap.put("sceneBackgroundAudioVolume",bgmusicvolume);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            userConfig.put("userMediaMap", userMediaMap);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = userConfig.toString();
        LogUtil.w(TAG,"setUserConfig " +  " end " + json);
        mRender.setUserConfig(json);
       // Live audio starts only in mode 0, after the configuration has been passed to the render.
       if( mode == 0){
           AudioTrackManager.startAudio();
       }
    }
    /**
     * Counts updateRender callbacks; it is only incremented.
     */
    private  int  renderFrameCount=0;
    AudioCodec audioCodec = null;
    /**
     * volatile because it is written on the render-end thread and read inside the event callback.
     */
    private volatile boolean videoEncoded = false;
    /**
     * synchronized together with the audioCodec check, so at most one mux runs per instance and
     * later calls return at once. It does nothing in mode 0. A missing audio file ends with
     * encodeEnd and no muxed output.
     */
    public synchronized void renderEndVideoEncode(final String audioPath){
        if(renderModel == 0) {
            return;
        }
        if(audioCodec != null){
            return;
        }
        File file = new File(audioPath);
        if (!file.exists()) {
            LogUtil.i(audioPath + " no file");
            if (mCallBack != null) {
                mCallBack.encodeEnd();
            }
            return;
        }
        audioCodec = new AudioCodec();
        // Set before muxing begins; play sets it back to true.
        MediaCodecDecode.isOpenMediaCodec = false;
        muxMp3AndMp4(audioPath);

    }
    /**
     * Deletes any existing file at videoOutPath, then muxes videoPath with the given audio into
     * it. encodeEnd is called when the parser reports endVideo.
     */
    private void muxMp3AndMp4(final String audioPath){
        FileUtil.deleteFile(videoOutPath);
        Mp4AndMp3ParserUtil.muxVideoAudio(videoPath, audioPath, videoOutPath, new Mp4AndMp3ParserUtil.EncodeCallBack() {
            @Override
            public void statVideo() {

            }

            @Override
            public void endVideo() {
                if (mCallBack != null) {
                    mCallBack.encodeEnd();
                }
            }

            @Override
            public void startAudio() {

            }

            @Override
            public void endAudio() {

            }

            @Override
            public void progress(float m) {
                if (mCallBack != null) {
                    float progressValue = 0.75f;
                    if( renderModel == 1)
                    {
                        // In mode 1, mux progress m maps onto 0.75–1.0: m = 0.5 gives 0.875. The
                        // current time is always reported as half the total.
                        progressValue = (float) (progressValue+ 0.25*m);
                    }
                    mCallBack.proosEncode(progressValue, productInfoBean.getTotalFrames() * frameGadTime / 1000 / 2, productInfoBean.getTotalFrames() * frameGadTime / 1000);
                }

            }
        },productInfoBean.getTotalFrames()*frameGadTime/1000000);
        LogUtil.w(TAG,"enenenenendddddenenenendend");
    }
    /**
     * Releases music and the render; the render is also destroyed through the event queued when
     * rendering ends.
     */
    public  void distory(){
        MusicUtil.distory();
        mRender.distoryRender();
    }
    /**
     * proosEncode receives a progress fraction, the current time in milliseconds and the total
     * time in milliseconds.
     */
    public  interface CenterRenderAndEncodeCallBack{
        void  renderEnd();
        void  encodeEnd();
        void proosEncode(float n, int thisDeltime, int TotalDeltime);
    }
}
