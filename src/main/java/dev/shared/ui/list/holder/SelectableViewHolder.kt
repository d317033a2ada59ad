package dev.shared.ui.list.holder

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A list row that shows an item and whether it is selected.
 */
abstract class SelectableViewHolder<I>(view: View) : RecyclerView.ViewHolder(view) {
    /**
     * This is called on every bind of a reused row, so it must set every view, the selected state
     * included.
     */
    abstract fun bind(item: I, selected: Boolean)
}
