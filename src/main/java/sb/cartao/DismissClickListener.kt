/*
 * Click listener that only dismisses the dialog it was given.
 */
package sb.cartao

import android.app.Dialog
import android.view.View

class DismissClickListener(
	val dialog: Dialog
) : View.OnClickListener {
	override fun onClick(view: View) {
		dialog.dismiss();
	}
}
