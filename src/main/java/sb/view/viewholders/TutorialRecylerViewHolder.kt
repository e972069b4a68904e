/*
 * Binds one Tutorial's titulo and descricao to a RecyclerView card and forwards taps on that card
 * to an ItemClickListener as the holder's adapter position.
 */
package sb.view.viewholders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import sb.R
import sb.interfaces.ItemClickListener
import sb.model.Tutorial

class TutorialRecylerViewHolder(itemView: View, private val itemClickListener: ItemClickListener) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

    override fun onClick(v: View?) {
        itemClickListener.onItemClick(adapterPosition)
    }

    fun insertData(tutorial: Tutorial) {
        // This is registered on each bind, and a reused holder simply sets itself as the listener
        // again.
        itemView.setOnClickListener(this)
        itemView.findViewById<TextView>(R.id.card_tutorial_titulo).text = tutorial.titulo
        itemView.findViewById<TextView>(R.id.card_tutorial_descricao).text = tutorial.descricao
    }
}
