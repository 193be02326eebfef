/*
 * Previews a finished work passed in by intent and lets the user save it to the public gallery or
 * share it. The work can be a GIF, a still image, or a looping video with custom play controls.
 * onCreate reads the file path, pixel size and a ProductInfoBean from the intent. The bean's type
 * picks the preview branch, and onClick uses the same type to pick the save routine. A background
 * thread deletes the file when the activity is destroyed. Screen events and type-specific events
 * are reported to the analytics agent along the way.
 */
package com.android.ui;

import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.bean.DesignBean;
import com.android.bean.ProductInfoBean;
import com.android.ralvarex.R;
import com.android.utils.GifUtils;
import com.android.utils.GlideImageLoader;
import com.android.utils.HintUtils;
import com.android.utils.MarketUtils;
import com.android.utils.SystemUtil;
import com.android.utils.UIUtils;
import com.android.widget.NormalVideoPlayer;
import com.bytedance.sdk.open.aweme.TikTokOpenApiFactory;
import com.bytedance.sdk.open.aweme.TikTokOpenConfig;
import com.bytedance.sdk.open.aweme.api.TiktokOpenApi;
import com.bytedance.sdk.open.aweme.base.TikTokImageObject;
import com.bytedance.sdk.open.aweme.base.TikTokMediaContent;
import com.bytedance.sdk.open.aweme.base.TikTokVideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.githang.statusbar.StatusBarCompat;
import com.ralvarex.video.record.file.FileUtil;
import com.shuyu.gsyvideoplayer.listener.GSYStateUiListener;
import com.shuyu.gsyvideoplayer.listener.GSYVideoProgressListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import pl.droidsonroids.gif.GifImageView;

public class SaveAndShareActivity extends AppCompatActivity {
    private static final String TAG = SaveAndShareActivity.class.getSimpleName();


    @BindView(R.id.videoTitle)
    EditText videoTitle;
    @BindView(R.id.resume)
    EditText resume;
    @BindView(R.id.or_video)
    NormalVideoPlayer videoPlayer;

