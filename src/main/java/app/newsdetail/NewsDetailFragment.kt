/*
 * Shows one news article with its audio player, image or video link and reading settings, all
 * backed by a NewsDetailViewModel shared with the host activity. onViewCreated wires the toolbar
 * menu and the player control buttons, then observes the view model's LiveData so that each
 * emission updates the adapter, the player or an icon. Button taps write new values into the view
 * model and its shared preferences, and the observers apply them, so the UI follows the state
 * rather than the click. At most one settings bottom sheet is tracked at a time;
 * onSaveInstanceState and onViewStateRestored use that reference to reopen the same sheet after
 * recreation.
 */
package app.newsdetail

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.TooltipCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerControlView
import app.network.NewsSource
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.model.newslist.News
import dev.mmd.easyjapanese.ui.component.MyBottomSheet
import dev.mmd.easyjapanese.ui.login.LoginActivity
import dev.mmd.easyjapanese.ui.newsdetail.DictSourceSelectionBottomSheet
import dev.mmd.easyjapanese.ui.newsdetail.FontSizeBottomSheet
import dev.mmd.easyjapanese.ui.newsdetail.SpeedSelectionBottomSheet
import dev.mmd.easyjapanese.ui.newsdetail.TranslationLanguageSelectionBottomSheet
import common.ScreenHelpers
import lib.account.auth.AuthRepository
import lib.account.auth.AuthRepository.State
import dev.mmd.easyjapanese.model.newsdetail.NewsDetailParagraph
import app.newsdetail.viewmodel.NewsDetailViewModel
import java.lang.ref.WeakReference

class NewsDetailFragment : Fragment() {
    /**
     * Both the store owner and the factory come from the activity, so the fragment gets the
     * activity's NewsDetailViewModel instance and its state outlives a recreated fragment for as
     * long as the activity lives.
     */
    private val viewModel by viewModels<NewsDetailViewModel>({ requireActivity() },
        { requireActivity().defaultViewModelProviderFactory })
    /**
     * Built on first access with requireContext(), so it must not be touched before the fragment
     * is attached; it belongs to the fragment rather than its view and is released only in
     * onDestroy.
     */
    private val player by lazy { SimpleExoPlayer.Builder(requireContext()).build() }

