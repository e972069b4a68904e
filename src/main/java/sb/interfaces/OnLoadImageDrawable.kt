/*
 * Callback pair: one receives the loaded drawable, the other a fallback drawable on failure.
 */
package sb.interfaces

import android.graphics.drawable.Drawable

interface OnLoadImageDrawable {
    fun imageLoaded(drawable: Drawable)
    fun imageLoadFailed(defaultDrawable: Drawable)
}
