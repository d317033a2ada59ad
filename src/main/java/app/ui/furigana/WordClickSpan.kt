package app.ui.furigana

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import dev.mmd.easyjapanese.ui.newsdetail.WordActionHandler

class WordClickSpan(val keyword: String, val reading: String) : ClickableSpan() {
    /**
     * Nothing happens unless the view's context implements WordActionHandler.
     */
    override fun onClick(widget: View) {
        val listener = widget.context as? WordActionHandler
        listener?.onWordTapped(keyword, reading)
    }

    override fun updateDrawState(ds: TextPaint) {
        // leaves the text without link color or underline
    }
}
