package sb.view.custom

import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver
import androidx.appcompat.app.AppCompatActivity

/**
 * Tells the callback whenever the soft keyboard opens or closes. The keyboard counts as open when
 * the visible part of the window leaves more than 15% of the root view's height uncovered.
 */
class KeyboardEventListener(
    activity: AppCompatActivity,
    private val callback: (Boolean) -> Unit
) : ViewTreeObserver.OnGlobalLayoutListener {

    private val rootView: View = activity.window.decorView.rootView
    /**
     * Null until the first layout, so the first computed state always differs and is reported.
     */
    private var isOpen: Boolean? = null

    init {
        rootView.viewTreeObserver.addOnGlobalLayoutListener(this)
    }

    override fun onGlobalLayout() {
        val visible = Rect()
        rootView.getWindowVisibleDisplayFrame(visible)
        // For example, a 2000 px root with a visible bottom at 1200 leaves 800 px covered. That is
        // more than 300 px, so the keyboard counts as open.
        val open = rootView.height - visible.bottom > rootView.height * 0.15
        // Only changes are reported; the first layout reports the initial state.
        if (open != isOpen) {
            isOpen = open
            callback(open)
        }
    }

    /**
     * The listener stays on the view tree, and keeps calling back, until this is called.
     */
    fun unregisterKeyboardListener() {
        rootView.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }
}