    @BindView(R.id.back)
    RelativeLayout back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.save)
    Button save;

    @BindView(R.id.collet)
    ImageView collet;

    /**
     * Path from the "inputTypeVideo" extra. The preview, save, share and the delete in onDestroy
     * all use this one file.
     */
    String videoPath = null;
    @BindView(R.id.share)
    Button share;

    @BindView(R.id.img_pic)
    ImageView img_pic;
    @BindView(R.id.gifImageView)
    GifImageView gifImageView;
    @BindView(R.id.imageView)
    ImageView imageView;

    /**
     * Pixel size of the work from the intent, defaulting to 0. The portrait branches divide by
     * height as an integer, so callers must pass a non-zero height. With both at 0 the ratio is
     * NaN, which picks the portrait branch and throws ArithmeticException.
     */
    private int width, height;

    @BindView(R.id.play_button_state)
    ImageView play_button_state;
    @BindView(R.id.play_process)
    AppCompatSeekBar play_process;
    @BindView(R.id.play_time)
    TextView play_time;
    @BindView(R.id.totle_time)
    TextView totle_time;

    @BindView(R.id.bottom_control_view)
    LinearLayout bottom_control_view;

    @BindView(R.id.videoView)
    RelativeLayout videoView;



    private List<DesignBean> mDesignBeanList = null;
    private static int saveCount = 0;
    /**
     * Created during construction on the main thread, so runnables posted to it from the thumbnail
     * thread run on the UI thread.
     */
    Handler mHandler = new Handler();



    /**
     * Must be present in the intent. getType() is called on it without a null check, so a missing
     * "personInfo" extra throws NullPointerException.
     */
    private ProductInfoBean productInfoBean = null;
    /**
     * Created in onCreate and used only by share(int, ArrayList).
     */
    TiktokOpenApi tiktokOpenApi;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TikTokOpenConfig config = new TikTokOpenConfig("YOUR_TIKTOK_CLIENT_KEY");
        // The factory is initialised globally with the config before this activity's API instance
        // is created from it.
        TikTokOpenApiFactory.init(config);
        tiktokOpenApi = TikTokOpenApiFactory.create(SaveAndShareActivity.this, 1);
        setContentView(R.layout.activity_save_and_share);
        StatusBarCompat.setStatusBarColor(this, Color.BLACK);
        // Binding must follow setContentView so the @BindView lookups find the inflated views.
        // initView then relies on the bound title and text fields.
        ButterKnife.bind(this);
        initView();
        MobclickAgent.onEvent(this,"10002");
        width = getIntent().getIntExtra("width",0);
        height = getIntent().getIntExtra("height",0);
        videoPath = getIntent().getStringExtra("inputTypeVideo");
        mDesignBeanList = (List<DesignBean>) getIntent().getSerializableExtra("list_design_bean");
        productInfoBean = (ProductInfoBean) getIntent().getSerializableExtra("personInfo");

        // Types 3 and 4 only log an extra event here. Since neither is 1 or 2, they fall into the
        // video branch below.
        if(productInfoBean.getType()==3){
            MobclickAgent.onEvent(this,"10008");

        }
        else if(productInfoBean.getType()==4){
            MobclickAgent.onEvent(this,"10009");

        }

        // Type 2 shows the GIF only when the bean's gif field is non-empty. Type 2 with an empty
        // gif falls through to the video branch, yet onClick still saves it as a .gif.
        if(productInfoBean.getType()==2&&!TextUtils.isEmpty(productInfoBean.getGif())){
            MobclickAgent.onEvent(this,"10011");
            videoPlayer.setVisibility(View.GONE);
            bottom_control_view.setVisibility(View.GONE);
            img_pic.setVisibility(View.GONE);
            // A landscape or square GIF (ratio >= 1) spans the parent's width at a fixed 220dp
            // height. A portrait GIF is capped at 400dp tall, with its width scaled to keep the
            // ratio. Example: 720x1280 at 1200px max gives 720*1200/1280 = 675px wide.
            if(width/(float)height>=1){
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,UIUtils.dipToPx(this,220));
                gifImageView.setLayoutParams(params);
            }else{
                int maxHeight = UIUtils.dipToPx(this,400);
                int finalWidth = width*maxHeight/height;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(finalWidth,maxHeight);
                gifImageView.setLayoutParams(params);
            }
            GifUtils.setGifPathImage(videoPath,gifImageView);
        }
        else if(productInfoBean.getType()==1){
            MobclickAgent.onEvent(this,"10010");

            gifImageView.setVisibility(View.GONE);
            videoPlayer.setVisibility(View.GONE);
            bottom_control_view.setVisibility(View.GONE);
            img_pic.setVisibility(View.VISIBLE);
            int screenWidth;
            int finalHeight;
            int finalWidth;
            // Only strictly wider-than-tall images (> 1) take the full screen width, unlike the
            // GIF branch's >= 1. Example: a 1080px screen and a 1920x1080 image give
            // 1080*(1080/1920) = 607px tall. Square images use the 400dp portrait sizing.
            if(width/(float)height>1){

                screenWidth = SystemUtil.getScreenWidth(this);
                finalHeight = (int)(screenWidth*(height/(float)width));

                RelativeLayout.LayoutParams playerParms = new RelativeLayout.LayoutParams(screenWidth, finalHeight);
                img_pic.setLayoutParams(playerParms);
            }else{
                int maxHeight = UIUtils.dipToPx(this,400);
                finalWidth = width*maxHeight/height;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(finalWidth,maxHeight);
                img_pic.setLayoutParams(params);
            }

            GlideImageLoader.loadImage(getApplicationContext(),videoPath,img_pic);

        }else{
            gifImageView.setVisibility(View.GONE);
            img_pic.setVisibility(View.GONE);
            bottom_control_view.setVisibility(View.VISIBLE);
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setLooping(true);
            videoPlayer.setRotateViewAuto(true);
            // Formats position and duration as mm:ss in GMT so the Date's epoch offset reads as
            // elapsed time with no local zone shift. Minutes wrap past an hour: 3,725,000 ms shows
            // "02:05". Progress goes straight to the seek bar, which the seek handler reads as a
            // percentage.
            videoPlayer.setGSYVideoProgressListener(new GSYVideoProgressListener() {
                @Override
                public void onProgress(long progress, long secProgress, long currentPosition, long duration) {


                    SimpleDateFormat formatter = new SimpleDateFormat("mm:ss", Locale.CHINA);
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                    String totleTime = formatter.format(new Date(duration));
                    formatter = new SimpleDateFormat("mm:ss", Locale.CHINA);
                    formatter.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
                    String playTime = formatter.format(new Date(currentPosition));
                    play_time.setText(playTime);
                    totle_time.setText(totleTime);

                    play_process.setProgress((int) (progress));

                }
            });
            videoPlayer.setGSYStateUiListener(new GSYStateUiListener() {
                @Override
                public void onStateChanged(int state) {
                    // Only the playing state shows the pause icon; every other state, including
                    // buffering or paused, shows the play icon.
                    if(state==NormalVideoPlayer.CURRENT_STATE_PLAYING){
                        play_button_state.setImageResource(R.mipmap.pause_white_icon);
                    }
                    else {
                        play_button_state.setImageResource(R.mipmap.play_white_icon);
                    }

                }
            });
            play_process.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Seeks only when the drag ends, turning the bar's percentage into
                    // milliseconds. Example: a 30,000 ms video at 50 gives 15,000. A result of 0,
                    // from progress 0 or an unknown duration, resets and restarts playback instead
                    // of seeking.
                    int seekTime = (int) (videoPlayer.getGSYVideoManager().getDuration() * (seekBar.getProgress()*0.01f));
                    if (seekTime > 0)
                        videoPlayer.seekTo(seekTime);
                    else {
                        videoPlayer.onVideoReset();
                        videoPlayer.startPlayLogic();
                    }
                }
            });
            videoPlayer.setUp(videoPath, true, "");
            // Toggles play and pause from the player's current state, so the icon and the action
            // follow the same state test as the state listener.
            play_button_state.setOnClickListener(view -> {
                if (videoPlayer.getCurrentState() == NormalVideoPlayer.CURRENT_STATE_PLAYING) {
                    videoPlayer.onVideoPause();
                } else {
                    videoPlayer.onVideoResume(true);
                }
            });

            // Replaces the bound imageView field with a fresh view used as the player's cover
            // image. The view bound from the layout stays where it is.
            imageView = new ImageView(this);
            int screenWidth;
            int finalHeight;
            int finalWidth;
            // Same sizing rule as the image branch, applied to the player: full screen width only
            // for strictly landscape video, otherwise 400dp tall.
            if(width/(float)height>1){
                screenWidth = SystemUtil.getScreenWidth(this);
                finalHeight = (int)(screenWidth*(height/(float)width));

                RelativeLayout.LayoutParams playerParms = new RelativeLayout.LayoutParams(screenWidth, finalHeight);
                videoPlayer.setLayoutParams(playerParms);
            }else{
                int maxHeight = UIUtils.dipToPx(this,400);
                finalWidth = width*maxHeight/height;
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(finalWidth,maxHeight);
                videoPlayer.setLayoutParams(params1);
            }
            videoPlayer.startPlayLogic();

            // Extracting a frame is slow, so it runs off the UI thread. Only the finished bitmap
            // is handed back through mHandler for the view updates.
            new Thread(){
                @Override
                public void run() {
                    Bitmap bitmapNail = getVideoThumbnail(videoPath ,width,height, MediaStore.Video.Thumbnails.MINI_KIND);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmapNail);
                            videoPlayer.setThumbImageView(imageView);

                        }
                    });
                }
            }.start();
        }

        // Opens the app's store page through MarketUtils. A false return means the jump failed and
        // shows an error toast.
        findViewById(R.id.tohaoping).setVisibility(View.VISIBLE);
        findViewById(R.id.tohaoping).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MarketUtils.launchAppDetail("com.android.ralvarex", "", SaveAndShareActivity.this)) {
                    Toast.makeText(getApplicationContext(), "跳转失败，好像出错了！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private Bitmap getVideoThumbnail(String path, int width, int height, int kind) {
        // First grabs a frame at the requested kind's size, then scales and crops it to width x
        // height. OPTIONS_RECYCLE_INPUT recycles the intermediate frame once it has been cropped.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }



    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getApplicationContext());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the player for every work type, including GIF and image previews where the player
        // is hidden and was never set up.
        videoPlayer.onVideoPause();
        MobclickAgent.onPause(getApplicationContext());
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Deletes the previewed file on a background thread once the screen is destroyed. A save
        // must therefore happen while the screen is open, because the GIF save copies from this
        // path.
        new Thread(){
            @Override
            public void run() {
                FileUtil.deleteFile(videoPath);
            }
        }.start();
    }

    /**
     * Runs right after binding. It sets the screen title and sets the title and description hints
     * at text size 15.
     */
    private void initView(){
        title.setText("作品");
        HintUtils.setHintTextSize(videoTitle, "请填写视频标题",15);
        HintUtils.setHintTextSize(resume, "请描述你的视频吧",15);
    }

    public void onClick(View v){
        // Dispatches on view id. Only back, save and share are handled; any other id is ignored.
        switch (v.getId()){
            case R.id.back:
                onBackPressed();
                break;
            case R.id.save:
                Toast.makeText(SaveAndShareActivity.this, "正在保存作品到相册", Toast.LENGTH_SHORT).show();
                // The GIF is copied into the public DCIM folder under a millisecond-timestamp
                // name, then registered with the gallery as image/gif. If the copy fails, a
                // failure toast shows and break skips the success toast and event.
                if(productInfoBean.getType()==2){
                    String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + System.currentTimeMillis() +".gif";
                    boolean state = FileUtil.copyFile(videoPath,path);
                    if(state){
                        broadcastCarmeraScanVideo(getApplicationContext(), new File(path), "image/gif");
                    }else{
                        Toast.makeText(SaveAndShareActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                        break;
                    }
                }else if(productInfoBean.getType() ==1){
                    // Image and video saves are delegated to FileUtil. Their outcome is not
                    // checked, so the success toast below always follows.
                    FileUtil.saveImgFileToAlbum(this,videoPath);
                }else{
                    FileUtil.saveVideoToAlbum(this, videoPath);
                }

                MobclickAgent.onEvent(this,"10003");
                Toast.makeText(SaveAndShareActivity.this, "成功保存到相册文件夹", Toast.LENGTH_SHORT).show();
                break;
            case R.id.share:
                showSharGifDilog(videoPath);
                break;
            default:
                break;
        }
    }

    /**
     * Stamps every date column with the given time and fixes the MIME type to video/3gp. Passing a
     * long selects this overload; passing a String selects the one further down.
     */
    public static ContentValues getVideoContentValues(Context context, File file, long time) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/3gp");
        values.put(MediaStore.Video.Media.DATE_TAKEN, time);
        values.put(MediaStore.Video.Media.DATE_MODIFIED, time);
        values.put(MediaStore.Video.Media.DATE_ADDED, time);
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }

    //刷新相册
    public static void broadcastCarmeraScanVideo(Context context, File file, String mediaType) {
        // Inserts a video-table row for the file and swallows any failure. The scan broadcast is
        // sent either way, so the file can still be indexed by the media scanner when the insert
        // is rejected.
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = getVideoContentValues(context, file, mediaType);
        try {
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
        }
        broadcastCarmera(context, file);
    }

    public static void broadcastCarmera(Context context, File file) {
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent.setData(Uri.fromFile(file));
        context.sendBroadcast(intent);
    }

    /**
     * Takes the MIME type from the caller and uses the file's last-modified time for all three
     * date columns. The row always goes to the video table, even for image/gif.
     */
    public static ContentValues getVideoContentValues(Context context, File file, String mediaType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, file.getName());
        values.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, mediaType);
        values.put(MediaStore.Video.Media.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.Video.Media.DATE_MODIFIED, file.lastModified());
        values.put(MediaStore.Video.Media.DATE_ADDED, file.lastModified());
        values.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Video.Media.SIZE, file.length());
        return values;
    }

    private void showSharGifDilog(final String url) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.setType("video/mp4");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(url)));
        startActivity(Intent.createChooser(shareIntent,"简影"));
    }
    private void shareToQQFriend(String filePath){
        Intent intent = new Intent();
        // The explicit component targets one activity of another app. If that app is not
        // installed, startActivity throws ActivityNotFoundException.
        ComponentName comp = new ComponentName("com.tencent.mobileqq",
                "com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        intent.putExtra(Intent.EXTRA_TEXT,"ssssss");

        startActivity(intent);
    }

    //分享到微信好友
    private void shareToWxFriend(String filePath){
        Intent intent = new Intent();
        // Explicit component as in shareToQQFriend. Startup fails in the same way if the target
        // app or activity is absent.
        ComponentName comp = new ComponentName("com.tencent.mm",
                "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
        startActivity(intent);
    }
    private void shareToTimeLine(String filePath){
        File file  = new File(filePath);
        Intent intent = new Intent();
        // Same explicit-component pattern as the other share helpers, aimed at a different
        // activity of the same app.
        ComponentName comp = new ComponentName("com.tencent.mm","com.tencent.mm.ui.tools.ShareToTimeLineUI");
        intent.setComponent(comp);
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        intent.setType("video/*");
        startActivity(intent);
    }



    // shareType: 0 video, 1 image
    private boolean share(int shareType ,ArrayList<String> mUri) {
        // A video request carries the paths, a hashtag and a state string; an image request
        // carries the paths and the hashtag. Any other shareType sends a request with no media
        // content. Any exception from the SDK call is printed and reported as false.
        Share.Request request = new Share.Request();

        switch (shareType) {
            case 0:
                TikTokVideoObject videoObject = new TikTokVideoObject();
                videoObject.mVideoPaths = mUri;
                request.mHashTag = "简影特效千千万";
                TikTokMediaContent mediaContent = new TikTokMediaContent();
                mediaContent.mMediaObject = videoObject;
                request.mMediaContent = mediaContent;
                request.mState = "ss";
                break;
            case 1:
                TikTokImageObject imageObject = new TikTokImageObject();
                imageObject.mImagePaths = mUri;
                TikTokMediaContent gifMediaContent = new TikTokMediaContent();
                gifMediaContent.mMediaObject = imageObject;
                request.mHashTag = "简影特效千千万";
                request.mMediaContent = gifMediaContent;
                break;
            default:
                    break;
        }

        try {
            return tiktokOpenApi.share(request);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
