package app.ui.common.selection.list

import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import dev.mmd.easyjapanese.R
import dev.shared.ui.list.holder.SelectableViewHolder

/**
 * One row of a selection sheet.
 */
open class SelectionItem(val title: String)

/**
 * A row with a label shown beside its title.
 */
open class SelectionItemWithDescription(title: String, val label: String) : SelectionItem(title)

/**
 * Shows a row's title and whether it is the selected one.
 */
abstract class SelectionViewHolder(view: View) : SelectableViewHolder<SelectionItem>(view) {
    private val titleView: TextView = view.findViewById(R.id.item_title)
    private val radio: RadioButton = view.findViewById(R.id.item_radio)

    override fun bind(item: SelectionItem, selected: Boolean) {
        titleView.text = item.title
        // This is set on every bind, since holders are reused and a row must not keep an earlier
        // check.
        radio.isChecked = selected
    }
}

/**
 * A row with a title and radio only, for plain SelectionItem rows.
 */
class SimpleSelectionViewHolder(view: View) : SelectionViewHolder(view)

class DescriptionViewHolder(view: View) : SelectionViewHolder(view) {
    private val descriptionView: TextView = view.findViewById(R.id.item_description)

    override fun bind(item: SelectionItem, selected: Boolean) {
        super.bind(item, selected)
        // The cast throws ClassCastException for a plain SelectionItem, so only rows with a
        // description may use this holder.
        descriptionView.text = (item as SelectionItemWithDescription).label
    }
}
