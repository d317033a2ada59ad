/*
 * Exercises favorites end to end through real activities and fragments under Robolectric, against
 * the test server. Each test starts signed out. Helpers add favorites straight through the API, as
 * another device would, open a mainichi article and press its favorite menu item. The tests check
 * that a signed-out tap opens login and that the menu title and toasts follow the server state.
 * They also check that the favorites tab loads, opens items and empties once the account signs
 * out. Network work completes later, so the assertions wait with awaitUntil on view model state.
 */
package dev.mmd.easyjapanese.favorite

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.favorite.FavoriteListFragment
import org.robolectric.util.ReflectionHelpers
import app.network.ApiClients
import app.newsdetail.viewmodel.NewsDetailViewModel
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.TestServer
import dev.mmd.easyjapanese.awaitUntil
import dev.mmd.easyjapanese.firstNews
import dev.mmd.easyjapanese.signInAs
import dev.mmd.easyjapanese.ui.login.LoginActivity
import dev.mmd.easyjapanese.ui.main.MainActivity
import dev.mmd.easyjapanese.ui.newsdetail.NewsDetailActivity
import favorite.viewmodel.FavoriteListViewModel
import lib.account.auth.AuthRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FavoriteTest {
    private val auth get() = AuthRepository.getInstance()!!

    @Before
    fun setUp() {
        // Every test points at the test server and signs out, so a sign-in made in one test does
        // not carry into the next.
        TestServer.use()
        auth.signOut()
    }

    /** Adds a favorite on the server for the signed-in user, as another device would. */
    private fun addOnServer(newsId: String) {
        // The add may finish after callWithAuth returns, so a flag set inside the lambda and
        // polled by awaitUntil marks when it is done; the lambda requires headers, which needs a
        // signed-in user.
        var done = false
        auth.callWithAuth({ headers ->
            ApiClients.favoriteService.addFavorite(newsId, headers!!).execute()
            done = true
        }, null)
        awaitUntil { done }
    }

    private fun openArticle(): NewsDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity::class.java)
            .putExtra("news", firstNews("mainichi"))
        return Robolectric.buildActivity(NewsDetailActivity::class.java, intent).setup().get()
    }

    private fun clickFavorite(activity: NewsDetailActivity) =
        activity.findViewById<Toolbar>(R.id.detail_toolbar).menu.performIdentifierAction(R.id.menuFavorite, 0)

    @Test
    fun favoriteItemOpensLoginWhenSignedOut() {
        val activity = openArticle()
        clickFavorite(activity)
        // The favorite item needs an account, so with none the activity starts the login screen
        // instead.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun favoriteItemAddsAndRemovesOnTheServerAndCountsAnEarlierAddAsAdded() {
        signInAs("fan@mail.example")
        // The favorite is added before the article opens, so the screen must learn of it from the
        // server while loading.
        addOnServer("mainichi-001")
        val activity = openArticle()
        val model = ViewModelProvider(activity).get(NewsDetailViewModel::class.java)
        val item = activity.findViewById<Toolbar>(R.id.detail_toolbar).menu.findItem(R.id.menuFavorite)
        // Waits for the initial favorite check to settle before reading the menu title.
        awaitUntil { model.favoriteData.value == true && !model.loader.busy }
        assertEquals(activity.getString(R.string.menu_favorite_remove), item.title)

        clickFavorite(activity)
        awaitUntil { model.favoriteData.value == false && !model.loader.busy }
        assertEquals(activity.getString(R.string.removed_from_favorite), ShadowToast.getTextOfLatestToast())
        assertEquals(activity.getString(R.string.menu_favorite_add), item.title)

        // The server again holds this favorite while the screen shows it as not favorited, so the
        // next tap is an add of something already added; the test expects the added toast and the
        // favorited state all the same.
        addOnServer("mainichi-001")
        clickFavorite(activity)
        awaitUntil { model.favoriteData.value == true && !model.loader.busy }
        assertEquals(activity.getString(R.string.added_to_favorite), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun favoritesTabFollowsTheAccountAndClearsOnSignOut() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.findViewById<View>(R.id.favorite).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Tab fragments are tagged MainNavigation# plus the menu id, which is how this one is
        // found.
        val fragment = activity.supportFragmentManager.findFragmentByTag("MainNavigation#${R.id.favorite}") as FavoriteListFragment
        val message = fragment.requireView().findViewById<View>(R.id.notLoginMsg)
        // Signed out, the tab shows its not-logged-in message, and tapping it opens login.
        assertEquals(View.VISIBLE, message.visibility)
        message.performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        signInAs("collector@mail.example")
        addOnServer("story-002")
        addOnServer("nhk-003")
        val pull = fragment.requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh)
        // Reads the swipe layout's private listener field by reflection and calls it, to trigger
        // the refresh a pull gesture would.
        ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(pull, "mListener").onRefresh()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.favoriteList)
        awaitUntil { list.adapter!!.itemCount == 3 }
        assertEquals(View.INVISIBLE, message.visibility)
        // RecyclerView creates view holders only during layout, so it is measured and laid out at
        // a fixed size before position 1 is looked up.
        list.measure(0, 0); list.layout(0, 0, 1080, 2000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val opened = shadowOf(activity).nextStartedActivity
        // The second row is expected to be nhk-003, and tapping it starts an activity carrying
        // that News as the news extra.
        assertEquals("nhk-003", opened.getParcelableExtra<dev.mmd.easyjapanese.model.newslist.News>("news")!!.id)

        // Signing out with no refresh must, once the looper runs, empty the list and show the
        // message again.
        auth.signOut()
        shadowOf(Looper.getMainLooper()).idle()
        val model = ViewModelProvider(fragment).get(FavoriteListViewModel::class.java)
        assertTrue(model.favorites.value!!.isEmpty())
        assertEquals(View.VISIBLE, message.visibility)
    }
}
