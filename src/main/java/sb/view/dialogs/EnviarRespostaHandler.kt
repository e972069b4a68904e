/*
 * Completion callback for a request started from DialogNovoCliente. On the UI thread it closes the
 * progress dialog. It then shows a connection-failure alert when a Throwable arrives, or otherwise
 * toasts the "info" attribute of the DataNode held in the shared reference, if one was set.
 */
package sb.view.dialogs

import android.widget.Toast
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref
import sb.core.data.DataNode
import sb.core.util.JSLProgressDialog
import sb.core.view.util.ViewUtils

class EnviarRespostaHandler (private val cliente: DialogNovoCliente,
                             private val progressDialog: JSLProgressDialog,
                             private val dataNode: Ref.ObjectRef<DataNode>) : Function1<Throwable?, Unit> {

    override fun invoke(p1: Throwable?) {
        cliente.activity.runOnUiThread {
            progressDialog.close()
            if (p1 != null) ViewUtils.alert(cliente.activity, "Falha na conecxão \n Certifique-se que o dispositivo está conectado à internet e se as configurações estão corretas.")
            else if (dataNode.element != null) Toast.makeText(cliente.activity, dataNode.element!!.getAttr("info").str(), Toast.LENGTH_SHORT).show()
        }
    }
}
