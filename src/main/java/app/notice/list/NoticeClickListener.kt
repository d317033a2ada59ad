/*
 * Opens the notice detail screen for a tapped row, reading the Notice that the adapter stored in
 * the row's tag and passing it as the "notice" extra.
 */
package app.notice.list

import android.content.Intent
import android.view.View
import dev.mmd.easyjapanese.model.notice.Notice
import dev.mmd.easyjapanese.ui.notice.NoticeContentActivity

object NoticeClickListener : View.OnClickListener {
    override fun onClick(view: View) {
        val notice = view.tag as Notice
        val context = view.context
        val intent = Intent(context, NoticeContentActivity::class.java)
        intent.putExtra("notice", notice)
        context.startActivity(intent)
    }
}
