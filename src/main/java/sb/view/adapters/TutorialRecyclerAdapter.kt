/*
 * Shows a fixed list of Tutorial entries in a RecyclerView. Each row is inflated from the tutorial
 * layout with the shared click listener, and onBindViewHolder hands the item at that position to
 * the holder's insertData.
 */
package sb.view.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import sb.R
import sb.interfaces.ItemClickListener
import sb.model.Tutorial
import sb.view.viewholders.TutorialRecylerViewHolder

class TutorialRecyclerAdapter (private val itemClickListener: ItemClickListener, items:List<Tutorial>) : RecyclerView.Adapter<TutorialRecylerViewHolder>()
{
    /**
     * Held as given; the adapter never changes it, so getItemCount follows the list.
     */
    private val listaTutoriais = items
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TutorialRecylerViewHolder
    {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.tutorial_recycler_view_holder_layout, parent, false)
        return TutorialRecylerViewHolder(view, itemClickListener)
    }

    override fun getItemCount(): Int {
        return listaTutoriais.size
    }

    override fun onBindViewHolder(holder: TutorialRecylerViewHolder, position: Int) {
        holder.insertData(listaTutoriais[position])
    }

}
