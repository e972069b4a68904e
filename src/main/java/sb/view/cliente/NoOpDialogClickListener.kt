package sb.view.cliente

import android.content.DialogInterface

/**
 * OnClickListener que não possui nenhuma ação
 */
private object NoOpDialogClickListener: DialogInterface.OnClickListener
{
    // Does nothing, for dialog buttons that only need to close the dialog.
    override fun onClick(dialog: DialogInterface?, which: Int) {}
}
