/*
 * Shows a single-choice list of translation languages in a bottom sheet: a "default" entry plus
 * "en", "zh" and "zhT". The init block builds the items, maps each language code to its position,
 * and works out the starting position, which the base class reads through the getter overrides.
 * Rows use the layout without a description. When a row is chosen, its language code is passed to
 * onDone.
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
 * Bottom sheet for choosing a translation language; the chosen code is passed to onDone.
 */
class TranslationLanguageSelectionBottomSheet(
    context: Context, initialLanguage: String, private val onDone: (String) -> Unit
) : SingleSelectionBottomSheet<SelectionItem, SelectionViewHolder>(context) {

    private val title: String = context.getString(R.string.menu_translation_language)

    /**
     * languageCode is the value handed to onDone; title is only the displayed text.
     */
    class LanguageItem(title: String, val languageCode: String) : SelectionItem(title)

    private val items: List<LanguageItem>

    /**
     * Maps each language code to its position in items, for finding the starting row.
     */
    private val indexMap: HashMap<String, Int>

    private val initialIndex: Int

    init {
        items = listOf(
            LanguageItem(context.getString(R.string.translation_language_default), "default"),
            LanguageItem(context.getString(R.string.translation_language_en), "en"),
            LanguageItem(context.getString(R.string.translation_language_zh), "zh"),
            LanguageItem(context.getString(R.string.translation_language_zhT), "zhT"),
        )
        indexMap = HashMap()
        items.forEachIndexed { index, languageItem ->
            indexMap[languageItem.languageCode] = index
        }
        // An unknown code such as "fr" is not in the map and falls back to 0, the "default" row.
        initialIndex = indexMap[initialLanguage] ?: 0
    }

    override fun getTitle(): String {
        return title
    }

    override fun getItems(): List<LanguageItem> {
        return items
    }

    override fun getInitialSelectedIndex(): Int {
        return initialIndex
    }

    /**
     * Inflated with the no-description layout, because LanguageItem has only a title.
     */
    override fun createItemViewHolder(parent: ViewGroup, viewType: Int): SelectionViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.view_selection_bottom_sheet_item_no_description, parent, false)
        return SimpleSelectionViewHolder(view)
    }

    override fun onItemSelected(item: SelectionItem, position: Int) {
        // The cast holds because getItems returns only LanguageItem instances.
        onDone((item as LanguageItem).languageCode)
    }
}
