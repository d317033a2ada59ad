/*
 * Shows a list inside the bottom sheet with one row marked as selected, and reports taps on a
 * different row to the subclass. onViewCreated calls super first so the behavior is bound, then
 * builds the adapter from getItems and getInitialSelectedIndex. The adapter alone holds the
 * selected index; a tap reads the row position from the view tag, rebinds the old and new rows,
 * then calls onItemSelected.
 */
package dev.mmd.easyjapanese.ui.component

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import dev.shared.ui.list.holder.SelectableViewHolder
import dev.mmd.easyjapanese.R

abstract class SingleSelectionBottomSheet<I, V : SelectableViewHolder<I>>(context: Context) : MyBottomSheet(context) {
    override fun onCreateContentView(): View {
        return createPopupById(R.layout.view_selection_bottom_sheet)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        val selectionList = contentView.findViewById<RecyclerView>(R.id.selection_list)
        selectionList.layoutManager = LinearLayoutManager(selectionList.context)
        selectionList.adapter = SelectionAdapter(getItems(), getInitialSelectedIndex())
        val titleTV = contentView.findViewById<TextView>(R.id.title)
        if (getTitle() != null) {
            titleTV.text = getTitle()
        } else {
            // GONE rather than an empty text, so the title takes no space.
            titleTV.visibility = View.GONE
        }
    }

    /**
     * Rows are marked by equality with this index, so a value outside the list, such as -1, starts
     * with no row marked.
     */
    abstract fun getInitialSelectedIndex(): Int
    abstract fun getTitle(): String?
    abstract fun getItems(): List<I>
    abstract fun onItemSelected(item: I, position: Int)
    abstract fun createItemViewHolder(parent: ViewGroup, viewType: Int): V

    inner class SelectionAdapter(private val itemList: List<I>, private var selectedIndex: Int) :
        RecyclerView.Adapter<V>() {

        override fun getItemCount(): Int {
            return itemList.size
        }

        override fun onBindViewHolder(holder: V, position: Int) {
            // The position is kept on the item view so the click listener knows which row was tapped
            holder.itemView.tag = position
            holder.bind(itemList[position], position == selectedIndex)
        }

        /**
         * One listener serves every holder, because the row is identified by the tag rather than
         * by the holder.
         */
        private val clickListener: View.OnClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                val pos = view.tag as Int
                // Tapping the row that is already selected neither redraws nor calls back.
                if (selectedIndex != pos) {
                    val old = selectedIndex
                    selectedIndex = pos
                    // Example: with row 2 selected, a tap on row 5 rebinds row 2 as unmarked and
                    // row 5 as marked, then reports item 5.
                    notifyItemChanged(old)
                    notifyItemChanged(selectedIndex)
                    onItemSelected(itemList[pos], pos)
                }
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): V {
            return createItemViewHolder(parent, viewType).apply {
                // Set once per created holder; since the tag is refreshed on every bind, a
                // recycled holder still reports its current row.
                itemView.setOnClickListener(clickListener)
            }
        }
    }

}
