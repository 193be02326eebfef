/*
 * Installs the four built-in templates that ship with the app and registers them in
 * signSceneTable. The get…PBean methods build a ProductInfoBean for each one, with fixed size and
 * timing and a material JSON listing its user inputs. checkLocalTemplate makes sure the render
 * directories exist, copies each template's asset folder when its json is absent, and inserts a
 * table row when none exists for the id. It then copies the font asset under each font name and
 * adds the default image. Files and rows that are already present are left alone.
 */
package com.android.utils;

import android.content.Context;

import com.android.bean.ProductInfoBean;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.log.LogUtil;
import com.ralvarex.video.record.file.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

/**
 * 随 App 发布的内置模板（3D 文字、流光文字、文字对话、3D 秀场）：
 * 从 assets/builtin 装到 ZZGLRender 的目录，并登记到 signSceneTable
 */
public class LocalTemplateManager {
    private static final String ASSETS = "builtin/";
    /**
     * Six font file names; checkLocalTemplate copies the same builtin font.ttf asset to each
     * missing one.
     */
    private static final String[] FONTS = {"ygytFont.ttf", "fzcyFont.ttf", "keai.ttc", "hanti1.TTF", "hanti2.TTF", "hanti3.TTF"};

    /**
     * maxLine and maxLenght are quoted, so they go into the JSON as strings. Example: "text_0", 2,
     * 12, "3D文字" gives
     * {"userInputType":0,"renderMapKey":"text_0","maxLine":"2","maxLenght":"12","chinesePlaceholder":"3D文字"}.
     */
    private static final String TEXT = "{\"userInputType\":0,\"renderMapKey\":\"%s\",\"maxLine\":\"%d\",\"maxLenght\":\"%d\",\"chinesePlaceholder\":\"%s\"}";
    private static final String PHOTO = "{\"userInputType\":1,\"renderMapKey\":\"%s\",\"aspectWidth\":%d,\"aspectHeight\":%d,"
            + "\"isCutout\":false,\"isPositionAdjustment\":true,"
            + "\"afterImg\":\"$(multiSceneSceneROOT)after.png\",\"beforeImg\":\"$(multiSceneSceneROOT)before.png\"}";
    /**
     * The same key fills renderMapKey and the volume key with "_volume" added, and duration goes
     * in through %s unquoted, so "6.0" becomes a JSON number.
     */
    private static final String VIDEO = "{\"userInputType\":%d,\"renderMapKey\":\"%s\",\"volumeMapKey\":\"%s_volume\",\"aspectWidth\":%d,\"aspectHeight\":%d,\"duration\":%s}";

    public static ProductInfoBean get3DtextPBean() {
        // Locale.US keeps %d digits ASCII in the JSON whatever the device locale.
        return bean(ProductInfoBean.TemplateType.COLOR_3D_TEXT_TEMPLATE_ID, "3D文字", ProductInfoBean.TemplateType.COLOR_3D_TEXT,
                material(String.format(Locale.US, TEXT, "text_0", 2, 12, "3D文字"),
                        String.format(Locale.US, PHOTO, "image_0", 9, 16),
                        String.format(Locale.US, VIDEO, 2, "video_0", "video_0", 9, 16, "6.0")));
    }

    public static ProductInfoBean getLiuguangPBean() {
        return bean(ProductInfoBean.TemplateType.COLOR_TEXT_RUN_TEMPLATE_ID, "流光文字", ProductInfoBean.TemplateType.COLOR_TEXT_RUN,
                material(String.format(Locale.US, TEXT, "text_0", 2, 12, "流光文字"),
                        String.format(Locale.US, PHOTO, "image_0", 9, 16),
                        String.format(Locale.US, VIDEO, 2, "video_0", "video_0", 9, 16, "6.0")));
    }

    public static ProductInfoBean gettextTalkPBean() {
        // Two text inputs of up to 3 lines and 30 characters, followed by one media input of type
        // 100.
        return bean(ProductInfoBean.TemplateType.TEXT_TALK_TEMPLATE_ID, "文字对话", ProductInfoBean.TemplateType.TEXT_TALK,
                material(String.format(Locale.US, TEXT, "text_0", 3, 30, "你好呀"),
                        String.format(Locale.US, TEXT, "text_1", 3, 30, "好久不见"),
                        String.format(Locale.US, VIDEO, 100, "media_0", "media_0", 9, 16, "6.0")));
    }

    public static ProductInfoBean get3DMagicPBean() {
        // Has only a single text input, and its type is VIDEO rather than a template-specific
        // type.
        return bean(ProductInfoBean.TemplateType.MAGIC_3D_TEMPLATE_ID, "3D秀场", ProductInfoBean.TemplateType.VIDEO,
                material(String.format(Locale.US, TEXT, "text_0", 1, 10, "3D秀场")));
    }

    /** 这些 id 的模板文件是明文存放的（内置模板，以及拷进 magic_900010 的秀场模板） */
    public static boolean isNotNeadEncryptionEnable(int id) {
        // Exactly the four built-in ids return true; any other id returns false.
        return id == ProductInfoBean.TemplateType.COLOR_3D_TEXT_TEMPLATE_ID
                || id == ProductInfoBean.TemplateType.COLOR_TEXT_RUN_TEMPLATE_ID
                || id == ProductInfoBean.TemplateType.TEXT_TALK_TEMPLATE_ID
                || id == ProductInfoBean.TemplateType.MAGIC_3D_TEMPLATE_ID;
    }

