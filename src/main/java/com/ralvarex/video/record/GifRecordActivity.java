/*
 * Exports a GIF template. onCreate reads the product and the watermark choice, then starts a
 * background thread. That thread builds a decode worker and a GIF encoder worker that share one
 * EncodeBridge, and sets a render engine on the decode worker. Progress callbacks are throttled
 * and posted to the UI thread. When rendering ends, the workers are stopped on the callback
 * thread. The expense request then runs from the UI thread: on success the GIF goes to
 * SaveAndShareActivity, and on failure the GIF is deleted.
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
import com.android.constant.ApiConstant;
import com.android.ralvarex.R;
import com.android.ui.SaveAndShareActivity;
import com.android.utils.NetworkOper;
import com.android.utils.PreferencesMgr;
import com.android.utils.StateBarUtil;
import com.android.utils.ToastUtils;
import com.ralvarex.video.nativejni.VideoNative;
import com.ralvarex.video.record.encoder.LVMediaMuxerWrapper;
import com.ralvarex.video.record.file.FileUtil;
import com.ralvarex.videoutils.code.Bridge;
import com.ralvarex.videoutils.code.VideoConfig;
import com.ralvarex.videoutils.code.readpix.GifCommonEncoderWorker;
import com.ralvarex.videoutils.code.readpix.PicCommonDecodeWorker;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * GIF 模板（type 2）导出：离屏渲染每一帧 RGBA，交给 GifCommonEncoderWorker 写成 GIF
 */
