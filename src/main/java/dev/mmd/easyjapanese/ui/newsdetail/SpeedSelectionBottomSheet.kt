/*
 * Shows a single-choice list of six fixed playback speeds in a bottom sheet. The init block builds
 * the items, a map from each speed to its list position, and the starting position, and the base
 * class reads these through the getter overrides. Each row uses the layout with a description
 * line. When a row is chosen, its speed is read back from the SpeedItem and passed to onDone.
 */
package dev.mmd.easyjapanese.ui.newsdetail

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import app.ui.common.selection.list.DescriptionViewHolder
import app.ui.common.selection.list.SelectionItem
import app.ui.common.selection.list.SelectionItemWithDescription
import app.ui.common.selection.list.SelectionViewHolder
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.ui.component.SingleSelectionBottomSheet

/**
 * Bottom sheet offering six fixed playback speeds; the chosen speed is passed to onDone.
 */
class SpeedSelectionBottomSheet(
    context: Context, initialSpeed: Float, private val onDone: (Float) -> Unit
) : SingleSelectionBottomSheet<SelectionItem, SelectionViewHolder>(context) {

    /**
     * The speed-button content description is reused as the sheet title.
     */
    private val title: String =
        context.getString(R.string.content_desc_exo_speed_button)

    /**
     * title is the accessible description text, and label is the short text shown, such as "1.2x".
     */
    class SpeedItem(title: String, label: String, val speed: Float) :
        SelectionItemWithDescription(title, label)

    private val items: List<SpeedItem>

    /**
     * Maps each speed to its position in items, for finding the starting row.
     */
    private val indexMap: HashMap<Float, Int>

    private val initialIndex: Int

    init {
        items = listOf(
            SpeedItem(context.getString(R.string.content_desc_speed_0_6x), "0.6x", 0.6f),
            SpeedItem(context.getString(R.string.content_desc_speed_0_8x), "0.8x", 0.8f),
            SpeedItem(context.getString(R.string.content_desc_speed_1_0x), "1.0x", 1.0f),
            SpeedItem(context.getString(R.string.content_desc_speed_1_1x), "1.1x", 1.1f),
            SpeedItem(context.getString(R.string.content_desc_speed_1_2x), "1.2x", 1.2f),
            SpeedItem(context.getString(R.string.content_desc_speed_1_5x), "1.5x", 1.5f),
        )
        indexMap = HashMap()
        items.forEachIndexed { index, speedItem ->
            indexMap[speedItem.speed] = index
        }
        // The lookup needs an exact Float match. For example, 1.2f gives 4, but 1.25f or 1.3f is
        // not in the map and falls back to 0, the 0.6x row.
        initialIndex = indexMap[initialSpeed] ?: 0
    }

    override fun getTitle(): String {
        return title
    }

    override fun getItems(): List<SpeedItem> {
        return items
    }

    override fun getInitialSelectedIndex(): Int {
        return initialIndex
    }

    /**
     * The parent supplies layout params only; the view is not attached here.
     */
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): SelectionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_selection_bottom_sheet_item, parent, false)
        return DescriptionViewHolder(view)
    }

    override fun onItemSelected(item: SelectionItem, position: Int) {
        // The cast holds because getItems returns only SpeedItem instances.
        onDone((item as SpeedItem).speed)
    }
}
