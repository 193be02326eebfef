/*
 * Checks that the cut-out photo screen stacks three PNG layers (background, the user's photo, and
 * a frame with a hole) into one image when done is tapped. The png helper writes each layer to the
 * cache directory, and the intent extras carry those paths to the screen. After the click, the
 * test decodes the file named by the result's path extra. It then checks the image's size and the
 * colour of three sample pixels, one for each layer.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The cut-out photo screen, opened as the editors open it for request 300. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoAIEditActivityTest extends AppTest {

    /**
     * Fills a 40x40 ARGB bitmap with fill, paints the square from innerFrom to innerTo with inner,
     * writes it as a lossless PNG into the app cache under name, and returns its absolute path.
     * With innerFrom equal to innerTo (0, 0 for the background) the rectangle is empty, so the
     * image is plain fill.
     */
    private static String png(String name, int fill, int inner, int innerFrom, int innerTo) throws Exception {
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(fill);
        Paint p = new Paint();
        p.setColor(inner);
        // SRC replaces pixels instead of blending them. Drawing TRANSPARENT therefore punches a
        // see-through hole in the red frame; with the default blending, a transparent paint would
        // leave the red untouched.
        p.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC));
        c.drawRect(innerFrom, innerFrom, innerTo, innerTo, p);
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f.getAbsolutePath();
    }

    @Test
    public void laysThePhotoBetweenBackgroundAndForeground() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PhotoAIEditActivity.class)
                .putExtra("width", 720).putExtra("height", 1280)     // a catalogue slot in pixels
                .putExtra("AI_PHOTO_BG", png("bg.png", Color.BLUE, Color.BLUE, 0, 0))
                .putExtra("AI_PHOTO_QJ", png("qj.png", Color.RED, Color.TRANSPARENT, 10, 30))     // a frame with a hole
                .putExtra("AI_PHOTO_CENTER", png("me.png", Color.WHITE, Color.GREEN, 15, 25))    // the user on a white ground
                .putExtra("KEY_CUT_OUT_TYPE", 0)
                .putExtra("isClearColor", true)
                .putExtra("isClearColorHave", true);
        PhotoAIEditActivity screen = Robolectric.buildActivity(PhotoAIEditActivity.class, open).setup().get();
        screen.findViewById(R.id.ai_done).performClick();

        assertTrue(screen.isFinishing());
        int code = shadowOf(screen).getResultCode();
        assertNotEquals(Activity.RESULT_OK, code);
        Intent data = shadowOf(screen).getResultIntent();
        assertEquals(true, (Boolean) data.getSerializableExtra("isClearColorHave"));
        Bitmap out = BitmapFactory.decodeFile((String) data.getSerializableExtra("path"));
        // A 720x1280 slot scaled so its longer side is 960 gives a factor of 0.75, and 720 × 0.75
        // = 540.
        assertEquals(540, out.getWidth());                // its proportions, longer side 960
        assertEquals(960, out.getHeight());
        // With a 40-px layer spread over 540x960 (13.5 by 24 output pixels per source pixel),
        // (13,24) is near source (1,1), in the frame's opaque border. (270,480) is source (20,20),
        // inside both the hole and the green square. (270,300) is source (20,12.5), inside the
        // hole (10..30) but outside the green square (15..25), where the user's white has been
        // cleared.
        assertEquals(Color.RED, out.getPixel(13, 24));    // foreground on top
        assertEquals(Color.GREEN, out.getPixel(270, 480)); // the user through the hole
        assertEquals(Color.BLUE, out.getPixel(270, 300));  // white ground cleared: background shows
    }
}
