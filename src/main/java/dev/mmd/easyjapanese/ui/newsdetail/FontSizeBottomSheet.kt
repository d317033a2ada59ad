/*
 * Builds a single-choice bottom sheet for article text size with four fixed levels, from -1
 * (small) to 2 (largest). The incoming level is turned into a starting row through a
 * level-to-index map built at construction. The chosen item's level, not its row position, is
 * passed to onDone.
 */
package dev.mmd.easyjapanese.ui.newsdetail

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import app.ui.common.selection.list.SelectionItem
import app.ui.common.selection.list.SelectionViewHolder
import app.ui.common.selection.list.SimpleSelectionViewHolder

import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.ui.component.SingleSelectionBottomSheet

/**
 * フォントサイズ選択用ボトムシートダイアログ
 */
class FontSizeBottomSheet(
    context: Context,
    initialSize: Int,
    private val onDone: (Int) -> Unit
) : SingleSelectionBottomSheet<SelectionItem, SelectionViewHolder>(context) {

    private val sheetTitle: String = context.getString(R.string.menu_text_size)

    /**
     * Level 0 is the middle size, so the stored levels range from -1 to 2 while their rows range
     * from 0 to 3.
     */
    private val sizeItems: List<FontSizeItem> = listOf(
        FontSizeItem(context.getString(R.string.text_size_small), -1),
        FontSizeItem(context.getString(R.string.text_size_middle), 0),
        FontSizeItem(context.getString(R.string.text_size_big), 1),
        FontSizeItem(context.getString(R.string.text_size_biggest), 2)
    )

    /**
     * Yields {-1→0, 0→1, 1→2, 2→3}; for example, initialSize 1 selects row 2.
     */
    private val indexMap: Map<Int, Int> = sizeItems.mapIndexed { index, item -> item.textSizeLevel to index }
        .toMap()

    /**
     * An unlisted level such as 5 falls back to row 0, the small size, not the middle level 0.
     */
    private val initialIndex: Int = indexMap[initialSize] ?: 0

    override fun getTitle(): String {
        return sheetTitle
    }

    override fun getItems(): List<FontSizeItem> {
        return sizeItems
    }

    override fun getInitialSelectedIndex(): Int {
        return initialIndex
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): SelectionViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.view_selection_bottom_sheet_item_no_description, parent,
                false)
        return SimpleSelectionViewHolder(view)
    }

    override fun onItemSelected(item: SelectionItem, position: Int) {
        // Returns the level, so a tap on the third row sends 1 rather than its position 2.
        onDone((item as FontSizeItem).textSizeLevel)
    }

    class FontSizeItem(text: String, val textSizeLevel: Int) : SelectionItem(text)
}
