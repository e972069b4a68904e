/*
 * When the privacy dialog closes, sends the permission choices through the IoC container's
 * entityPersister in a GlobalScope coroutine, then shows the returned message as a toast on the UI
 * thread.
 */
package sb.view.cliente

import android.content.DialogInterface
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import sb.core.foundation.SBApplication
import sb.custom.JSLEntityPersister

/**
 * [DialogInterface.OnDismissListener] utilizado para atualizar as preferências de privacidade
 */
internal class DialogPrivacidadeDismissListener(private val fragment: PerfilClienteFormFragment): DialogInterface.OnDismissListener
{
    override fun onDismiss(dialog: DialogInterface?) {
        var mensagem = ""

        GlobalScope.launch {
            val persister = SBApplication.getIocContainer().get("entityPersister") as JSLEntityPersister
            mensagem = persister.enviarPermissoes("PerfilClenteFormFragment")
        }.invokeOnCompletion {
            fragment.activity?.runOnUiThread {
                if(mensagem != "error") {
                    fragment.toast(mensagem)
                }
            }
        }
    }

}
