package app.favorite

import androidx.recyclerview.widget.DiffUtil
import common.BaseAdapter
import com.bumptech.glide.RequestManager
import dev.mmd.easyjapanese.model.favorite.Favorite
import dev.mmd.easyjapanese.model.newslist.News

/**
 * Binds Favorite rows through BaseAdapter, which gets each row's News from getNewsAt; list diffs are
 * computed against the two callbacks below.
 */
class FavoriteAdapter(glide: RequestManager)
    : BaseAdapter<Favorite>(glide,
    object : DiffUtil.ItemCallback<Favorite>() {
        override fun areItemsTheSame(
            oldItem: Favorite,
            newItem: Favorite
        ): Boolean {
            // Same id means the same row, so an edited favorite is updated in place rather than
            // removed and re-inserted.
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(
            oldItem: Favorite,
            newItem: Favorite
        ): Boolean {
            return oldItem == newItem
        }
    }) {
    override fun getNewsAt(position: Int): News {
        // Position 0 holds Favorite.dummy, so the dummy must also carry a news value or binding
        // that row fails.
        return getItem(position).news
    }
}
