/*
 * Turns each notice list into adapter data by putting Notice.dummy first, which fills the
 * placeholder row at position 0.
 */
package app.notice.list

import androidx.lifecycle.Observer
import dev.mmd.easyjapanese.model.notice.Notice

class NoticeListObserver(private val adapter: NoticeListAdapter) : Observer<ArrayList<Notice>> {
    override fun onChanged(notices: ArrayList<Notice>) {
        val newDataSet = ArrayList<Notice>()

        newDataSet.add(Notice.dummy)
        newDataSet.addAll(notices)
        adapter.submitList(newDataSet)
    }
}
