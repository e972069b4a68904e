/*
 * Click handler that shows and hides the new-card dialog's tooltip container, using the given
 * Handler to schedule the automatic hide.
 */
package sb.cartao

import android.os.Handler
import android.view.View
import android.widget.LinearLayout

import sb.R

/**
 * Toggles from visible->gone when tooltip is visible.
 * Toggles from gone->visible when it is gone, hiding it again after a delay.
 */
class NovoCartaoTooltipListener
internal constructor(private val dialog: NovoCartaoDialog, private val handler: Handler) : View.OnClickListener {
    private val TOOLTIP_DELAY = 10000

    override fun onClick(v: View) {
        // Visibility is read on each click; an INVISIBLE container matches neither branch and is
        // left unchanged.
        if (dialog.findViewById<LinearLayout>(R.id.tooltip_container).visibility == View.GONE) {
            dialog.findViewById<LinearLayout>(R.id.tooltip_container).visibility = View.VISIBLE
            // The hide runs 10000 ms later and is routed through runOnUiThread before it touches
            // the view.
            handler.postDelayed({ dialog.activity.runOnUiThread { dialog.findViewById<LinearLayout>(R.id.tooltip_container).visibility = View.GONE } }, TOOLTIP_DELAY.toLong())
        } else if (dialog.findViewById<LinearLayout>(R.id.tooltip_container).visibility == View.VISIBLE) {
            dialog.findViewById<LinearLayout>(R.id.tooltip_container).visibility = View.GONE
            // Passing null removes every pending callback and message on this handler, so the
            // earlier delayed hide cannot fire after a manual close.
            handler.removeCallbacksAndMessages(null)
        }
    }
}
