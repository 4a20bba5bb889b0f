package app.ui;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

/**
 * J2ME Graphics over an android Canvas. Anchors: HCENTER 1, VCENTER 2, LEFT 4, RIGHT 8, TOP 16,
 * BOTTOM 32, BASELINE 64 (0 is TOP|LEFT). setClip replaces the clip, as in J2ME.
 */
public class Graphics
{
    public Canvas nativeCanvas;

    Paint paint = new Paint();
    int color;
    TextFont font;
    int clipX, clipY, clipWidth, clipHeight;

    /**
     * Per Sprite transform: the matrix terms a, b, d, e of x' = a*u + b*v, y' = d*u + e*v, where
     * (u, v) is a point of the region.
     */
    private static final int[] TRANSFORMS = {
            1, 0, 0, 1,     // NONE
            1, 0, 0, -1,    // MIRROR_ROT180
            -1, 0, 0, 1,    // MIRROR
            -1, 0, 0, -1,   // ROT180
            0, 1, 1, 0,     // MIRROR_ROT270
            0, -1, 1, 0,    // ROT90
            0, 1, -1, 0,    // ROT270
            0, -1, -1, 0};  // MIRROR_ROT90

    public Graphics(Canvas canvas) {
        nativeCanvas = canvas;
        Rect r = canvas.getClipBounds();
        clipX = r.left;
        clipY = r.top;
        clipWidth = r.width();
        clipHeight = r.height();
        setColor(0);
        font = TextFont.create(0, 0, 0);
    }

    public void setColor(int rgb) {
        color = rgb & 0xFFFFFF;
        paint.setColor(0xFF000000 | color);
    }

    public void setColor(int r, int g, int b) {
        setColor(((r & 0xFF) << 16) | ((g & 0xFF) << 8) | (b & 0xFF));
    }

    public int getColor() {
        return color;
    }

    public void setFont(TextFont f) {
        font = f != null ? f : TextFont.create(0, 0, 0);
    }

    public TextFont getFont() {
        return font;
    }

    public void setClip(int x, int y, int w, int h) {
        clipX = x;
        clipY = y;
        clipWidth = w;
        clipHeight = h;
        nativeCanvas.clipRect(x, y, x + w, y + h, Region.Op.REPLACE);
    }

    public int getClipX() {
        return clipX;
    }

    public int getClipY() {
        return clipY;
    }

    public int getClipWidth() {
        return clipWidth;
    }

    public int getClipHeight() {
        return clipHeight;
    }

    public void fillRect(int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        nativeCanvas.drawRect(x, y, x + w, y + h, paint);
    }

    /** The outline covers (w+1) x (h+1) pixels. */
    public void drawRect(int x, int y, int w, int h) {
        if (w < 0 || h < 0) {
            return;
        }
        fillRect(x, y, w + 1, 1);
        fillRect(x, y + h, w + 1, 1);
        fillRect(x, y, 1, h + 1);
        fillRect(x + w, y, 1, h + 1);
    }

    /** Both end points are drawn, so a zero-length line is one pixel. */
    public void drawLine(int x1, int y1, int x2, int y2) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(0);
        nativeCanvas.drawLine(x1 + 0.5f, y1 + 0.5f, x2 + 0.5f, y2 + 0.5f, paint);
        nativeCanvas.drawPoint(x2 + 0.5f, y2 + 0.5f, paint);
    }

    public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        paint.setStyle(Paint.Style.FILL);
        nativeCanvas.drawRoundRect(new RectF(x, y, x + w, y + h), arcW / 2f, arcH / 2f, paint);
    }

    public void drawString(String s, int x, int y, int anchor) {
        x = alignX(x, font.getStringWidth(s), anchor);
        if ((anchor & 64) == 0) {
            y += font.getBaseline();
            if ((anchor & 32) != 0) {
                y -= font.getHeight();
            }
        }
        font.paint.setColor(0xFF000000 | color);
        nativeCanvas.drawText(s, x, y, font.paint);
    }

    public void drawChar(char c, int x, int y, int anchor) {
        drawString(String.valueOf(c), x, y, anchor);
    }

    public void drawImage(Image img, int x, int y, int anchor) {
        nativeCanvas.drawBitmap(img.bitmap, alignX(x, img.getWidth(), anchor),
                alignY(y, img.getHeight(), anchor), null);
    }

    /**
     * Draws the region (sx, sy, w, h) of src turned by a Sprite transform (0-7); the anchor
     * applies to the turned box, whose width and height swap for transforms 4-7.
     */
    public void drawRegion(Image src, int sx, int sy, int w, int h, int transform, int x, int y, int anchor) {
        int t = transform * 4;
        int a = TRANSFORMS[t], b = TRANSFORMS[t + 1], d = TRANSFORMS[t + 2], e = TRANSFORMS[t + 3];
        int dw = a != 0 ? w : h;
        int dh = a != 0 ? h : w;
        x = alignX(x, dw, anchor);
        y = alignY(y, dh, anchor);
        Matrix m = new Matrix();
        m.setValues(new float[] {
                a, b, x + (a < 0 ? w : 0) + (b < 0 ? h : 0),
                d, e, y + (d < 0 ? w : 0) + (e < 0 ? h : 0),
                0, 0, 1});
        m.preTranslate(-sx, -sy);
        nativeCanvas.save();
        nativeCanvas.concat(m);
        nativeCanvas.clipRect(sx, sy, sx + w, sy + h);
        nativeCanvas.drawBitmap(src.bitmap, 0, 0, null);
        nativeCanvas.restore();
    }

    private static int alignX(int x, int w, int anchor) {
        if ((anchor & 1) != 0) {
            return x - w / 2;
        }
        if ((anchor & 8) != 0) {
            return x - w;
        }
        return x;
    }

    private static int alignY(int y, int h, int anchor) {
        if ((anchor & 2) != 0) {
            return y - h / 2;
        }
        if ((anchor & 32) != 0) {
            return y - h;
        }
        return y;
    }
}
