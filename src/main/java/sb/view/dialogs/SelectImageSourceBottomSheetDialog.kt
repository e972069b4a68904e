/*
 * Bottom sheet that lists the image sources from a string array resource and records which one the
 * user taps. The caller reads the recorded position through getSelectedOption after the sheet is
 * dismissed.
 */
package sb.view.dialogs

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import com.google.android.material.bottomsheet.BottomSheetDialog
import sb.R

class SelectImageSourceBottomSheetDialog(context: Context) :
    BottomSheetDialog(context), AdapterView.OnItemClickListener {

    private var selectedOption = -1

    /**
     * Any tap closes the sheet, but the position is stored only when the click comes from this
     * sheet's list.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        if(parent == findViewById<ListView>(R.id.list)) {
            selectedOption = position
        }

        dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.bottomsheet_imagem_usuario_layout)
        val adapter = ArrayAdapter<String>(context, R.layout.simple_list_item)

        (0 until context.resources.getStringArray(R.array.image_sources).size)
            .map { context.resources.getStringArray(R.array.image_sources)[it] }
            .forEach { adapter.add(it) }

        findViewById<ListView>(R.id.list)!!.adapter = adapter

        findViewById<ListView>(R.id.list)!!.onItemClickListener = this
    }

    /**
     * Returns -1 when the sheet was closed without tapping an option.
     */
    fun getSelectedOption(): Int {
        return selectedOption
    }
}