public class GifRecordActivity extends AppCompatActivity {
    /**
     * True when the user asked to remove the watermark; forced off when the isRemoveWatermark
     * preference is already set.
     */
    private Boolean isSelectClearShuiying = false;
    private final Handler mHandler = new Handler();
    private ProgressBar seekBar;
    private TextView progressTextView;
    private ProductInfoBean productInfoBean;
    private GifCommonEncoderWorker mEncoderWorker;
    private PicCommonDecodeWorker mDecodeWorker;
    private int videoW, videoH;
    private String gifPathOut = null;
    private float oldProcess = 0;
    private final HashMap<String, String> params = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StateBarUtil.hideSystemStatusBar(this);
        setContentView(R.layout.activity_record_fbo);
        findViewById(R.id.fboActivity_surfaceView).setVisibility(View.GONE);
        seekBar = findViewById(R.id.play_process);
        progressTextView = findViewById(R.id.progressText);
        productInfoBean = (ProductInfoBean) getIntent().getSerializableExtra("personInfo");
        isSelectClearShuiying = getIntent().getBooleanExtra("clearshuiying", false);
        if (PreferencesMgr.getBoolean("isRemoveWatermark", false)) {
            isSelectClearShuiying = false;
        }
        // Width is rounded up to a multiple of 16, so 721 becomes 736, while the height is kept;
        // this size goes to the encoder config and to the next screen.
        videoW = (productInfoBean.getWidth() + 15) / 16 * 16;
        videoH = productInfoBean.getHeight();
        VideoNative.checkPakege(getApplicationContext());
        // Encoder setup runs off the UI thread.
        new Thread() {
            @Override
            public void run() {
                startEncode();
            }
        }.start();
    }

    private void startEncode() {
        gifPathOut = LVMediaMuxerWrapper.getGifPath();
        VideoConfig config = new VideoConfig.Builder().filePath(gifPathOut).softEncode(false)
                .frameRate(productInfoBean.getFrameRate()).frameInterval(3)
                .videoOutputWidth(videoW).videoOutputHeight(videoH).build();
        RenderBridgeEngine renderBridgeEngine = new RenderBridgeEngine(this, new UiAndEngineCenter.CenterRenderAndEncodeCallBack() {
            @Override
            public void proosEncode(final float proces, int playteTime, int totleTime) {
                // Progress changes smaller than 0.01 are dropped to limit UI posts.
                if (proces - oldProcess < 0.01) {
                    return;
                }
                oldProcess = proces;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Engine progress is doubled for display and capped at 100, so 0.3 shows
                        // 60%, and from about 0.5 on the bar holds at 99 with the waiting text.
                        int progress = Math.min((int) (proces * 100 * 2), 100);
                        if (progress >= 99) {
                            seekBar.setProgress(99);
                            progressTextView.setText("优化中，请耐心等待...");
                        } else {
                            seekBar.setProgress(progress);
                            progressTextView.setText(progress + "%");
                        }
                    }
                });
            }

            @Override
            public void renderEnd() {
                // Stopping blocks on joins, so it runs here on the callback thread before the
                // expense step is posted to the UI thread.
                stopEncoder();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        expense();
                    }
                });
            }

            @Override
            public void encodeEnd() {
            }
        }, gifPathOut);
        // Both workers get the same config and this same bridge object.
        Bridge.EncodeBridge bridge = new Bridge.EncodeBridge();
        mDecodeWorker = new PicCommonDecodeWorker(config, bridge);
        mDecodeWorker.setRenderBridgeEngine(renderBridgeEngine);
        // The encoder is given the template's total frame count.
        mEncoderWorker = new GifCommonEncoderWorker(config, bridge, productInfoBean.getTotalFrames());
        mDecodeWorker.start();
        mEncoderWorker.start();
    }

    /** 等 GIF 写完（最多 5 秒）再停下两个线程 */
    private void stopEncoder() {
        // Polls every 20 ms until the encoder reports its end or 5 s pass, whichever comes first;
        // an interrupt ends the wait early.
        long start = System.currentTimeMillis();
        while (mEncoderWorker != null && !mEncoderWorker.isEnd() && System.currentTimeMillis() - start < 5000) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        // The decoder is stopped first; then the encoder is marked to end and interrupted. Each
        // join waits for its thread to exit before the field is cleared.
        if (mDecodeWorker != null) {
            mDecodeWorker.interrupt();
            try {
                mDecodeWorker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mDecodeWorker = null;
        }
        if (mEncoderWorker != null) {
            mEncoderWorker.setEndUse(true);
            mEncoderWorker.interrupt();
            try {
                mEncoderWorker.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mEncoderWorker = null;
        }
    }

    /** 扣费，规则同 PicRecordActivity */
    private void expense() {
        // The user's template id takes precedence when it is positive.
        int mId = productInfoBean.getUserTemplateId() > 0 ? productInfoBean.getUserTemplateId() : productInfoBean.getId();
        params.clear();
        params.put("id", String.valueOf(mId));
        params.put("token", PreferencesMgr.getString("token", ""));
        params.put("uid", String.valueOf(PreferencesMgr.getInt("uid", 0)));
        // Type 2 by default; type 4 only for watermark removal on a free template when neither the
        // user nor the template is VIP.
        params.put("type", "2");
        if (isSelectClearShuiying) {
            if (productInfoBean.getPrice() == 0 && PreferencesMgr.getInt("is_vip", 0) == 0 && productInfoBean.getVip() != 1) {
                params.put("type", "4");
            }
        } else if (productInfoBean.getPrice() == 0 && !PreferencesMgr.getBoolean("isLogin", false)) {
            params.put("uid", "0");
            params.put("token", "");
            OkGo.<String>post(ApiConstant.EXPENSE).tag(this)
                    .upJson(NetworkOper.buildQueryParam(this, params))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                        }
                    });
            gotoSaveAndShare();
            return;
        }
        // Otherwise the next screen opens only when the reply's success is 1. An error reply or a
        // network failure closes the activity and deletes the GIF, while a body that is not JSON
        // is only logged.
        OkGo.<String>post(ApiConstant.EXPENSE).tag(this)
                .upJson(NetworkOper.buildQueryParam(this, params))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            if (jsonObject.optInt("success") == 1) {
                                gotoSaveAndShare();
                            } else {
                                ToastUtils.showToast(GifRecordActivity.this, jsonObject.optString("error_msg"));
                                finish();
                                FileUtil.deleteFile(gifPathOut);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        ToastUtils.showToast(GifRecordActivity.this, "扣费失败了,请确保金币数量！");
                        finish();
                        FileUtil.deleteFile(gifPathOut);
                    }
                });
    }

    private void gotoSaveAndShare() {
        Intent intent = new Intent(this, SaveAndShareActivity.class);
        intent.putExtra("width", videoW);
        intent.putExtra("height", videoH);
        intent.putExtra("inputTypeVideo", gifPathOut);
        intent.putExtra("personInfo", productInfoBean);
        // Messages are chosen in order and a later one replaces an earlier one, so a template
        // price replaces the watermark message.
        String s = null;
        if (isSelectClearShuiying) {
            if (PreferencesMgr.getInt("is_vip", 0) == 1) {
                s = "导出成功，该次去水印VIP免费！";
            } else if (productInfoBean.getVip() == 1) {
                s = "导出成功，该次去水印花费20金币！";
            } else {
                s = "导出成功，该次去水印花费5金币！";
            }
        }
        if (productInfoBean.getPrice() > 0) {
            // VIP users pay half price with integer division, so 15 becomes 7.
            int price = PreferencesMgr.getInt("is_vip", 0) == 1 ? productInfoBean.getPrice() / 2 : productInfoBean.getPrice();
            s = "导出成功，该模板导出花费" + price + "金币！";
        }
        if (s != null) {
            ToastUtils.showToast(this, s);
        }
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so the export cannot be left while it is running.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
