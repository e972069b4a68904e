/*
 * Toggles a tooltip on each click. Showing it schedules a hide after 10000 ms, and hiding it by
 * click clears every pending callback on the handler, so that the delayed hide cannot fire later.
 */
package sb.cartao

import android.os.Handler
import android.view.View
import android.widget.LinearLayout

class CvvTooltipClickListener(
	val utils: CartaoUtils,
	val tooltipContainer: LinearLayout,
	val handler: Handler
) : View.OnClickListener {
	override fun onClick(view: View) {
		if (tooltipContainer.visibility == View.GONE) {
			tooltipContainer.visibility = View.VISIBLE
			// Hide the tooltip again after 10 seconds
			handler.postDelayed({
				utils.activity.runOnUiThread {
					tooltipContainer.visibility = View.GONE
				}
			}, 10000L)
		} else if (tooltipContainer.visibility == View.VISIBLE){
			tooltipContainer.visibility = View.GONE
			handler.removeCallbacksAndMessages(null)
		}
	}
}
