/*
 * Shows a dictionary lookup popup that scales in and out around its center and holds one ViewPager
 * page per looked-up word, with tab titles taken from the adapter. The popup inflates its layout
 * and binds its views in onViewCreated. The inner WordPagerAdapter turns each WordData into a page
 * of explanations, pronunciation and a report link. User actions on those pages go back to the
 * caller only through the three constructor callbacks; the popup never handles pronunciation or
 * reports itself.
 */
package dev.mmd.easyjapanese.ui.newsdetail

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation
import android.widget.TextView

import androidx.appcompat.widget.TooltipCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout

import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.model.dictionary.WordData

import razerdp.basepopup.BaseLazyPopupWindow

class DictPopup(
    context: Context,
    private val onPronunciationClick: (String) -> Unit,
    private val onEmptyReportClick: (String) -> Unit,
    private val onExplanationReportClick: (Long) -> Unit
) : BaseLazyPopupWindow(context) {
    /**
     * These lateinit views are assigned only in onViewCreated; reading them before the content
     * view exists throws UninitializedPropertyAccessException.
     */
    lateinit var mainView: View
    lateinit var progressView: View
    lateinit var errorNetworkView: View
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager
    lateinit var copyButton: View

    override fun onCreateContentView(): View = createPopupById(R.layout.popup_dict)

    override fun onCreateDismissAnimation(): Animation {
        // Shrinks from full size to 70% on both axes, pivoting on the popup's own center (0.5,
        // 0.5).
        val scale = ScaleAnimation(
            1f, 0.7f, 1f, 0.7f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        val alpha = AlphaAnimation(1f, 0.0f)

        // Passing true shares the set's interpolator, so the accelerating curve and the 200 ms
        // duration apply to both the shrink and the fade to fully transparent.
        return AnimationSet(true).apply {
            addAnimation(scale)
            addAnimation(alpha)
            duration = 200
            interpolator = AccelerateInterpolator(1f)
        }
    }

    override fun onCreateShowAnimation(): Animation {
        // The reverse of the dismiss scale: grows from 70% to full size around the center, with no
        // fade, over 300 ms.
        return ScaleAnimation(
            0.7f, 1f, 0.7f, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 300
            // A tension of 1 lets the popup briefly grow past full size before settling, which the
            // dismiss animation does not do.
            interpolator = OvershootInterpolator(1f)
        }
    }

    override fun onViewCreated(view: View) {
        // ポップアップヘルパーのフラグを設定する
        setOutSideDismiss(true)
        setClipChildren(false)

        mainView = view.findViewById(R.id.main)
        progressView = view.findViewById(R.id.progressBar)
        errorNetworkView = view.findViewById(R.id.errorNetwork)

        tabLayout = view.findViewById(R.id.tabs)
        viewPager = view.findViewById(R.id.view_pager)

        copyButton = view.findViewById(R.id.copyBtn)

        view.findViewById<View>(R.id.closeBtn).setOnClickListener {
            dismiss()
        }
    }

    /**
     * When words is empty, the adapter shows a single placeholder page titled emptyTitle instead
     * of word pages.
     */
    inner class WordPagerAdapter(private val emptyTitle: String, val words: List<WordData>) :
        PagerAdapter() {

        /**
         * Joins all writings with "・", e.g. ["食べる", "喰べる"] gives "食べる・喰べる"; with no writings the
         * bare pronunciation becomes the title.
         */
        fun titleText(data: WordData): String {
            val writings = data.writings()
            if (writings.isEmpty()) {
                return data.pronunciation
            } else {
                return writings.joinToString("・")
            }
        }

        fun explanationText(data: WordData): String {
            // Turns each literal backslash-n pair in an explanation into a real line break, then
            // separates explanations with a blank line.
            return data.explanations
                .joinToString("\n\n") { it.text.replace("\\n", "\n") }
        }

        /**
         * The main pronunciation comes first, if it is non-empty, followed by the others, each in
         * brackets: "たべる" plus ["くう"] gives "〔たべる〕〔くう〕"; with nothing at all it returns "".
         */
        fun pronunciationText(data: WordData): String {
            val list = ArrayList<String>()
            if (data.pronunciation.isNotEmpty()) {
                list.add(data.pronunciation)
            }
            list.addAll(data.otherPronunciations())
            return if (list.isNotEmpty()) {
                "〔" + list.joinToString("〕〔") + "〕"
            } else {
                ""
            }
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            // The cast works because instantiateItem returns the inflated page view itself as the
            // page key.
            container.removeView(obj as View)
        }

        /**
         * An empty list still reports one page, so the placeholder at position 0 can be shown.
         */
        override fun getCount(): Int = if (words.isEmpty()) 1 else words.size

        override fun getPageTitle(position: Int): CharSequence = if (words.isEmpty()) {
            emptyTitle
        } else {
            titleText(words[position])
        }

        @SuppressLint("SetTextI18n")
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The empty and word branches inflate different layouts, but both add the view to the
            // container themselves and return that same view.
            return if (words.isEmpty()) {
                val view = LayoutInflater.from(container.context)
                    .inflate(R.layout.popup_dict_empty, container, false)

                view.findViewById<TextView>(R.id.reportBtn).apply {
                    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                    // The empty-result report sends emptyTitle, the same string shown as the page
                    // title, not any word data.
                    setOnClickListener { onEmptyReportClick(emptyTitle) }
                }

                container.addView(view)
                view
            } else {
                val view = LayoutInflater.from(container.context)
                    .inflate(R.layout.popup_dict_contents, container, false)

                val data = words[position]

                view.findViewById<TextView>(R.id.explanation).text = explanationText(data)

                view.findViewById<TextView>(R.id.pronunciation).apply {
                    val text = pronunciationText(data)
                    if (text.isNotEmpty()) {
                        setText(text)
                        // The bracketed text goes to the callback with every "＊" removed, so the
                        // brackets stay in the string passed on.
                        setOnClickListener { onPronunciationClick(text.replace("＊", "")) }
                    } else {
                        // INVISIBLE rather than GONE keeps the pronunciation row's space in the
                        // layout when there is nothing to show.
                        visibility = View.INVISIBLE
                    }
                }

                view.findViewById<TextView>(R.id.reportBtn).apply {
                    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
                    TooltipCompat.setTooltipText(this, this.context.getText(R.string.dict_report_button))
                    setOnClickListener {
                        // Reporting needs an explanation id, so a tap does nothing when the word
                        // has no explanations; otherwise only the first explanation's id is sent.
                        if (data.explanations.isEmpty())
                            return@setOnClickListener

                        onExplanationReportClick(data.explanations[0].id)
                    }
                }

                container.addView(view)
                view
            }
        }

        override fun isViewFromObject(view: View, obj: Any): Boolean {
            // Page keys are the views themselves, so a view matches its key only when the two are
            // equal.
            return view == obj
        }
    }
}
