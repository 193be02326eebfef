/*
 * Loads images into ImageViews through Glide and provides bitmap cropping helpers. loadImage shows
 * one of four color placeholders at random and caches everything on disk. loadHeadImage adds
 * CircleTransform for round avatars. cupBmpToWH is a standalone center crop to a target aspect
 * ratio.
 */
package com.android.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.widget.ImageView;

import com.android.ralvarex.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.RequestOptions;

import java.security.MessageDigest;
import java.util.Random;

public class GlideImageLoader {
    /**
     * Four entries, matching the nextInt(4) bound below; adding a color means changing that bound
     * too.
     */
    private static Integer[] colors = {R.color.randomColors1,R.color.randomColors2,R.color.randomColors3,R.color.randomColors4};
    public static void loadImage(Context context, String url, ImageView mImageView){
        Random rand = new Random();
        int colorIndex = rand.nextInt(4);
        Integer placeholder = colors[colorIndex];
        RequestOptions options=new RequestOptions();
        options.placeholder(placeholder);
        // ALL keeps both the original and the transformed image in the disk cache.
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(context).
                load(url).
                apply(options).
                into(mImageView);
    }

    public static void loadImage2(Context context, String url, ImageView mImageView){
        Glide.with(context).load(url).into(mImageView);
    }

    public static void loadHeadImage(final Context context, String url, final ImageView mImageView){

        RequestOptions options=new RequestOptions();
        options.centerCrop();
        options.diskCacheStrategy(DiskCacheStrategy.ALL);
        // CircleTransform ignores the requested size and cuts a circle from the centered square of
        // the shorter side.
        options.transform(new CircleTransform(context));
        Glide.with(context).
                load(url).
                apply(options).
                into(mImageView);
    }





    /**
     * 按目标宽高比例居中裁剪图片
     */
    public static Bitmap cupBmpToWH(Bitmap fromBmp, int sWidth,int sHeight) {
        try {

            Rect r = null;

            // Each ratio is source size over target size. For a 1000x500 source and a 400x400
            // target, w_la is 2.5 and h_la 1.25, so the width has excess: fw = 400 * (500 / 400) =
            // 500 and the crop spans x 250 to 750 at full height.
            float w_la = fromBmp.getWidth() * 1.0f / sWidth;
            float h_la = fromBmp.getHeight() * 1.0f / sHeight;

            // The axis with the larger ratio carries the excess, which is trimmed equally from
            // both sides.
            if (w_la > h_la) {
                int fw = (int) (sWidth * (fromBmp.getHeight() * 1.0f / sHeight));
                r = new Rect((fromBmp.getWidth() - fw) / 2, 0,
                        fw + (fromBmp.getWidth() - fw) / 2, fromBmp.getHeight());
            } else {
                int fh = (int) (sHeight * (fromBmp.getWidth() * 1.0f / sWidth));
                r = new Rect(0, (fromBmp.getHeight() - fh) / 2,
                        fromBmp.getWidth(), fh + (fromBmp.getHeight() - fh)
                        / 2);
            }



            Bitmap outBmp = null;
            try {
                //本身图片比所需的小
                if (fromBmp.getWidth() < sWidth) {
                    outBmp = Bitmap.createBitmap(r.right - r.left,
                            r.bottom - r.top, Bitmap.Config.ARGB_8888);
                } else {
                    outBmp =  Bitmap.createBitmap(sWidth, sHeight, Bitmap.Config.ARGB_8888);

                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                outBmp =  null;
            } catch (Exception e) {
                e.printStackTrace();
                outBmp = null;
            }
            // If allocation failed, the source is returned untouched and not recycled.
            if (outBmp == null) {
                return fromBmp;
            }


            // 裁剪
            Canvas canvas = new Canvas(outBmp);
            canvas.drawBitmap(fromBmp, r, new Rect(0, 0, outBmp.getWidth(),
                    outBmp.getHeight()), null);

            // After a successful crop the source is recycled, so callers may use only the returned
            // bitmap.
            fromBmp.recycle();

            return outBmp;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when an exception escapes the steps above.
        return null;
    }


    /*
    圆形的图案设置
     */
    public static class CircleTransform extends BitmapTransformation {

        public CircleTransform(Context context) {
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return circleCrop(pool, toTransform);
        }

        private Bitmap circleCrop(BitmapPool pool, Bitmap source) {
            // For a 300x200 source, size is 200, x is 50 and y is 0, which selects the centered
            // 200x200 square.
            int size = Math.min(source.getWidth(), source.getHeight());
            int x = (source.getWidth() - size) / 2;
            int y = (source.getHeight() - size) / 2;

            // A pooled bitmap of the right size is reused when available; otherwise a new one is
            // created.
            Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // The shader is shifted so that the centered square's corner lands at the canvas
            // origin; square sources need no shift.
            if (x != 0 || y != 0) {
                Matrix matrix = new Matrix();
                matrix.setTranslate(-x, -y);
                shader.setLocalMatrix(matrix);
            }
            paint.setShader(shader);
            paint.setAntiAlias(true);
            float r = size / 2f;
            // The circle's radius is half the side and it is centered, so it touches all four
            // edges of the result.
            canvas.drawCircle(r, r, r, paint);
            return result;
        }

        @Override
        public void updateDiskCacheKey(MessageDigest messageDigest) {

        }

    }
}
