/*
 * Underlines a TextView's whole current text by replacing it with a spanned copy.
 */
package sb.utils

import android.text.SpannableString
import android.text.style.UnderlineSpan
import android.widget.TextView

class TextViewUtils {

    fun underline(view: TextView) {
        val content = SpannableString(view.text)
        content.setSpan(UnderlineSpan(), 0, view.text.length, 0)
        view.text = content
    }

}
