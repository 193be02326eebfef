/*
 * Renders a product's frames off-screen into an output file, then bills the user and opens the
 * save-and-share screen. onCreate reads the product and watermark choice from the intent and runs
 * startEncode on a background thread. startEncode builds the config, a render engine, and a decode
 * and encode worker pair that share one EncodeBridge. The render callback posts progress to the UI
 * through mHandler. When rendering ends it stops the workers on the callback's thread and then
 * posts expense to the main thread, where the server reply decides between gotoSaveAndShare and
 * finishing with the output file deleted.
 */
package com.ralvarex.video.record;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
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
import com.ralvarex.videoutils.code.readpix.PicCommonDecodeWorker;
import com.ralvarex.videoutils.code.readpix.PicCommonEncoderWorker;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class PicRecordActivity extends AppCompatActivity {
        private static final String TAG = "NewRecordActivity";

    /**
     * 水印显隐控制
     */
    private Boolean isSelectClearShuiying = false;  //默认false //带水印

    private VideoConfig mConfig;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so runnables posted from worker callbacks can touch views.
     */
    Handler mHandler = new Handler();  // 从子线程调用handler
    private RenderBridgeEngine mRenderBridgeEngine;
    private VideoEncoderWorker mEncoderWorker;
    private VideoDecoderWorker mDecoderWorker;
    private ProgressBar seekBar;
    private TextView progressTextView;
    private ProductInfoBean productInfoBean;
    PicCommonEncoderWorker mCommonEncoderWorker;
    PicCommonDecodeWorker videoCommonDecodeWorker;

    /**
     * Width rounded up to a multiple of 16; it goes both to the encoder config and to the share
     * screen.
     */
    int videoW;
    int videoH;
    /**
     * Set at the start of startEncode, before initConfig and initRenderBridgeEngine read it;
     * calling either one earlier would hand them null.
     */
    private String gifPathOut = null;//分享界面的视频地址
    /**
     * Last progress fraction shown on screen; callbacks that rise by less than 0.01 over it are
     * dropped.
     */
    private float oldProcess = 0;

    /**
     * Reused by every expense call, which clears it first so keys from an earlier call do not leak
     * into the next.
     */
    private HashMap<String, String> params = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StateBarUtil.hideSystemStatusBar(this);  //隐藏状态栏
        setContentView(R.layout.activity_record_fbo);
        View surfaceView = findViewById(R.id.fboActivity_surfaceView);
        surfaceView.setVisibility(View.GONE);
        seekBar = findViewById(R.id.play_process);
        progressTextView = findViewById(R.id.progressText);
        productInfoBean = (ProductInfoBean) getIntent().getSerializableExtra("personInfo");
        isSelectClearShuiying = getIntent().getBooleanExtra("clearshuiying", false); //默认false //带水印

        // The stored isRemoveWatermark preference forces this flag to false, so billing takes the
        // non-clearing branch. The render engine reads the same preference on its own.
        if (PreferencesMgr.getBoolean("isRemoveWatermark", false)) {
            isSelectClearShuiying = false;
        }
        // 宽度向上对齐到16的倍数
        videoW = (productInfoBean.getWidth() + 15) / 16 * 16;
        // The width above uses integer division: 721 gives (721+15)/16*16 = 736, while 720 stays
        // 720. Height is used as given.
        videoH = productInfoBean.getHeight();
        VideoNative.checkPakege(getApplicationContext());

        // Setup runs off the main thread because startEncode builds the render engine and starts
        // the workers. All UI changes come back through mHandler.
        new Thread(){
            @Override
            public void run() {
                startEncode();
            }
        }.start();




    }

    /**
     * Builds a hardware-encode config (softEncode false) that writes to gifPathOut at the
     * product's frame rate, with the aligned width and the raw height; frameInterval 3 is passed
     * as is.
     */
    public VideoConfig initConfig() {
        VideoConfig.Builder builder = new VideoConfig.Builder();
        int frameInterval = 3;
        VideoConfig config = builder.filePath(gifPathOut).softEncode(false).frameRate(productInfoBean.getFrameRate())
                .frameInterval(frameInterval)
                .videoOutputWidth(videoW)
                .videoOutputHeight(videoH)
                .build();
        return config;
    }

    public void startEncode() {
        gifPathOut = LVMediaMuxerWrapper.getJpgPath();

        mConfig = initConfig();
        mRenderBridgeEngine = initRenderBridgeEngine();
        // The single bridge is handed to both workers, which is what links the decode side to the
        // encode side.
        Bridge.EncodeBridge bridge = new Bridge.EncodeBridge();
        videoCommonDecodeWorker = new PicCommonDecodeWorker(mConfig, bridge);
        videoCommonDecodeWorker.isUserRgbToYuv = true;
        videoCommonDecodeWorker.setRenderBridgeEngine(mRenderBridgeEngine);
        // The encoder is also given the product's total frame count.
        mCommonEncoderWorker = new PicCommonEncoderWorker(mConfig, bridge, productInfoBean.getTotalFrames());

        // The decode worker is started before the encoder. Both run on their own threads, so
        // startEncode returns at once.
        videoCommonDecodeWorker.start();
        mCommonEncoderWorker.start();
    }


    /**
     * proosEncode drives the progress bar, renderEnd triggers shutdown and billing, and encodeEnd
     * does nothing.
     */
    private RenderBridgeEngine initRenderBridgeEngine() {
        UiAndEngineCenter.CenterRenderAndEncodeCallBack mCallBack = new UiAndEngineCenter.CenterRenderAndEncodeCallBack() {
            @Override
            public void proosEncode(final float proces, int playteTime, int totleTime) {
                // oldProcess changes only inside the posted runnable, so further callbacks can
                // pass this check before the UI thread records the new value.
                if (proces - oldProcess < 0.01) {
                    return;
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fraction is doubled and clamped: 0.3 shows 60%, and anything from
                        // 0.495 up reaches 99 or more, which pins the bar at 99 and shows the wait
                        // message.
                        int progress = (int) (proces * 100 * 2);
                        if (progress > 100) {
                            progress = 100;
                        }
                        if (progress >= 99) {
                            seekBar.setProgress(99);
                            progressTextView.setTextSize(14);
                            progressTextView.setText("优化中，请耐心等待...");
                        } else {
                            seekBar.setProgress(progress);
                            progressTextView.setText(progress + "%");
                        }
                        oldProcess = proces;
                    }
                });
            }

            @Override
            public void renderEnd() {
                // Runs on the callback's thread and can block for the 5 s wait plus the joins.
                // Billing is posted only after every worker has been stopped.
                stopEncoder();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        expense();//扣费
                    }
                });
            }

            @Override
            public void encodeEnd() {
            }
        };

        return new RenderBridgeEngine(this, mCallBack, gifPathOut);
    }

    /**
     * 结束编码和解码
     */
    private void stopEncoder() {
        // Busy-waits until the encoder reports it has ended, or until 5000 ms have passed. The
        // wait only happens when a decode worker exists.
        if (videoCommonDecodeWorker != null) {
            //等待编码结束，最多5秒
            long nowTime = System.currentTimeMillis();
            while (!mCommonEncoderWorker.isEnd()) {
                long startTime = System.currentTimeMillis();
                long elapsed = startTime - nowTime;
                if (elapsed >= 5 * 1000) {
                    break;
                }
            }
        }

        if (mEncoderWorker != null) {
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

        // The decode worker is interrupted and joined before the encoder, so no frames are
        // produced while the encoder shuts down.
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

        LogUtil.w("wlbwlb", "doEncode  mCommonEncoderWorker  interrupt start");
        if (mCommonEncoderWorker != null) {
            // The end flag is set before the interrupt, so the encoder sees it when it wakes.
            mCommonEncoderWorker.setEndUse(true);
            mCommonEncoderWorker.interrupt();
            try {
                mCommonEncoderWorker.join();
                LogUtil.w("wlbwlb", "doEncode  mCommonEncoderWorker  interrupt start  end");

            } catch (InterruptedException e) {
                e.printStackTrace();


                mCommonEncoderWorker.interrupt();
            }
            LogUtil.w("wlbwlb", "doEncode  mCommonEncoderWorker  interrupt start  end end  end");
            mCommonEncoderWorker = null;
        }
    }

    /**
     * 扣费
     */
    private void expense() {

        // The user template id wins when it is positive; otherwise the product id is sent.
        int mId = productInfoBean.getId();
        if (productInfoBean.getUserTemplateId() > 0) {
            mId = productInfoBean.getUserTemplateId();
        }
        params.clear();
        params.put("id", String.valueOf(mId));
        params.put("token", PreferencesMgr.getString("token", ""));
        params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));

        // Type "4" is sent only when clearing the watermark on a free, non-VIP product for a user
        // whose is_vip is 0. Every other case sends "2".
        if (isSelectClearShuiying) {
            if (productInfoBean.getPrice() == 0 && PreferencesMgr.getInt("is_vip", 0) == 0) {
                if (productInfoBean.getVip() != 1) {
                    params.put("type", "4");
                } else { //去水印扣费
                    params.put("type", "2");
                }
            } else { //收费
                params.put("type", "2");
            }
        } else {
            params.put("type", "2");
            // For a free template with no logged-in user, an analytics event is logged and the
            // request goes out with uid "0" and an empty token. Its reply is not waited on, and
            // the share screen opens right away.
            if (productInfoBean.getPrice() == 0 && !PreferencesMgr.getBoolean("isLogin", false)) {
                MobclickAgent.onEvent(PicRecordActivity.this, "10005");
                params.put("uid", "0");
                params.put("token", "");
                OkGo.<String>post("http://api.videoshop.example/expense").tag(this)
                        .upJson(NetworkOper.buildQueryParam(PicRecordActivity.this, params))
                        .execute(new StringCallback() {

                            @Override
                            public void onSuccess(Response<String> response) {
                                try {
                                    JSONObject jsonObject = new JSONObject(response.body());
                                    int success = jsonObject.optInt("success");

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
        // In every other case navigation waits for the reply. Only success == 1 opens the share
        // screen; any other value shows the server's error_msg, finishes, and deletes the output
        // file.
        OkGo.<String>post("http://api.videoshop.example/expense").tag(this)
                .upJson(NetworkOper.buildQueryParam(PicRecordActivity.this, params))
                .execute(new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.optInt("success") == 1) {
                                gotoSaveAndShare();

                            } else {
                                ToastUtils.showToast(PicRecordActivity.this, jsonObject.optString("error_msg"));
                                finish();
                                FileUtil.deleteFile(gifPathOut);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // A network error also finishes the activity and removes the exported
                        // file.
                        ToastUtils.showToast(PicRecordActivity.this, "扣费失败了,请确保金币数量！");
                        finish();
                        FileUtil.deleteFile(gifPathOut);
                    }
                });
    }


    /**
     * Passes the aligned size, output path and product on to the share screen. The price branch
     * runs after the watermark branch, so a paid template's message replaces the watermark one.
     * VIP users see half the price by integer division: a price of 9 shows 4.
     */
    private void gotoSaveAndShare(){
        Intent intent = new Intent();
        intent.setClass(PicRecordActivity.this, SaveAndShareActivity.class);
        intent.putExtra("width", videoW);
        intent.putExtra("height", videoH);
        intent.putExtra("inputTypeVideo", gifPathOut);
        intent.putExtra("personInfo", productInfoBean);
        String s = null;
        if (isSelectClearShuiying) {
            if (PreferencesMgr.getBoolean("isRemoveWatermark", false)) {
                s = "导出成功，该次导出免费！";
            } else {
                if (PreferencesMgr.getInt("is_vip", 0) == 1) {
                    s = "导出成功，该次去水印VIP免费！";
                } else if (productInfoBean.getVip() == 1) {
                    s = "导出成功，该次去水印花费20金币！";
                } else {
                    s = "导出成功，该次去水印花费5金币！";
                }
            }

        }
        if (productInfoBean.getPrice() > 0) {
            if (PreferencesMgr.getInt("is_vip", 0) == 1) {
                s = "导出成功，该模板导出花费" + (productInfoBean.getPrice()/2) + "金币！";
            } else {
                s = "导出成功，该模板导出花费" + productInfoBean.getPrice() + "金币！";
            }

        }
        if (s != null) {
            ToastUtils.showToast(this, s);
        }

        startActivity(intent);
        finish();

    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on this screen, so it stays open until billing finishes it.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
