/*
 * Lets the user pick one of the locally stored clients and exposes the choice in
 * clienteSelecionado once the dialog dismisses itself. A tap on a list row selects that client and
 * closes the dialog, while a lone stored client is selected without any tap.
 */
package sb.view.dialogs

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Window
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import sb.R
import sb.interfaces.ItemClickListener
import sb.model.ListaCliente
import sb.view.adapters.EscolhaClienteRecyclerAdapter

class EscolhaClienteDialog(private val activity: Activity): Dialog(activity) {

    /**
     * Stays null when the dialog closes through the new-client button.
     */
    var clienteSelecionado: ListaCliente? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_clientes_login)

        setCancelable(false)

        findViewById<RecyclerView>(R.id.lista_clientes).layoutManager = LinearLayoutManager(context)

        val listaCliente = ListaCliente.list()

        findViewById<RecyclerView>(R.id.lista_clientes).adapter = EscolhaClienteRecyclerAdapter(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                clienteSelecionado = listaCliente[position]
                dismiss()
            }

        },listaCliente)

        // With exactly one client, the choice is made automatically and the dialog closes right
        // after creation.
        if(listaCliente.size == 1) {
            clienteSelecionado = listaCliente[0]
            dismiss()
        }

        // Opens the new-client dialog and closes this one without setting a selection.
        findViewById<AppCompatImageButton>(R.id.novoCliente).setOnClickListener{ _ ->
            val dialog = DialogNovoCliente(activity)
            dialog.create()
            dismiss()
        }
    }
}
