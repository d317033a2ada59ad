/*
 * Base for the news lists that show a placeholder row at the top. Subclasses supply the diff
 * callback and map each adapter position to a News through getNewsAt. onCreateViewHolder attaches
 * the click handler once per holder. onBindViewHolder then stores the bound News in the row's tag,
 * and the click handler reads it from there. The scroll listener works separately and throttles
 * image loading for the hosting fragment.
 */
package common

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.model.newslist.News
import dev.mmd.easyjapanese.ui.newsdetail.NewsDetailActivity

/**
 * News rows: row 0 is a placeholder, every other row shows the News that getNewsAt gives for it,
 * and a tap opens that news.
 */
abstract class BaseAdapter<T>(
    private val glide: RequestManager,
    diff: DiffUtil.ItemCallback<T>
) : ListAdapter<T, RecyclerView.ViewHolder>(diff) {

    /**
     * Receives raw adapter positions, placeholder row included, so any offset into the subclass's
     * data is the subclass's job. It is called only for positions other than 0.
     */
    abstract fun getNewsAt(position: Int): News

    class NewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.news_image)
        val title: TextView = view.findViewById(R.id.news_title)
        val date: TextView = view.findViewById(R.id.news_date)
    }

    class DummyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * Row 0 is always the placeholder, whatever the data at that position.
     */
    override fun getItemViewType(position: Int): Int = if (position == 0) TYPE_DUMMY else TYPE_NEWS

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == TYPE_DUMMY) {
            return DummyViewHolder(inflater.inflate(R.layout.view_dummy, parent, false))
        }
        // The listener reads the tag when the row is tapped rather than capturing a News now, so a
        // recycled holder opens whatever it currently shows.
        return NewsViewHolder(inflater.inflate(R.layout.item_list_news, parent, false)).apply {
            // The row's News is kept in its tag when bound.
            itemView.setOnClickListener { view ->
                view.context.startActivity(
                    Intent(view.context, NewsDetailActivity::class.java).putExtra("news", view.tag as News)
                )
            }
        }
    }

    /**
     * Placeholder holders are left unbound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is NewsViewHolder) {
            val news = getNewsAt(position)
            holder.title.text = news.title
            holder.date.text = news.date
            glide.load(news.imageUrl).into(holder.image)
            // The click handler casts this tag back to News.
            holder.itemView.tag = news
        }
    }

    /**
     * Pauses image loading while the list flings and resumes it once the list settles.
     */
    fun createScrollListener(fragment: Fragment): RecyclerView.OnScrollListener =
        object : RecyclerView.OnScrollListener() {
            // Only SETTLING pauses requests. Dragging or coming to rest resumes them.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val requests = Glide.with(fragment)
                if (newState == RecyclerView.SCROLL_STATE_SETTLING) requests.pauseRequests()
                else requests.resumeRequests()
            }
        }

    companion object {
        private const val TYPE_DUMMY = 0
        private const val TYPE_NEWS = 1
    }
}
