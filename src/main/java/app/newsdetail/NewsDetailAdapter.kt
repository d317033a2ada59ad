/*
 * Lays out a news article as a list of typed rows. The adapter holds no data of its own until a
 * caller fills its public fields. onBindViewHolder reads those fields each time a row is bound, so
 * a change shows only on rows bound after it. getItemViewType picks each row's type from its
 * position alone. onCreateViewHolder builds the matching holder, and onBindViewHolder branches on
 * the holder's class. The same fontSize step enlarges every text size: body text grows 2sp per
 * step and furigana 1sp per step.
 */
package app.newsdetail

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.furigana.FuriganaTextView
import dev.mmd.easyjapanese.model.newsdetail.NewsDetailParagraph

/**
 * The article: row 0 is the header (title with furigana, date), then one row per paragraph
 * (furigana, colored tappable words, translation), and the last row names the source and links
 * to it. fontSize runs from -1 (small) to 2 (biggest).
 */
class NewsDetailAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The title row's text and its furigana are passed together to setFuriganaText, so the two are
     * expected to belong to each other.
     */
    var title = ""
    var titleFurigana = ""
    var date = ""
    var source = ""
    var sourceUrl = ""
    /**
     * Paragraph i of this list is drawn at adapter position i + 1.
     */
    var articles: List<NewsDetailParagraph> = emptyList()
    /**
     * Each step adds 2sp to the title, paragraph and translation text and 1sp to furigana. For
     * example, at 2 the sizes are 26, 22, 18 and 11sp, and at -1 they are 20, 16, 12 and 8sp.
     */
    var fontSize = 0
    var isFuriganaShow = true
    var isTranslateShow = true

    class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: FuriganaTextView = view.findViewById(R.id.detail_title)
        val date: TextView = view.findViewById(R.id.detail_date)
    }

    class ParagraphViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val paragraph: FuriganaTextView = view.findViewById(R.id.detail_paragraph)
        val translation: TextView = view.findViewById(R.id.detail_translation)
    }

    class SourceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val source: TextView = view.findViewById(R.id.detail_source)
        val url: TextView = view.findViewById(R.id.detail_source_url)
    }

    /**
     * The two extra rows are the header and the source. With no paragraphs the count is 2:
     * position 0 is the header and position 1 is the source.
     */
    override fun getItemCount(): Int = articles.size + 2

    /**
     * Position 0 is tested first, so the header wins if the two cases ever meet. With at least the
     * two fixed rows they never do.
     */
    override fun getItemViewType(position: Int): Int = when (position) {
        0 -> TYPE_HEADER
        itemCount - 1 -> TYPE_SOURCE
        else -> TYPE_PARAGRAPH
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_HEADER -> HeaderViewHolder(inflater.inflate(R.layout.item_news_detail_header, parent, false))
            TYPE_SOURCE -> SourceViewHolder(inflater.inflate(R.layout.item_news_detail_source, parent, false))
            else -> ParagraphViewHolder(inflater.inflate(R.layout.item_news_detail_paragraph, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> {
                style(holder.title, TITLE_SIZE)
                holder.title.setFuriganaText(title, titleFurigana, null)
                holder.date.text = date
            }
            is ParagraphViewHolder -> {
                // The header occupies position 0, so paragraph positions run from 1 to
                // articles.size.
                val paragraph = articles[position - 1]
                style(holder.paragraph, TEXT_SIZE)
                // Paragraph rows pass the morphemes, while the header passes null for them.
                holder.paragraph.setFuriganaText(paragraph.paragraph, paragraph.furigara, paragraph.morphemes)
                val translation = paragraph.translation
                // A translation is shown only when the toggle is on and the text is neither null
                // nor empty.
                if (isTranslateShow && !translation.isNullOrEmpty()) {
                    holder.translation.text = translation
                    holder.translation.setTextSize(TypedValue.COMPLEX_UNIT_SP, TRANSLATION_SIZE + 2 * fontSize)
                    holder.translation.visibility = View.VISIBLE
                } else {
                    // Holders are reused, so this resets a row that was earlier bound with a
                    // visible translation.
                    holder.translation.visibility = View.GONE
                }
            }
            is SourceViewHolder -> {
                holder.source.text = holder.source.context.getString(R.string.news_source_format, source)
                holder.url.text = sourceUrl
            }
        }
    }

    /**
     * Applies the current fontSize and furigana toggle on every bind, so recycled views pick up
     * changed settings.
     */
    private fun style(view: FuriganaTextView, size: Float) {
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size + 2 * fontSize)
        FuriganaTextView.setTextSize(view, FURIGANA_SIZE + fontSize, false)
        FuriganaTextView.setFuriganaVisible(view, isFuriganaShow, false)
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_PARAGRAPH = 1
        private const val TYPE_SOURCE = 2
        private const val TITLE_SIZE = 22f
        private const val TEXT_SIZE = 18f
        private const val TRANSLATION_SIZE = 14f
        private const val FURIGANA_SIZE = 9f
    }
}
