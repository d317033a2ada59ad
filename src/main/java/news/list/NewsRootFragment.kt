/*
 * Hosts one NewsListFragment per NewsSources entry in a ViewPager with tabs, and forwards
 * scroll-to-top to the visible page. Under MainActivity it sets the title and flattens the app bar
 * elevation. On first creation it also expands the app bar and shows bottom navigation. Pages are
 * found again by the tag FragmentPagerAdapter gives them, built from the pager id and position.
 */
package news.list

import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import common.ScrollableView
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.ui.main.MainActivity
import java.lang.ref.WeakReference

class NewsRootFragment : Fragment(), ScrollableView {
    class NewsPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm, BEHAVIOR_SET_USER_VISIBLE_HINT) {
        override fun getCount() = NewsSources.sources.size

        override fun getItem(position: Int): Fragment {
            val newsSource = NewsSources.sources[position]
            val fragment = NewsListFragment()
            // Passes the enum name, which NewsListFragment turns back into a NewsSource with
            // valueOf.
            fragment.arguments = Bundle().apply {
                putString("NewsSource", newsSource.name)
            }
            return fragment
        }

        override fun getPageTitle(position: Int) = NewsSources.sources[position].label
    }

    private lateinit var viewPager: WeakReference<ViewPager>

    override fun scrollToTop() {
        // The tag must match FragmentPagerAdapter's format, or the lookup yields null and nothing
        // scrolls. A page that has not been created yet or is not a ScrollableView is skipped as
        // well.
        viewPager.get()?.let { viewPager ->
            (childFragmentManager.findFragmentByTag("android:switcher:${R.id.view_pager}:${viewPager.currentItem}") as? ScrollableView)?.scrollToTop()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_news_list_root, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.let { activity ->
            if (activity is MainActivity) {
                activity.supportActionBar?.let { bar ->
                    bar.title = activity.getString(R.string.app_name)
                }
                // Only on first creation, so a restored state keeps the app bar and navigation as
                // they were.
                if (savedInstanceState == null) {
                    activity.appBarLayout.setExpanded(true, false)
                    activity.showBottomNavigation()
                }

                // An empty state set matches every state, so the app bar's elevation is always
                // animated to 0.
                val stateListAnimator = StateListAnimator()
                stateListAnimator.addState(
                    IntArray(0),
                    ObjectAnimator.ofFloat(view, "elevation", 0f)
                )
                activity.appBarLayout.stateListAnimator = stateListAnimator
            }
        }

        val viewPager = view.findViewById<ViewPager>(R.id.view_pager)
        val adapter = NewsPagerAdapter(childFragmentManager)
        viewPager.adapter = adapter

        this.viewPager = WeakReference(view.findViewById(R.id.view_pager))

        view.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(viewPager)
    }
}
