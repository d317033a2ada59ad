/*
 * Shows notices in a RecyclerView whose position 0 is always a placeholder row, with real notices
 * below it. NoticeListObserver supplies lists that start with that placeholder. Rows are matched
 * by id and compared by equality when lists are diffed. Normal rows get the shared click listener
 * when created, and their Notice is stored as the tag at bind time.
 */
package app.notice.list

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.RequestManager
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.model.notice.Notice
import common.ScreenHelpers
import java.text.DateFormat
import java.util.Date
import java.util.Locale

class NoticeListAdapter(requestManager: RequestManager?) :
        ListAdapter<Notice, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Notice>() {
            override fun areItemsTheSame(oldItem: Notice, newItem: Notice): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: Notice, newItem: Notice): Boolean {
                return oldItem == newItem
            }
        }) {
    inner class NoticeViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ) : RecyclerView.ViewHolder(inflater.inflate(R.layout.item_list_notice, parent, false)) {
        @JvmField
        val titleView: TextView = itemView.findViewById(R.id.notice_title)

        @JvmField
        val dateView: TextView = itemView.findViewById(R.id.notice_date)
    }

    inner class DummyViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ) : RecyclerView.ViewHolder(inflater.inflate(R.layout.view_dummy, parent, false))

    override fun getItemViewType(position: Int): Int {
        /**
         * Position 0 is the placeholder whatever item is there, so every submitted list must
         * reserve that slot.
         */
        return if (position == 0) {
            NoticeViewType.DUMMY.code
        } else {
            NoticeViewType.NORMAL.code
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Placeholder holders need no binding.
        if (holder is NoticeViewHolder) {
            val notice = getItem(position)

            // The title is picked from titles using ScreenHelpers.noticeLanguage of the device locale.
            holder.titleView.text = notice.titles[ScreenHelpers.noticeLanguage(Locale.getDefault())]

            // createAt is read as epoch milliseconds and shown as a long-style Japanese date.
            val date = Date(notice.createAt)
            holder.dateView.text = DateFormat.getDateInstance(DateFormat.LONG, Locale.JAPANESE).format(date)

            // NoticeClickListener reads this tag, so it is set on every bind because holders are
            // recycled across notices.
            holder.itemView.tag = notice
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == NoticeViewType.DUMMY.code) {
            DummyViewHolder(LayoutInflater.from(parent.context), parent)
        } else {
            NoticeViewHolder(LayoutInflater.from(parent.context), parent).also {
                // The listener is attached once per holder; the notice it opens comes from the tag
                // set at bind time.
                it.itemView.setOnClickListener(NoticeClickListener)
            }
        }
    }
}
