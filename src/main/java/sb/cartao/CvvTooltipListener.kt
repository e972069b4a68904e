/*
 * Shows the CVV tooltip container on click and hides it again ten seconds later through a delayed
 * post.
 */
package sb.cartao

import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import sb.R

internal class CvvTooltipListener(private val dialog: DadosCartaoDialog) : View.OnClickListener {

    override fun onClick(p0: View?) {
        dialog.findViewById<LinearLayout>(R.id.cvv_tooltip_container)
            .visibility = View.VISIBLE
        // Handler() binds to the looper of the thread running onClick, which is where the hide
        // later runs.
        val mHandler = Handler()
        mHandler.postDelayed({
            dialog.activity.runOnUiThread {
                dialog.findViewById<LinearLayout>(R.id.cvv_tooltip_container)
                    .visibility = View.INVISIBLE
            }
        }, 10000)
    }
}
