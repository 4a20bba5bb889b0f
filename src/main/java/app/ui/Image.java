/*
 * Wraps a Bitmap as an image. load decodes an asset stream; createImage and createRGBImage build
 * ARGB_8888 bitmaps; getGraphics returns a Graphics that draws into the bitmap. Graphics reads the
 * package-visible bitmap field directly.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import app.core.PlatformBridge;

import java.io.IOException;
import java.io.InputStream;

/**
 * J2ME Image over an android Bitmap.
 */
public class Image
{
    Bitmap bitmap;

    Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Loads an image from the assets, e.g. "/bin/x.png" opens asset bin/x.png. */
    public static Image load(String path) throws IOException {
        InputStream in = PlatformBridge.openStream(path);
        try {
            Bitmap b = BitmapFactory.decodeStream(in);
            // decodeStream returns null for data it cannot decode, and that case becomes an
            // IOException so no Image is built with a null bitmap.
            if (b == null) {
                throw new IOException("cannot decode " + path);
            }
            return new Image(b);
        } finally {
            // The stream is closed whether or not decoding succeeds.
            in.close();
        }
    }

    /** A mutable image filled white. */
    public static Image createImage(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        return new Image(b);
    }

    public static Image createRGBImage(int[] argb, int w, int h, boolean processAlpha) {
        if (!processAlpha) {
            // The array is cloned so the caller's pixels stay unchanged. Setting the alpha byte
            // makes every pixel opaque: 0x00123456 becomes 0xFF123456.
            argb = argb.clone();
            for (int i = 0; i < argb.length; i++) {
                argb[i] |= 0xFF000000;
            }
        }
        return new Image(Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888));
    }

    public Graphics getGraphics() {
        // Each call makes a new Graphics on a new Canvas, so colour, font and clip do not carry
        // over between calls.
        return new Graphics(new Canvas(bitmap));
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
