/*
 * Binds one ListaCliente to a RecyclerView row and forwards taps on that row to an
 * ItemClickListener as a position.
 */
package sb.view.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import sb.R
import sb.interfaces.ItemClickListener
import sb.model.ListaCliente

class EscolhaClienteRecylerViewHolder(itemView: View, private val itemClickListener: ItemClickListener) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    override fun onClick(v: View?) {
        // adapterPosition is read when the tap happens, not at bind time, so the index reflects
        // items inserted or removed since the row was bound.
        itemClickListener.onItemClick(adapterPosition)
    }

    fun insertData(cliente: ListaCliente) {
        itemView.setOnClickListener(this)
        itemView.findViewById<TextView>(R.id.cliente_nome_fantasia).text = cliente.nome_fantasia
        itemView.findViewById<TextView>(R.id.cliente_cpf_cnpj).text = cliente.cpf_cliente
        itemView.findViewById<TextView>(R.id.endereco).text = cliente.descricao
    }
}
