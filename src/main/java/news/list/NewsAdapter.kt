/*
 * Binds News items through BaseAdapter, diffing by id for identity and by equality for content, so
 * a changed item with the same id is updated rather than removed and re-added.
 */
package news.list

import androidx.recyclerview.widget.DiffUtil
import com.bumptech.glide.RequestManager
import common.BaseAdapter
import dev.mmd.easyjapanese.model.newslist.News

internal class NewsAdapter(
    glide: RequestManager
) : BaseAdapter<News>(
    glide,
    object: DiffUtil.ItemCallback<News>() {
        override fun areItemsTheSame(oldItem: News, newItem: News) = oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: News, newItem: News) = oldItem == newItem
    }
) {
    override fun getNewsAt(position: Int): News = getItem(position)
}
