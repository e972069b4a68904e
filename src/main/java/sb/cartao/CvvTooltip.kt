package sb.cartao

import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

/**
 * Pop-up beside the CVV field telling the user where the security code is printed on the card.
 */
class CvvTooltip(dialog: Dialog) {

    /**
     * Built once per tooltip and sized to its text. The padding values are pixels.
     */
    private val popup = PopupWindow(TextView(dialog.context).apply {
        text = "O CVV \u00e9 o c\u00f3digo de 3 ou 4 d\u00edgitos impresso no verso do cart\u00e3o"
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.DKGRAY)
        setPadding(24, 16, 24, 16)
    }, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    // Without an anchor there is nothing to show the pop-up beside.
    fun showTooltip(anchor: View?, gravity: Int) {
        // The isShowing check makes a repeated call do nothing.
        if (anchor != null && !popup.isShowing) popup.showAsDropDown(anchor, 0, 0, gravity)
    }

    fun hideTooltip() {
        // Dismissing a pop-up that is not showing does nothing, so this can be called at any time.
        popup.dismiss()
    }
}
