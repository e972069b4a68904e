/*
 * Shows a fixed list of ListaCliente entries in a RecyclerView. Each row is inflated from the
 * cliente layout with the shared click listener, and its holder's insertData fills it with the
 * item at that position.
 */
package sb.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import sb.R
import sb.interfaces.ItemClickListener
import sb.model.ListaCliente
import sb.view.viewholders.EscolhaClienteRecylerViewHolder

class EscolhaClienteRecyclerAdapter (private val itemClickListener: ItemClickListener, items:List<ListaCliente>) : RecyclerView.Adapter<EscolhaClienteRecylerViewHolder>()
{
    /**
     * Holds the list as passed in; the adapter itself never changes it, so getItemCount follows
     * that list.
     */
    private val listaClientes = items
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EscolhaClienteRecylerViewHolder
    {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.escolha_cliente_recycler_view_holder_layout, parent, false)
        return EscolhaClienteRecylerViewHolder(view, itemClickListener)
    }

    override fun getItemCount(): Int {
        return listaClientes.size
    }

    override fun onBindViewHolder(holder: EscolhaClienteRecylerViewHolder, position: Int) {
        holder.insertData(listaClientes[position])
    }

}
