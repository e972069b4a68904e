package sb.view.cliente

import android.view.View
import sb.view.dialogs.SelectImageSourceBottomSheetDialog

/**
 * [View.OnClickListener] que é responsável por selecionar uma imagem para o perfil através do [SelectImageSourceBottomSheetDialog]
 */
internal class SelecionarImagemClickListener(private val fragment: PerfilClienteFormFragment): View.OnClickListener
{
    override fun onClick(v: View?) {
        // Must run while the fragment is attached, since context is forced non-null.
        val dlgSelectImageSource = SelectImageSourceBottomSheetDialog(fragment.context!!)
        // The choice is acted on when the sheet closes, reading the option the sheet recorded.
        dlgSelectImageSource.setOnDismissListener(SelecionarImagemDismissListener(fragment, dlgSelectImageSource))
        dlgSelectImageSource.show()
    }

}
