/*
 * Callback contract that receives the integer position of a clicked item.
 */
package sb.interfaces

interface ItemClickListener {
    fun onItemClick(position: Int)
}
