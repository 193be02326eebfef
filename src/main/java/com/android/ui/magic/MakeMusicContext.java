/*
 * Holds the background-music path for the 3D magic editor and controls how it changes. The
 * gotoVideoSelectMusic, gotoLocalSelectMusic and showBgMusicSwitch paths open
 * SelectVideoToMusicActivity with request code 9 and a cut length derived from the product's frame
 * rate and frame count. The host activity must forward its result to onActivityResult, which
 * stores the returned path and restarts playback. Clearing the music empties the path and queues a
 * destroy-then-play sequence on the render thread of the shared MakeRenderContext.
 * updateProducinfoBean must run before the two goto methods, since they read the stored bean.
 */
package com.android.ui.magic;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.bean.ProductInfoBean;
import com.android.ralvarex.R;
import com.android.ui.Make3DMagicActivity;
import com.android.ui.SelectVideoToMusicActivity;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.log.LogUtil;
import com.luck.picture.lib.config.PictureMimeType;

public class MakeMusicContext{

    /**
     * Set only through updateProducinfoBean; showBgMusicSwitch takes its own bean as a parameter
     * instead.
     */
    ProductInfoBean productInfoBean;

    //背影音乐文件
    private String bgMusicPath = "";
    private Make3DMagicActivity mContext;

    /**
     * Gives access to the render engine so music changes can be applied as GL render events.
     */
    private MakeRenderContext makeRenderContext;

    public MakeMusicContext(Make3DMagicActivity mContext,MakeRenderContext makeRenderContext) {
        this.mContext = mContext;
        this.makeRenderContext = makeRenderContext;
    }

    public String getBgMusicPath() {
        return bgMusicPath;
    }

    //同步渲染引擎信息
    public void updateProducinfoBean(ProductInfoBean productInfoBean){
        this.productInfoBean = productInfoBean;
    }


    public void gotoVideoSelectMusic(){
        // Frame duration in microseconds, with integer division first: 25 fps gives 1000/25=40,
        // then 40000; 30 fps gives 33, then 33000. A frame rate of 0 throws ArithmeticException.
        int frameTimestamp = (1000 / productInfoBean.getFrameRate()) * 1000;//微秒
        // Cut length in seconds: 250 frames at 40000 µs gives 250*40000/1000/1000 = 10.0, and the
        // float multiply keeps fractions, so 300 frames at 33000 µs gives 9.9.
        float cutTime = productInfoBean.getTotalFrames() * 1.0F * frameTimestamp /1000 /1000;
        Intent intent = new Intent();
        intent.setClass(mContext, SelectVideoToMusicActivity.class);
        intent.putExtra("cutTime", cutTime);
        intent.putExtra("mimeType",PictureMimeType.ofVideo());
        intent.putExtra("isMagic", true);
        // Request code 9 is the one onActivityResult matches.
        mContext.startActivityForResult(intent, 9);
    }

    /**
     * Same cut-length computation as gotoVideoSelectMusic, but the picker opens in audio mode.
     */
    public void gotoLocalSelectMusic(){
        int frameTimestamp = (1000 / productInfoBean.getFrameRate()) * 1000;//微秒
        float cutTime = productInfoBean.getTotalFrames() * 1.0F * frameTimestamp /1000 /1000;
        Intent intent = new Intent();
        intent.setClass(mContext, SelectVideoToMusicActivity.class);
        intent.putExtra("cutTime", cutTime);
        intent.putExtra("isMagic", true);
        intent.putExtra("mimeType",PictureMimeType.ofAudio());
        mContext.startActivityForResult(intent, 9);
    }

    /**
     * The engine is rebuilt only when a non-empty path was set, and the final assignment also
     * turns a null path into an empty string.
     */
    public void gotoSelectSelfMusic(){
        //清空音乐
        if(bgMusicPath != null && bgMusicPath.length()>0){
            bgMusicPath = "";
            againRenderGL();
        }
        bgMusicPath = "";

    }

