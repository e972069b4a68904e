/*
 * Wraps one drawable and turns it into a Bitmap on each getBitmap call; only the drawing path
 * allocates a new bitmap.
 */
package sb.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * The bitmap of a drawable: its own for a BitmapDrawable, otherwise the drawable drawn at its size.
 */
public class DrawableToBitmap {

    private final Drawable drawable;

    public DrawableToBitmap(Drawable drawable) {
        this.drawable = drawable;
    }

    public Bitmap getBitmap() {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size, such as a plain colour, report -1. Clamping to 1
        // keeps createBitmap from rejecting the size and yields a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(drawable.getIntrinsicWidth(), 1),
                Math.max(drawable.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Draws over the whole canvas; this leaves the drawable's bounds changed.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
