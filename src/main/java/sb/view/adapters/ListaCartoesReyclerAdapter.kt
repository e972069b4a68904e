/*
 * Backs a RecyclerView of Cartao rows kept in a list this adapter owns. addAll, addItem and
 * removeItem change the list and tell the RecyclerView which rows moved. Each row holder gets the
 * removeItem lambda passed to the constructor, not the removeItem method.
 */
package sb.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import sb.R
import sb.model.Cartao
import sb.view.viewholders.ListaCartoesViewHolder

class ListaCartoesReyclerAdapter(private val removeItem: (Cartao)->Unit)
    : RecyclerView.Adapter<ListaCartoesViewHolder>()
{
    private val listaCartoes = ArrayList<Cartao>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ListaCartoesViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lista_cartoes_view_holder_layout, parent, false)

        return ListaCartoesViewHolder(view, removeItem)
    }

    override fun getItemCount(): Int {
        return listaCartoes.size
    }

    override fun onBindViewHolder(holder: ListaCartoesViewHolder, position: Int) {
        val cartao = listaCartoes[position]
        holder.setItem(cartao)
    }

    fun clear()
    {
        listaCartoes.clear()
    }

    fun addAll(listaCartoes: List<Cartao>)
    {
        this.listaCartoes.addAll(listaCartoes)
        this.notifyDataSetChanged()
    }

    fun addItem(cartao: Cartao)
    {
        listaCartoes.add(cartao)
        // The card is appended at the end, so its position is size - 1: a fourth card lands at
        // position 3.
        notifyItemInserted(listaCartoes.size - 1)
    }

    fun removeItem(cartao: Cartao)
    {
        // The position is taken before removal, because notifyItemRemoved needs the place where
        // the card used to be.
        val index = listaCartoes.indexOf(cartao)
        listaCartoes.remove(cartao)
        notifyItemRemoved(index)
    }
}
