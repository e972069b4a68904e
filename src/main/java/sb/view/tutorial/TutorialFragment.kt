/*
 * Builds its view in code: a RecyclerView over Tutorial.list(), read once per onCreateView, with a
 * TutorialRecyclerAdapter. The adapter's click listener opens VideoTutorialActivity with the url
 * of the tapped tutorial.
 */
package sb.view.tutorial

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import sb.core.view.BaseFragment
import sb.interfaces.ItemClickListener
import sb.model.Tutorial
import sb.view.VideoTutorialActivity
import sb.view.adapters.TutorialRecyclerAdapter

/**
 * Drawer item 10: the tutorials stored at log-in, one row each; a tap plays that tutorial in
 * VideoTutorialActivity, as the tabs' tutorial buttons do.
 */
class TutorialFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The click listener reads the url from this same list by position, so the rows and the
        // played tutorial come from one snapshot.
        val tutoriais = Tutorial.list()
        val lista = RecyclerView(inflater.context)
        // A default LinearLayoutManager stacks the rows vertically.
        lista.layoutManager = LinearLayoutManager(inflater.context)
        lista.adapter = TutorialRecyclerAdapter(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(activity, VideoTutorialActivity::class.java)
                intent.putExtra("videoURL", tutoriais[position].url)
                startActivity(intent)
            }
        }, tutoriais)
        return lista
    }
}
