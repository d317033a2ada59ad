/*
 * Builds a single-choice bottom sheet for the dictionary source language, offering two fixed
 * entries mapped to the codes "ja" and "zh". The current selection is turned into a starting row
 * through a code-to-index map built once at construction. When a row is picked, its code is passed
 * to onDone wrapped in a one-element set.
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
 * 辞典ソース選択用ボトムシートダイアログ
 */
class DictSourceSelectionBottomSheet(
    context: Context,
    selectedSourceLanguages: Set<String>,
    private val onDone: (Set<String>) -> Unit
) : SingleSelectionBottomSheet<SelectionItem, SelectionViewHolder>(context) {

    private val sheetTitle: String = context.getString(R.string.menu_dict_source)

    private val sourceItems: List<DictSourceItem> = listOf(
        DictSourceItem(context.getString(R.string.dict_source_ja), "ja"),
        DictSourceItem(context.getString(R.string.dict_source_zh), "zh")
    )

    /**
     * Maps each language code to its row, here {"ja"→0, "zh"→1}; it drives the initial selection.
     */
    private val indexMap: Map<String, Int> = sourceItems.mapIndexed { index, item -> item.languageCode to index }
        .toMap()

    /**
     * Only the first element the set yields is used: {"zh"} starts on row 1, while an empty set or
     * an unknown code such as {"en"} falls back to row 0.
     */
    private val initialIndex: Int = if (selectedSourceLanguages.isEmpty()) {
        0
    } else {
        indexMap[selectedSourceLanguages.first()] ?: 0
    }

    override fun getTitle(): String {
        return sheetTitle
    }

    override fun getItems(): List<DictSourceItem> {
        return sourceItems
    }

    override fun getInitialSelectedIndex(): Int {
        return initialIndex
    }

    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): SelectionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_selection_bottom_sheet_item_no_description, parent, false)
        return SimpleSelectionViewHolder(view)
    }

    override fun onItemSelected(item: SelectionItem, position: Int) {
        // The cast assumes the item is one of sourceItems; the caller always receives a set
        // holding exactly one code.
        onDone(setOf((item as DictSourceItem).languageCode))
    }

    class DictSourceItem(text: String, val languageCode: String) : SelectionItem(text)
}
