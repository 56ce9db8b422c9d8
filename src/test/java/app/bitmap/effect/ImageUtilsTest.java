package app.bitmap.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The mosaic editor's "glass" style blurs through ImageUtils.blur. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    @Test
    public void blurMixesTheEdgeAndKeepsFlatAreas() {
        Bitmap half = Bitmap.createBitmap(60, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 20; y++) {
                half.setPixel(x, y, x < 30 ? Color.BLACK : Color.WHITE);
            }
        }
        Bitmap out = ImageUtils.blur(half);
        assertEquals(Color.BLACK, out.getPixel(2, 10));
        assertEquals(Color.WHITE, out.getPixel(57, 10));
        int edge = Color.red(out.getPixel(30, 10));
        assertTrue("edge is grey: " + edge, edge > 60 && edge < 200);
    }
}
