package app.main.core.ui.detail

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import dev.mmd.easyjapanese.ui.newsdetail.DictPopup
import java.lang.ref.WeakReference

/**
 * The dictionary popup's copy button: puts the word of the page being shown on the clipboard.
 * Does nothing once the adapter has been collected.
 */
class WordCopyListener(
    private val ref: WeakReference<DictPopup.WordPagerAdapter>,
    private val popup: DictPopup
) : View.OnClickListener {
    override fun onClick(view: View) {
        // The adapter is held only weakly, so a tap after the pager's adapter is collected is
        // ignored.
        val adapter = ref.get() ?: return
        val word = adapter.getPageTitle(popup.viewPager.currentItem)
        val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The word serves as both the clip's label and its text.
        clipboard.setPrimaryClip(ClipData.newPlainText(word, word))
    }
}