    /**
     * Unlike the goto methods, this reads the bean passed in and sends no isMagic extra.
     */
    public void showBgMusicSwitch(ProductInfoBean productInfoBean){


        int frameTimestamp = (1000 / productInfoBean.getFrameRate()) * 1000;//微秒
        float time = productInfoBean.getTotalFrames() * 1.0F * frameTimestamp /1000 /1000;
        final Dialog dialog = new Dialog(mContext, R.style.Lam_Dialog_FullScreen);
        dialog.setContentView(R.layout.dailog_photo_to_video_layout);

        ((TextView)(dialog.getWindow().findViewById(R.id.wx_pay_view))).setText("从视频中导入");
        ((TextView)(dialog.getWindow().findViewById(R.id.zfb_pay_view))).setText("从音乐中导入");
        ((TextView)(dialog.getWindow().findViewById(R.id.title))).setText("替换背景音乐");

        //有音乐时显示清空按钮
        if(bgMusicPath != null && bgMusicPath.length()>0){
            dialog.getWindow().findViewById(R.id.clear_bg).setVisibility(View.VISIBLE);
        }

        // One listener serves the root view and the three buttons; any other click, such as a tap
        // on the root, only dismisses the dialog.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //从视频导入
                if(v.getId()==R.id.wx_pay_view){
                    Intent intent = new Intent();
                    intent.setClass(mContext, SelectVideoToMusicActivity.class);
                    // time is captured from the enclosing method, so it reflects the bean passed
                    // to showBgMusicSwitch.
                    intent.putExtra("cutTime", time);
                    intent.putExtra("mimeType",PictureMimeType.ofVideo());
                    mContext.startActivityForResult(intent, 9);

                    dialog.dismiss();
                }
                //从音乐导入
                else if(v.getId()==R.id.zfb_pay_view){
                    Intent intent = new Intent();
                    intent.setClass(mContext, SelectVideoToMusicActivity.class);
                    intent.putExtra("cutTime", time);
                    intent.putExtra("mimeType",PictureMimeType.ofAudio());
                    mContext.startActivityForResult(intent, 9);

                    dialog.dismiss();
                }
                //清空音乐
                else if(v.getId() == R.id.clear_bg){
                    dialog.dismiss();
                    // Checked again at click time so an already empty path does not trigger
                    // another engine rebuild.
                    if(bgMusicPath != null && bgMusicPath.length()>0){
                        bgMusicPath = "";
                        againRenderGL();
                    }

                }
                else{
                    dialog.dismiss();
                }
            }
        };
        dialog.getWindow().findViewById(R.id.dailog_root_view).setOnClickListener(listener);
        dialog.getWindow().findViewById(R.id.wx_pay_view).setOnClickListener(listener);
        dialog.getWindow().findViewById(R.id.zfb_pay_view).setOnClickListener(listener);
        dialog.getWindow().findViewById(R.id.clear_bg).setOnClickListener(listener);
        dialog.show();

    }



    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only the request code and a non-null Intent are tested; the result code is not
        // consulted, and a missing extra stores null.
        if (requestCode == 9 && data != null) {
            String cutAudioPath = (String) data.getSerializableExtra("musicfile");
            LogUtil.w(Make3DMagicActivity.class.getName(), "cut_audio_path " + cutAudioPath);
            //代表有新的音乐了
            bgMusicPath = cutAudioPath;
            // Restarts playback once the path has changed.
            mContext.playeGL();
        }
    }

    /**
     * Queues a render event that destroys the engine and then queues a second event to play, so
     * playback starts in a later GL event after the teardown. distoryRender must run on the GL
     * thread, which is why it is wrapped in a render event.
     */
    private void againRenderGL(){
        makeRenderContext.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
            @Override
            public void run() {
                makeRenderContext.distoryRender();
                playFromGLThread();
            }
        });
    }

    /**
     * Runs playeGL as its own render event instead of inside the destroy event.
     */
    private void playFromGLThread(){
        makeRenderContext.getmRender().addRenderEvent(new ZZGLRender.OpenGLRenderEvent() {
            @Override
            public void run() {
                mContext.playeGL();
            }
        });
    }
}
