/*
 * Exports a template video and then settles its charge before opening the save-and-share screen.
 * On creation it reads the product from the intent, sizes the output and starts, on a background
 * thread, an encoder worker and a decoder worker that share one surface bridge and write through a
 * muxer. A render engine reports progress, which is posted to the main thread as text. It also
 * signals render end, which stops the workers and the muxer, and encode end, which triggers the
 * charge step. The charge step either opens the share screen or shows an error, closes and deletes
 * the output.
 */
package com.ralvarex.video.record;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.bean.ProductInfoBean;
import com.android.center.UiAndEngineCenter;
import com.android.ralvarex.R;
import com.android.ui.SaveAndShareActivity;
import com.android.utils.NetworkOper;
import com.android.utils.PreferencesMgr;
import com.android.utils.StateBarUtil;
import com.android.utils.ToastUtils;
import com.ralvarex.video.log.LogUtil;
import com.ralvarex.video.nativejni.VideoNative;
import com.ralvarex.video.record.encoder.LVMediaMuxerWrapper;
import com.ralvarex.video.record.file.FileUtil;
import com.ralvarex.videoutils.code.Bridge;
import com.ralvarex.videoutils.code.VideoConfig;
import com.ralvarex.videoutils.code.VideoDecoderWorker;
import com.ralvarex.videoutils.code.VideoEncoderWorker;
import com.ralvarex.videoutils.code.muxer.VideoCrossMuxer2;
import com.ralvarex.videoutils.code.readpix.VideoCommonDecodeWorker;
import com.ralvarex.videoutils.code.readpix.VideoCommonEncoderWorker;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class NewRecordActivity extends AppCompatActivity {
    private static final String TAG = "NewRecordActivity";
    /**
     * Watermark-removal choice from the intent; it is forced back to false when the
     * isRemoveWatermark preference is set or the product type is 3, 4 or 5.
     */
    private Boolean isSelectClearShuiying = false;
    /**
     * Created when the activity is constructed on the main thread, so every Runnable posted here
     * runs on the UI thread.
     */
    Handler mHandler = new Handler();

    private VideoConfig mConfig;
    private VideoEncoderWorker mEncoderWorker;
    private VideoDecoderWorker mDecoderWorker;
    private RenderBridgeEngine mRenderBridgeEngine;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StateBarUtil.hideSystemStatusBar(this);

        setContentView(R.layout.activity_record_fbo);
        findViewById(R.id.fboActivity_surfaceView).setVisibility(View.GONE);
        progressTextView = findViewById(R.id.progressText);


        productInfoBean = (ProductInfoBean) getIntent().getSerializableExtra("personInfo");
        //是否选择清空水印
        isSelectClearShuiying = getIntent().getBooleanExtra("clearshuiying", false);
        if (PreferencesMgr.getBoolean("isRemoveWatermark",false)||productInfoBean.getType()==3||productInfoBean.getType()==4||productInfoBean.getType()==5){
            isSelectClearShuiying = false;
        }



        // Width is rounded up to a multiple of 16, e.g. 721 gives (721+15)/16*16 = 46*16 = 736,
        // while 720 stays 720; height is used as is.
        videoW = (productInfoBean.getWidth()+15)/16*16;
        videoH = productInfoBean.getHeight();

        VideoNative.checkPakege(getApplicationContext());
        // Encoding setup runs off the main thread; the engine callbacks get back to the UI through
        // mHandler.
        new Thread(){
            @Override
            public void run() {
                startEncode();
            }
        }.start();

    }

    VideoCrossMuxer2 mMuxer;

    /**
     * Must run after mMuxer is assigned, since it reads the muxer's output path; bit rate is
     * frameRate*width*height, e.g. 30*720*1280 = 27,648,000.
     */
    public VideoConfig initConfig() {
        int bitRate = 1 * productInfoBean.getFrameRate() * videoW * videoH;
        return new VideoConfig.Builder()
                .filePath(mMuxer.getOutputPath())
                .softEncode(false)
                .frameRate(productInfoBean.getFrameRate())
                .frameInterval(3)
                .bitRate(bitRate)
                .videoOutputWidth(videoW)
                .videoOutputHeight(videoH)
                .build();
    }



    /**
     * The muxer is created first because both initConfig and initRenderBridgeEngine read its
     * output path; the encoder is started before the decoder that feeds it.
     */
    public void startEncode() {
        mMuxer = new VideoCrossMuxer2(LVMediaMuxerWrapper.getDivPath(), true, false);
        mConfig = initConfig();

        mRenderBridgeEngine = initRenderBridgeEngine();

        LogUtil.d(TAG, "VideoComposer - start - use MediaCodec and Surface");
        // The same bridge instance is handed to both workers, linking the decoder's output to the
        // encoder's input.
        Bridge.SurfaceBridge bridge = new Bridge.SurfaceBridge();
        mEncoderWorker = new VideoEncoderWorker(mConfig, bridge, mMuxer);
        mEncoderWorker.start();

        mDecoderWorker = new VideoDecoderWorker(mConfig, bridge);
        mDecoderWorker.setRenderBridgeEngine(mRenderBridgeEngine);
        mDecoderWorker.start();

    }


    /**
     * Last progress value shown on screen; written on the main thread, compared on the engine's
     * callback thread.
     */
    private float oldProcess = 0;
    private TextView progressTextView;
    private ProductInfoBean productInfoBean;
    int videoW, videoH;

    private RenderBridgeEngine initRenderBridgeEngine() {
        return new RenderBridgeEngine(
                NewRecordActivity.this,
                new UiAndEngineCenter.CenterRenderAndEncodeCallBack() {

                    @Override
                    public void proosEncode(float proces, int playteTime, int totleTime) {
                        // Throttles updates: progress that has moved by less than 0.01 since the
                        // last displayed value is dropped.
                        if (proces-oldProcess<0.01){
                            return ;
                        }
                        mHandler.post(() -> {
                            // Progress is scaled by 200 and capped at 100, so 0.3 shows 60% and
                            // anything from 0.495 up shows the optimising message instead of a
                            // percentage.
                            int procss = (int) (proces * 100*2f);
                            if (procss>100){
                                procss=100;
                            }
                            if (procss>=99){
                                progressTextView.setText("视频优化中");
                            }else {
                                progressTextView.setText("正在导出 " + procss + "%");
                            }
                            oldProcess = proces;
                        });
                    }


                    @Override
                    public void renderEnd() {
                        // Runs on whatever thread reports render end and blocks there while the
                        // workers are joined.
                        stopEncoder();
                    }


                    @Override
                    public void encodeEnd() {
                        // Posted to the main thread because expense shows toasts, starts an
                        // activity and finishes this one.
                        mHandler.post(() -> expense());
                    }
                },
                mMuxer.getOutputPath()
        );
    }

    VideoCommonDecodeWorker videoCommonDecodeWorker;
    VideoCommonEncoderWorker mCommonEncoderWorker;

    /**
     * Shutdown order: optionally wait up to 5 s for the common encoder, then stop the encoder, the
     * decoder, the muxer and the common workers; each field is nulled after it is stopped, so a
     * repeated call skips it.
     */
    private void stopEncoder() {
        //等待
        if (videoCommonDecodeWorker != null){
            long cuttime = System.currentTimeMillis();
            while (!mCommonEncoderWorker.isEnd()&&(System.currentTimeMillis()-cuttime)<5000){
            }
        }
        if (mEncoderWorker != null) {
            try {
                // Gives the encoder up to 5 s to finish on its own before it is interrupted and
                // joined without a timeout.
                mEncoderWorker.join(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mEncoderWorker.interrupt();
            try {
                mEncoderWorker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                mEncoderWorker.interrupt();
            }
            mEncoderWorker = null;
        }
        if (mDecoderWorker != null) {
            mDecoderWorker.interrupt();
            try {
                mDecoderWorker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                mDecoderWorker.interrupt();
            }
            mDecoderWorker = null;
        }
        try {
            // The muxer is stopped only after both workers have been joined, so no samples are
            // still being written to it.
            if (mMuxer != null) {
                mMuxer.stop();
                mMuxer = null;
            }
            if (mMuxer != null) {
                mMuxer.finish();
                mMuxer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (videoCommonDecodeWorker != null) {
            videoCommonDecodeWorker.interrupt();
            try {
                videoCommonDecodeWorker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                videoCommonDecodeWorker.interrupt();
            }
            videoCommonDecodeWorker = null;
        }
        if (mCommonEncoderWorker != null) {
            mCommonEncoderWorker.interrupt();
            try {
                mCommonEncoderWorker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
                mCommonEncoderWorker.interrupt();
            }
            mCommonEncoderWorker = null;
        }
    }




    /**
     * Reused for every request and cleared at the start of expense.
     */
    private HashMap<String, String> params = new HashMap<>();

    private void expense() {
        // Intent type 1 skips charging entirely and goes straight to the share screen.
        if (getIntent().getIntExtra("type",0)==1){
            gotoSaveAndShare();
            return;
        }
        int id = productInfoBean.getId();

        int templateId;
        // A positive user template id takes precedence over the product id as the charged id.
        if (productInfoBean.getUserTemplateId() > 0) {
            templateId = productInfoBean.getUserTemplateId();
        } else {
            templateId = id;
        }
        params.clear();
        params.put("id", String.valueOf(templateId));
        params.put("token", PreferencesMgr.getString("token", ""));
        params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        // Type "4" is sent only when clearing the watermark on a free, non-VIP template for a
        // non-VIP user; every other path sends "2".
        if (isSelectClearShuiying) {
            if (productInfoBean.getPrice() == 0 && PreferencesMgr.getInt("is_vip", 0) == 0) {
                if (productInfoBean.getVip() != 1) {
                    params.put("type", "4");
                } else {
                    params.put("type", "2");
                }
            } else {
                params.put("type", "2");
            }
        } else {
            params.put("type", "2");
            // Free template and not logged in: uid and token are blanked and the share screen
            // opens without waiting for the request.
            if (productInfoBean.getPrice() == 0 && !PreferencesMgr.getBoolean("isLogin", false)) {
                // Free template without login: report anonymously and continue regardless of the result
                MobclickAgent.onEvent(this,"10005");
                params.put("uid", "0");
                params.put("token", "");

                OkGo.<String>post("http://api.video-app.example/expense")
                        .upJson(NetworkOper.buildQueryParam(this, params))
                        .tag(this)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body());
                                    jsonObject.optInt("success");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                            @Override
                            public void onError(Response<String> response) {

                            }
                        });
                gotoSaveAndShare();
                return;
            }
        }

        // The share screen opens only when the response has success == 1; otherwise the server's
        // error_msg is shown, the activity closes and the exported file is deleted.
        OkGo.<String>post("http://api.video-app.example/expense")
                .upJson(NetworkOper.buildQueryParam(this, params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            int success = jsonObject.optInt("success");
                            if (success == 1) {
                                gotoSaveAndShare();
                            } else {
                                ToastUtils.showToast(NewRecordActivity.this,jsonObject.optString("error_msg"));
                                finish();
                                FileUtil.deleteFile(UiAndEngineCenter.videoOutPath);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    // A failed request gets the same cleanup as a rejected charge: toast, finish
                    // and delete the output.
                    @Override
                    public void onError(Response<String> response) {
                        ToastUtils.showToast(NewRecordActivity.this,"扣费失败了,请确保金币数量！");
                        finish();
                        FileUtil.deleteFile(UiAndEngineCenter.videoOutPath);
                    }
                });
    }

    /**
     * Passes the size, output path and product to the share screen; the toast text is decided in
     * steps where later checks overwrite earlier ones, and no toast appears when none applies.
     */
    private void gotoSaveAndShare() {
        Intent intent = new Intent();
        intent.setClass(this, SaveAndShareActivity.class);
        intent.putExtra("width", videoW);
        intent.putExtra("height", videoH);
        intent.putExtra("inputTypeVideo", UiAndEngineCenter.videoOutPath);
        intent.putExtra("personInfo", productInfoBean);
        String msg = null;
        if (isSelectClearShuiying) {
            if (PreferencesMgr.getBoolean("isRemoveWatermark", false)) {
                msg = "导出成功，该次导出免费！";
            } else if (PreferencesMgr.getInt("is_vip", 0) == 1) {
                msg = "导出成功，该次去水印VIP免费！";
            } else if (productInfoBean.getVip() == 1) {
                msg = "导出成功，该次去水印花费20金币！";
            } else {
                msg = "导出成功，该次去水印花费5金币！";
            }

        }
        // A paid template overrides any watermark message; VIP users see half the price with
        // integer division, e.g. 15 becomes 7.
        if (productInfoBean.getPrice() > 0) {
            if (PreferencesMgr.getInt("is_vip", 0) == 1) {
                msg = "导出成功，该模板导出花费" + productInfoBean.getPrice() / 2 + "金币！";
            } else {
                msg = "导出成功，该模板导出花费" + productInfoBean.getPrice() + "金币！";
            }
        }

        // Intent type 1 overrides every other message.
        if (getIntent().getIntExtra("type",0)==1){
            msg = "导出成功，该次导出免费";
        }

        if (msg != null)
            ToastUtils.showToast(this, msg);
        startActivity(intent);

        // Finishing here means leaving the share screen does not return to this export screen.
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed so the export cannot be left while it runs; other keys keep
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
