// Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable, whose native decoder can't load on the
// JVM: decodes with Glide's gifdecoder (StandardGifDecoder) and animates the frames, looping, while visible.
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends Drawable implements Animatable, Runnable {
    private static final int MIN_DELAY_MS = 20;

    private final StandardGifDecoder decoder;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap frame;
    private int frameDelay;
    private boolean running = true;
    private boolean scheduled;

    public GifDrawable(String filePath) throws IOException {
        this(readAll(new FileInputStream(filePath)));
    }

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        this(readAll(assets.open(assetName)));
    }

    private GifDrawable(byte[] data) throws IOException {
        decoder = new StandardGifDecoder(new SimpleBitmapProvider());
        int status = decoder.read(data);
        if (status != GifDecoder.STATUS_OK || decoder.getFrameCount() == 0) {
            throw new IOException("not a readable GIF (status " + status + ")");
        }
        nextFrame();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[16384];
            int n;
            while ((n = in.read(buf)) != -1) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private void nextFrame() {
        decoder.advance();
        Bitmap next = decoder.getNextFrame();
        if (next != null) frame = next;
        // The decoder wraps after the last frame, so the animation repeats without end; the
        // library stops after the loop count stored in the GIF.
        frameDelay = Math.max(MIN_DELAY_MS, decoder.getNextDelay());
    }

    /** Shows the next frame; scheduled by draw while running. */
    @Override
    public void run() {
        scheduled = false;
        if (!running) return;
        nextFrame();
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (frame != null) canvas.drawBitmap(frame, null, getBounds(), paint);
        if (running && !scheduled && decoder.getFrameCount() > 1) {
            scheduled = true;
            scheduleSelf(this, SystemClock.uptimeMillis() + frameDelay);
        }
    }

    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        if (visible) start(); else stop();
        return changed;
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
        scheduled = false;
        unscheduleSelf(this);
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public int getIntrinsicWidth() {
        return decoder.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return decoder.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Plain allocation: each decoded frame gets its own bitmap. */
    private static class SimpleBitmapProvider implements GifDecoder.BitmapProvider {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    }
}