    /**
     * Held weakly so the fragment does not keep a sheet alive; get() can return null, which every
     * caller treats as no sheet open.
     */
    private var currentBottomSheet: WeakReference<MyBottomSheet>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_news_detail, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Playback is stopped before release so no more audio is queued once the fragment is gone;
        // the player must not be used after this.
        player.setPlayWhenReady(false)
        player.release()
    }

    /**
     * Records which sheet is open as a code (0 speed, 1 translation language, 2 dictionary source,
     * 3 font size) so onViewStateRestored can reopen it. The key is written only when a sheet is
     * tracked and isShowing() is true.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val bottomSheet = currentBottomSheet?.get()
        if (bottomSheet != null && bottomSheet.isShowing()) {
            when (bottomSheet) {
                is SpeedSelectionBottomSheet -> outState.putInt("BottomSheetShowing", 0)
                is TranslationLanguageSelectionBottomSheet -> outState.putInt(
                    "BottomSheetShowing",
                    1
                )
                is DictSourceSelectionBottomSheet -> outState.putInt("BottomSheetShowing", 2)
                is FontSizeBottomSheet -> outState.putInt("BottomSheetShowing", 3)
            }
        }
        super.onSaveInstanceState(outState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val toolbar = view.findViewById<Toolbar>(R.id.detail_toolbar)
        // The navigation icon defers to the activity's normal back handling instead of popping
        // anything itself.
        toolbar.setNavigationOnClickListener {
            requireActivity().onBackPressed()
        }
        // Returns true for the handled menu ids so the click is consumed, and false for any other
        // id.
        toolbar.setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.menuDictSource -> {
                    // If the tracked sheet is still showing, the tap is consumed and no second
                    // sheet opens. Otherwise the stale sheet gets dismiss() and is replaced. This same
                    // check is repeated for every sheet-opening action.
                    if (currentBottomSheet?.get()?.let { bottomSheet ->
                            if (bottomSheet.isShowing()) {
                                return@let true
                            } else {
                                bottomSheet.dismiss()
                                return@let false
                            }
                        } == true
                    ) return@setOnMenuItemClickListener true

                    // With no stored value the sheet starts with just "ja"; the chosen set goes
                    // back only through setDictSources in onDone.
                    val bottomSheet = DictSourceSelectionBottomSheet(
                        toolbar.context,
                        viewModel.dictSources.value ?: setOf("ja"),
                        onDone = { viewModel.setDictSources(it) }
                    )
                    bottomSheet.showPopupWindow()
                    // Stored after showing, so the next tap's isShowing() check finds this sheet
                    // open and ignores the tap.
                    currentBottomSheet = WeakReference(bottomSheet)
                    true
                }
                R.id.menuFavorite -> {
                    // Until an article has loaded the tap is consumed with no effect, since there
                    // is nothing to add or remove.
                    if (viewModel.news.value == null) return@setOnMenuItemClickListener true
                    // A null repository, a null state or any other state falls to the else branch,
                    // which consumes the tap doing nothing; signed-out users are sent to login
                    // instead.
                    when (AuthRepository.getInstance()?.authState?.value) {
                        State.notSignin -> {
                            startActivity(Intent(toolbar.context, LoginActivity::class.java))
                        }
                        State.signin -> {
                            // A null favorite value counts as not favorite, so the first tap in
                            // that case calls addFavorite.
                            val isFavorite = viewModel.favoriteData.value == true
                            if (isFavorite) viewModel.removeFavorite()
                            else viewModel.addFavorite()
                        }
                        else -> return@setOnMenuItemClickListener true
                    }
                    true
                }
                R.id.menuTextSize -> {
                    if (currentBottomSheet?.get()?.let { bottomSheet ->
                            if (bottomSheet.isShowing()) {
                                return@let true
                            } else {
                                bottomSheet.dismiss()
                                return@let false
                            }
                        } == true
                    ) return@setOnMenuItemClickListener true

                    // With no stored value the sheet opens at size 0.
                    val bottomSheet = FontSizeBottomSheet(
                        toolbar.context,
                        viewModel.fontSize.value ?: 0,
                        onDone = { viewModel.setFontSize(it) }
                    )
                    bottomSheet.showPopupWindow()
                    currentBottomSheet = WeakReference(bottomSheet)
                    true
                }

                R.id.menuTranslationLanguage -> {
                    if (currentBottomSheet?.get()?.let { bottomSheet ->
                            if (bottomSheet.isShowing()) {
                                return@let true
                            } else {
                                bottomSheet.dismiss()
                                return@let false
                            }
                        } == true
                    ) return@setOnMenuItemClickListener true
                    // With no stored value the sheet opens with "default" selected.
                    val bottomSheet = TranslationLanguageSelectionBottomSheet(
                        toolbar.context,
                        viewModel.translationLanguage.value ?: "default",
                        onDone = { viewModel.setTranslationLanguage(it) }
                    )
                    bottomSheet.showPopupWindow()
                    currentBottomSheet = WeakReference(bottomSheet)
                    true
                }
                else -> false
            }
        }
        // The item is looked up once; the observer below swaps its icon and title whenever the
        // favorite state changes.
        val menuItem = toolbar.menu.findItem(R.id.menuFavorite)
        viewModel.favoriteData.observe(viewLifecycleOwner,
            object : Observer<Boolean> {
                override fun onChanged(t: Boolean) {
                    menuItem.setIcon(if (t) R.drawable.ic_favorite else R.drawable.ic_favorite_border)
                    menuItem.setTitle(getString(if (t) R.string.menu_favorite_remove else R.string.menu_favorite_add))
                }
            })

        val imageView = view.findViewById<ImageView>(R.id.image_view)
        val playImage = view.findViewById<ImageView>(R.id.play_image)

        val articleList = view.findViewById<RecyclerView>(R.id.article_text_list)
        val newsDetailAdapter = NewsDetailAdapter()
        articleList.adapter = newsDetailAdapter

        viewModel.news.observe(viewLifecycleOwner, object : Observer<News> {
            override fun onChanged(news: News) {
                // Each new article reloads the player with its voice URL, replacing whatever audio
                // was prepared before.
                ScreenHelpers.prepareMedia(player, Uri.parse(news.voiceUrl))

                // A null or empty movie URL both mean no video: the play overlay is hidden and the
                // click listener is cleared, so an earlier article's link cannot stay attached to
                // the image.
                val isMovie = !news.movieUrl.isNullOrEmpty()
                if (!isMovie) {
                    playImage.setVisibility(View.GONE)
                    imageView.setOnClickListener(null)
                } else {
                    playImage.setVisibility(View.VISIBLE)
                    imageView.setOnClickListener {
                        // A plain ACTION_VIEW on the movie URL lets the system pick the app that
                        // plays it.
                        Intent(Intent.ACTION_VIEW).apply {
                            data = Uri.parse(news.movieUrl)
                            startActivity(this)
                        }
                    }
                }

                val imageUrl = news.imageUrl
                // Without an image URL the view shows a gray background and Glide is not called.
                if (imageUrl.isNullOrEmpty()) {
                    imageView.setBackgroundColor(Color.GRAY)
                } else {
                    Glide.with(requireContext()).load(imageUrl).into(imageView)
                }

                // Title, furigana and date are bound at position 0, so only that row is refreshed.
                newsDetailAdapter.title = news.title
                newsDetailAdapter.titleFurigana = news.titleFurigana
                newsDetailAdapter.date = news.date
                newsDetailAdapter.notifyItemChanged(0)

                // The raw source key is mapped to the label of the NewsSource entry whose key
                // equals it; if no entry matches, the key itself is shown.
                newsDetailAdapter.source = NewsSource.values().find { it.key == news.source }?.label
                    ?: news.source
                newsDetailAdapter.sourceUrl = news.newsWebUrl
                // Refreshes only the item at itemCount - 1, so the source fields set above are
                // rebound without redrawing the paragraphs.
                newsDetailAdapter.notifyItemChanged(newsDetailAdapter.itemCount - 1)
            }
        })

        viewModel.paragraphs.observe(viewLifecycleOwner, object : Observer<List<NewsDetailParagraph>> {
            override fun onChanged(t: List<NewsDetailParagraph>) {
                // The whole paragraph list is replaced, so every row is redrawn.
                newsDetailAdapter.articles = t
                newsDetailAdapter.notifyDataSetChanged()
            }
        })

        viewModel.fontSize.observe(viewLifecycleOwner, object : Observer<Int> {
            override fun onChanged(t: Int) {
                // Font size affects every row, so a full refresh follows.
                newsDetailAdapter.fontSize = t
                newsDetailAdapter.notifyDataSetChanged()
            }
        })

        val playerControlView = view.findViewById<PlayerControlView>(R.id.player_control_view)
        // Attaching the player gives the control view its transport buttons; the extra buttons
        // below sit inside its layout.
        playerControlView.player = player

        val furiganaButton = playerControlView.findViewById<ImageButton>(R.id.furigana_button)
        furiganaButton.setOnClickListener {
            // Only a current false turns into true; true and null both give false. The new value
            // is written to furiganaShownData and saved under "IsFuriganaShow" with apply(), which
            // writes in the background.
            val isFuriganaShow = viewModel.furiganaShown.value == false
            viewModel.furiganaShownData.value = isFuriganaShow
            val editor = viewModel.sharedPref.edit()
            editor.putBoolean("IsFuriganaShow", isFuriganaShow)
            editor.apply()
        }
        viewModel.furiganaShown.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                // Icon and adapter flag follow the LiveData, so a change made anywhere else is
                // reflected here too.
                if (t) furiganaButton.setImageResource(R.drawable.ic_attention_fill)
                else furiganaButton.setImageResource(R.drawable.ic_attention_forbid_fill)
                newsDetailAdapter.isFuriganaShow = t
                newsDetailAdapter.notifyDataSetChanged()
            }
        })
        TooltipCompat.setTooltipText(
            furiganaButton,
            getString(R.string.content_desc_exo_furigana_button)
        )

        val translateButton = playerControlView.findViewById<ImageButton>(R.id.translate_button)
        translateButton.setOnClickListener {
            // Same toggle rule as furigana: false becomes true, true or null becomes false, saved
            // under "IsTranslationShow".
            val isTranslationShow = viewModel.translationShown.value == false
            viewModel.translationShownData.value = isTranslationShow
            val editor = viewModel.sharedPref.edit()
            editor.putBoolean("IsTranslationShow", isTranslationShow)
            editor.apply()
        }
        viewModel.translationShown.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                if (t) translateButton.setImageResource(R.drawable.ic_translation_on)
                else translateButton.setImageResource(R.drawable.ic_translation_off)
                newsDetailAdapter.isTranslateShow = t
                newsDetailAdapter.notifyDataSetChanged()
            }
        })
        TooltipCompat.setTooltipText(translateButton, getString(R.string.content_desc_exo_translation_button))

        val repeatButton = playerControlView.findViewById<ImageButton>(R.id.repeat_button)
        repeatButton.setOnClickListener {
            // Same toggle rule, saved under "IsRepeat"; the observer then applies it to the
            // player.
            val isRepeat = viewModel.repeat.value == false
            viewModel.repeatData.value = isRepeat
            val editor = viewModel.sharedPref.edit()
            editor.putBoolean("IsRepeat", isRepeat)
            editor.apply()
        }
        viewModel.repeat.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean) {
                // On repeat the player loops its playlist with REPEAT_MODE_ALL; otherwise it stops
                // at the end.
                if (t) {
                    repeatButton.setImageResource(R.drawable.ic_repeat)
                    player.repeatMode = Player.REPEAT_MODE_ALL
                } else {
                    repeatButton.setImageResource(R.drawable.ic_repeat_off)
                    player.repeatMode = Player.REPEAT_MODE_OFF
                }
            }
        })
        TooltipCompat.setTooltipText(repeatButton, getString(R.string.content_desc_exo_repeat_button))

        val speedButton = playerControlView.findViewById<ImageButton>(R.id.speed_button)
        speedButton.setOnClickListener {
            // Same open-sheet check as the menu items; the click listener returns nothing, so it
            // simply exits.
            if (currentBottomSheet?.get()?.let { bottomSheet ->
                    if (bottomSheet.isShowing()) {
                        return@let true
                    } else {
                        bottomSheet.dismiss()
                        return@let false
                    }
                } == true
            ) return@setOnClickListener
            val speedSelectionBottomSheet = SpeedSelectionBottomSheet(
                speedButton.context,
                viewModel.voiceSpeed.value ?: 1f,
                onDone = { viewModel.setVoiceSpeed(it) }
            )
            speedSelectionBottomSheet.showPopupWindow()
            currentBottomSheet = WeakReference(speedSelectionBottomSheet)
        }
        viewModel.voiceSpeed.observe(viewLifecycleOwner, object : Observer<Float> {
            override fun onChanged(t: Float) {
                // PlaybackParameters with one argument sets the speed and leaves pitch at 1, so
                // 0.75 plays the audio at three quarters of normal speed.
                player.setPlaybackParameters(PlaybackParameters(t))
            }
        })
        TooltipCompat.setTooltipText(speedButton, getString(R.string.content_desc_exo_speed_button))
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // No saved state means a fresh start, with no sheet to reopen.
        savedInstanceState ?: return
        // 0: speed, 1: translation language, 2: dictionary source, 3: font size
        val bottomSheetShowing = savedInstanceState.getInt("BottomSheetShowing", -1)
        // The sheet is rebuilt from the view model's current values with the same defaults the tap
        // handlers use.
        val bottomSheet = when (bottomSheetShowing) {
            0 -> SpeedSelectionBottomSheet(
                requireContext(),
                viewModel.voiceSpeed.value ?: 1f,
                onDone = { viewModel.setVoiceSpeed(it) }
            )
            1 -> TranslationLanguageSelectionBottomSheet(
                requireContext(),
                viewModel.translationLanguage.value ?: "default",
                onDone = { viewModel.setTranslationLanguage(it) }
            )
            2 -> DictSourceSelectionBottomSheet(
                requireContext(),
                viewModel.dictSources.value ?: setOf("ja"),
                onDone = { viewModel.setDictSources(it) }
            )
            3 -> FontSizeBottomSheet(
                requireContext(),
                viewModel.fontSize.value ?: 0,
                onDone = { viewModel.setFontSize(it) }
            )
            else -> null
        } ?: return
        // The reference is stored again so later taps and the next save see the reopened sheet.
        bottomSheet.showPopupWindow()
        currentBottomSheet = WeakReference(bottomSheet)
    }
}
