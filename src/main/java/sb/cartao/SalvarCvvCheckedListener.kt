/*
 * Copies the checkbox state into the shared BooleanRef that CvvConfirmClickListener reads on
 * confirm.
 */
package sb.cartao

import android.widget.CompoundButton

import kotlin.jvm.internal.Ref

class SalvarCvvCheckedListener(val salvarCVV: Ref.BooleanRef) : CompoundButton.OnCheckedChangeListener {
	override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
		salvarCVV.element = isChecked
	}
}