    private static String folderOf(int id) {
        if (id == ProductInfoBean.TemplateType.COLOR_3D_TEXT_TEMPLATE_ID) {
            return "3DText_900000";
        } else if (id == ProductInfoBean.TemplateType.COLOR_TEXT_RUN_TEMPLATE_ID) {
            return "liuguangText_900001";
        } else if (id == ProductInfoBean.TemplateType.TEXT_TALK_TEMPLATE_ID) {
            return "textTalk_900002";
        }
        // Any id other than the first three maps to magic_900010, and that includes
        // MAGIC_3D_TEMPLATE_ID.
        return "magic_900010";
    }

    private static String material(String... inputs) {
        // Joins the inputs with commas into one array. Example: two inputs a and b give
        // {"userInputArray":[a,b]}.
        StringBuilder sb = new StringBuilder("{\"userInputArray\":[");
        for (int i = 0; i < inputs.length; i++) {
            sb.append(i > 0 ? "," : "").append(inputs[i]);
        }
        return sb.append("]}").toString();
    }

    private static ProductInfoBean bean(int id, String name, int type, String material) {
        ProductInfoBean bean = new ProductInfoBean();
        bean.setSuccess(1);
        bean.setId(id);
        bean.setName(name);
        bean.setType(type);
        // Every built-in bean is 720x1280; 150 frames at 25 fps is 6 seconds, the same length as
        // the "6.0" duration in the VIDEO inputs.
        bean.setWidth(720);
        bean.setHeight(1280);
        bean.setFrameRate(25);
        bean.setTotalFrames(150);
        bean.setMin_version("1.0");
        bean.setMaterial(material);
        return bean;
    }

    /** 确保资源目录都在 */
    public static void checkRes(Context context) {
        // mkdirs creates any missing parents and has no effect on directories that already exist,
        // so repeated calls are harmless.
        new File(ZZGLRender._multiSceneRootROOT).mkdirs();
        new File(ZZGLRender.MultiSceneSceneROOT).mkdirs();
        new File(ZZGLRender.MultiSceneTemplateROOT).mkdirs();
    }

    /** 装内置模板、字体和默认素材（已装过的不覆盖，保留用户改过的设置） */
    public static void checkLocalTemplate(Context context) {
        checkRes(context);
        SceneDao sceneDao = new SceneDao(context);
        // The table is initialised only once, which keeps rows added on earlier runs.
        if (!sceneDao.isDataExist()) {
            sceneDao.initTable();
        }
        ProductInfoBean[] beans = {get3DtextPBean(), getLiuguangPBean(), gettextTalkPBean(), get3DMagicPBean()};
        for (ProductInfoBean bean : beans) {
            String folder = folderOf(bean.getId());
            // The folder's json is checked, so a folder copied before is not copied again and
            // keeps any edits made to it.
            if (!FileUtil.isCheckFileIsHaveNoCreat(ZZGLRender.MultiSceneSceneROOT + folder + "/" + folder + ".json")) {
                copyAssetDir(context, ASSETS + "scene/" + folder, ZZGLRender.MultiSceneSceneROOT + folder);
            }
            // A row is inserted only when none exists for this id, so settings stored in an
            // existing row stay untouched.
            if (sceneDao.getSignScene(String.valueOf(bean.getId())) == null) {
                // Values are joined straight into the SQL text; the names are the fixed Chinese
                // names from the beans above.
                sceneDao.execSQL("insert into signSceneTable (sId, scenePlistPath, sceneResourceFolderPath, width, sourceType, height, sceneName, sceneThumbnailPath, videoPreviewUrl, youtubePreviewUrl, frame_rate, fpsLength) values("
                        + bean.getId() + ", '$(multiSceneSceneROOT)/" + folder + "/" + folder + ".json', '$(multiSceneSceneROOT)/" + folder + "/', "
                        + bean.getWidth() + ", 8, " + bean.getHeight() + ", '" + bean.getName() + "', '', '', '', "
                        + bean.getFrameRate() + ", " + bean.getTotalFrames() + ")");
            }
        }
        for (String font : FONTS) {
            // A font is copied only when its file is absent.
            if (!FileUtil.isCheckFileIsHaveNoCreat(ZZGLRender._multiSceneRootROOT + font)) {
                copyAsset(context, ASSETS + "font.ttf", ZZGLRender._multiSceneRootROOT + font);
            }
        }
        if (!FileUtil.isCheckFileIsHaveNoCreat(ZZGLRender.morenFilePath)) {
            copyAsset(context, ASSETS + "moren.png", ZZGLRender.morenFilePath);
        }
    }

    private static void copyAssetDir(Context context, String assetDir, String dstDir) {
        try {
            String[] names = context.getAssets().list(assetDir);
            // A null list stops the copy quietly.
            if (names == null) {
                return;
            }
            // Each entry is opened as a single file; subfolders are not walked.
            for (String name : names) {
                copyAsset(context, assetDir + "/" + name, dstDir + "/" + name);
            }
        } catch (Exception e) {
            LogUtil.e("LocalTemplateManager", "copy " + assetDir + " " + e);
        }
    }

    private static void copyAsset(Context context, String asset, String dst) {
        try {
            File out = new File(dst);
            // Missing parent directories are created before the output file is opened.
            out.getParentFile().mkdirs();
            InputStream in = context.getAssets().open(asset);
            try {
                FileUtil.copy(in, new FileOutputStream(out));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            LogUtil.e("LocalTemplateManager", "copy " + asset + " " + e);
        }
    }
}
