/*
 * Turns text or an image file into a GL texture. Text is laid out line by line with a Paint into a
 * bitmap just large enough for it, while a decoded file is used as is. Both then go through one
 * upload step that reuses a given texture or creates a new one. Both entry points answer with the
 * same JSON shape, giving textureId -1 and a 0×0 size on failure.
 */
package com.ralvarex.video.textbitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.ralvarex.video.log.LogUtil;

import org.json.JSONObject;

import java.io.File;

/**
 * 引擎要画的文字/图片：画进 Bitmap 再传到 GL 纹理（在引擎的 GL 线程上调用）
 * 文字请求 json：text、fontPath、fontSize（像素）、textColor（"r,g,b,a" 0~1）、textureId（可选，已有纹理）
 * 返回 json：textureId、width、height
 */
public class BitmapTextUtil {

    public static String textToBitmapAndBindTexture(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String text = object.optString("text", "");
            // A missing fontSize defaults to 64 px.
            float fontSize = (float) object.optDouble("fontSize", 64);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(fontSize);
            paint.setColor(parseColor(object.optString("textColor", "")));
            String fontPath = object.optString("fontPath", "");
            // A missing or unloadable font file leaves the default typeface in place.
            if (fontPath.length() > 0 && new File(fontPath).exists()) {
                try {
                    paint.setTypeface(Typeface.createFromFile(fontPath));
                } catch (Exception e) {
                    LogUtil.e("BitmapTextUtil", "font " + fontPath + " " + e);
                }
            }
            // Empty text still yields one empty line, giving a bitmap 1 px wide and one line tall.
            String[] lines = text.split("\n");
            Paint.FontMetrics fm = paint.getFontMetrics();
            float lineHeight = fm.descent - fm.ascent;
            float maxWidth = 1;
            for (String line : lines) {
                maxWidth = Math.max(maxWidth, paint.measureText(line));
            }
            int width = Math.max(1, (int) Math.ceil(maxWidth));
            // One line height per line: with ascent -50 and descent 14 a line is 64 px, so two
            // lines need 128 px.
            int height = Math.max(1, (int) Math.ceil(lineHeight * lines.length));
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (int i = 0; i < lines.length; i++) {
                // Baselines sit at -ascent plus whole line heights (50 and 114 px in the example
                // above), so each line's ascenders start at the top of its band.
                canvas.drawText(lines[i], 0, -fm.ascent + lineHeight * i, paint);
            }
            int textureId = bindTexture(bitmap, object.optInt("textureId", -1));
            // The pixels are already uploaded to GL, so the bitmap can be freed.
            bitmap.recycle();
            return result(textureId, width, height);
        } catch (Exception e) {
            e.printStackTrace();
            return result(-1, 0, 0);
        }
    }

    public static String fileToBitmapToTexture(String file, int textureId) {
        Bitmap bitmap = BitmapFactory.decodeFile(file);
        if (bitmap == null) {
            return result(-1, 0, 0);
        }
        int id = bindTexture(bitmap, textureId);
        // Width and height are read before recycle, which makes the bitmap unusable.
        String ret = result(id, bitmap.getWidth(), bitmap.getHeight());
        bitmap.recycle();
        return ret;
    }

    private static int bindTexture(Bitmap bitmap, int textureId) {
        // 0 or a negative id means no existing texture, so a new name is generated. Otherwise the
        // given texture is re-uploaded with the new pixels and size.
        if (textureId <= 0) {
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            textureId = ids[0];
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Linear filtering without mipmaps and clamp-to-edge wrapping let GLES 2.0 sample textures
        // whose sides are not powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        return textureId;
    }

    /**
     * Channels are floats from 0 to 1 scaled to 0 to 255, so "1,0,0,0.5" gives alpha 127 and red
     * 255. Fewer than three parts, an empty string included, yields white. A non-number throws,
     * and textToBitmapAndBindTexture turns that into its failure result.
     */
    private static int parseColor(String rgba) {
        String[] s = rgba.split(",");
        if (s.length < 3) {
            return Color.WHITE;
        }
        float a = s.length > 3 ? Float.parseFloat(s[3]) : 1f;
        return Color.argb((int) (a * 255), (int) (Float.parseFloat(s[0]) * 255),
                (int) (Float.parseFloat(s[1]) * 255), (int) (Float.parseFloat(s[2]) * 255));
    }

    private static String result(int textureId, int width, int height) {
        JSONObject object = new JSONObject();
        try {
            object.put("textureId", textureId);
            object.put("width", width);
            object.put("height", height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
