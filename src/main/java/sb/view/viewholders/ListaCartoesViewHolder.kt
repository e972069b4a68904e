/*
 * Shows one Cartao in a RecyclerView row and lets the user remove it through a popup menu opened
 * from the actions icon. The views are looked up and the menu is inflated once per holder. setItem
 * refills the labels and sets both click listeners again each time the holder is reused.
 */
package sb.view.viewholders

import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import sb.R
import sb.model.Cartao

class ListaCartoesViewHolder(itemView: View, private val removeItem: (cartao: Cartao) -> Unit) : RecyclerView.ViewHolder(itemView) {

    private val portador: TextView = itemView.findViewById(R.id.nome_portador)
    private val vencimento: TextView = itemView.findViewById(R.id.vencimento)
    private val bandeira: TextView = itemView.findViewById(R.id.bandeira)
    private val finalCartao: TextView = itemView.findViewById(R.id.final_cartao)
    private val acoes: ImageView = itemView.findViewById(R.id.actions)

    private val popupMenu: PopupMenu = PopupMenu(itemView.context, acoes)

    init {
        popupMenu.menuInflater.inflate(R.menu.lista_cartoes_view_holder_menu_action, popupMenu.menu)
    }

    fun setItem(cartao: Cartao) {
        portador.text = cartao.nomePortador
        vencimento.text = itemView.context.getString(R.string.view_listacartoesfragment_data_venc, cartao.mesVenc, cartao.anoVenc)
        bandeira.text = cartao.bandeira
        finalCartao.text = verifyAndHideIfNeeded(cartao.numero)

        acoes.setOnClickListener { popupMenu.show() }

        // This listener is replaced on every bind, so the remove entry hands removeItem the card
        // now shown rather than one bound earlier. Any other menu item returns false.
        popupMenu.setOnMenuItemClickListener {

            when (it.itemId) {

                R.id.remove -> {
                    removeItem.invoke(cartao)
                    true
                }

                else -> false
            }
        }
    }

    // Only the last four digits are kept, so they are shown behind a mask
    fun verifyAndHideIfNeeded(numeroCartao: String): String {
        // For "1234" this gives thirteen asterisks followed by 1234. A number of any other length,
        // such as 16 digits, is returned unchanged.
        return if (numeroCartao.length == 4) "*************$numeroCartao" else numeroCartao
    }
}
