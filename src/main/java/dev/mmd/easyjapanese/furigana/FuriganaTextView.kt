/*
 * Renders text with small readings (furigana) drawn over character ranges, and colours words by
 * type and makes them tappable. setFuriganaText turns a packed furigana string into FuriganaSpans
 * that are each given the view's furiganaStyle. It then adds a colour span and a WordClickSpan for
 * each recognised morpheme, picks a movement method and sets the result as text. furiganaStyle is
 * filled from XML attributes at construction and later changed in place by the companion setters,
 * which invalidate the view. Touch handling goes through one reused FocusOnTouchMovementMethod
 * that focuses the view before link processing.
 */
package dev.mmd.easyjapanese.furigana

import android.content.Context
import android.content.res.Resources
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.SpannedString
import android.text.method.ArrowKeyMovementMethod
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.ui.furigana.ColorSpan
import app.ui.furigana.FuriganaSpan
import app.ui.furigana.FuriganaSpan.FuriganaStyle
import app.ui.furigana.WordClickSpan
import dev.mmd.easyjapanese.R
import dev.mmd.easyjapanese.model.newsdetail.Morpheme
import dev.mmd.easyjapanese.model.newsdetail.MorphemeType

/**
 * Passes the platform textViewStyle as the default style, so the view is styled like a plain
 * TextView apart from its spans.
 */
class FuriganaTextView(
    context: Context,
    attrs: AttributeSet?
) : AppCompatTextView(context, attrs, android.R.attr.textViewStyle) {
    /**
     * Handed to every FuriganaSpan built in setFuriganaText; setTextSize and setFuriganaVisible
     * change its fields in place rather than replacing it.
     */
    var furiganaStyle: FuriganaStyle = FuriganaStyle()

    init {
        // Any attribute left unset reads as 0.
        val a = context.obtainStyledAttributes(attrs, R.styleable.FuriganaTextView)
        furiganaStyle.textSize = a.getDimensionPixelSize(R.styleable.FuriganaTextView_furiganaTextSize, 0)
        furiganaStyle.offset = a.getDimensionPixelSize(R.styleable.FuriganaTextView_furiganaOffset, 0)
        furiganaStyle.color = a.getColor(R.styleable.FuriganaTextView_furiganaColor, 0)
        // Furigana starts enabled regardless of XML; setFuriganaVisible is the way to turn it off.
        furiganaStyle.enabled = true
        // Must come after the last read, since the TypedArray is returned to the system here.
        a.recycle()
    }

    /**
     * Builds a new spannable from text on each call, so spans from earlier calls are dropped.
     * Furigana spans go on first, then morpheme spans, and the frozen result becomes the view's
     * text.
     */
    fun setFuriganaText(text: String, furigana: String, morphemes: List<Morpheme>?) {
        val spannable: Spannable = SpannableString.valueOf(text)

        // Furigana entries are "start,length,reading", separated by '|'
        for (f in furigana.split("|")) {
            val arr = f.split(",")
            // Entries without exactly three fields are skipped silently; a reading that itself
            // contains a comma splits into four fields and is dropped too.
            if (arr.size != 3) continue
            // A non-numeric start or length, or a range outside the text, throws here; the catch
            // logs it and moves on, so one bad entry does not lose the others.
            try {
                val start = arr[0].toInt()
                // The second field is a length, not an end: the entry 3,2,x covers the range 3 to
                // 5, end exclusive.
                val end = start + arr[1].toInt()
                val reading = arr[2]
                spannable.setSpan(
                    FuriganaSpan(
                        reading,
                        furiganaStyle
                    ),
                    start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // With no morphemes nothing needs link handling, so none is set; selectable text still
        // gets arrow-key movement so selection keeps working.
        if (morphemes == null || morphemes.isEmpty()) {
            movementMethod = if (isTextSelectable) ArrowKeyMovementMethod.getInstance() else null
        } else {
            var key: String
            var start: Int
            var end: Int
            for (morpheme in morphemes) {
                key = morpheme.key
                // Morphemes with an empty key get neither a colour nor a click span.
                if (key.isEmpty()) continue
                try {
                    start = morpheme.position
                    end = morpheme.position + morpheme.length
                    // Each listed type gets a colour span plus a WordClickSpan over the same
                    // range, and only the colour differs between branches. Any other type falls to
                    // else and stays plain and untappable.
                    when (morpheme.type) {
                        MorphemeType.VERB -> {
                            spannable.setSpan(
                                ColorSpan(
                                    context.resources.getColor(R.color.orange)
                                ),
                                start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            spannable.setSpan(
                                WordClickSpan(
                                    morpheme.key,
                                    morpheme.reading
                                ),
                                morpheme.position, morpheme.position + morpheme.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }

                        MorphemeType.ADJECTIVE -> {
                            spannable.setSpan(
                                ColorSpan(
                                    context.resources.getColor(R.color.green)
                                ),
                                start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            spannable.setSpan(
                                WordClickSpan(
                                    morpheme.key,
                                    morpheme.reading
                                ),
                                morpheme.position, morpheme.position + morpheme.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }

                        MorphemeType.NOUN -> {
                            spannable.setSpan(
                                ColorSpan(
                                    context.resources.getColor(R.color.blue)
                                ),
                                start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            spannable.setSpan(
                                WordClickSpan(
                                    morpheme.key,
                                    morpheme.reading
                                ),
                                morpheme.position, morpheme.position + morpheme.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }

                        MorphemeType.ADVERB -> {
                            spannable.setSpan(
                                ColorSpan(
                                    context.resources.getColor(R.color.purple)
                                ),
                                start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            spannable.setSpan(
                                WordClickSpan(
                                    morpheme.key,
                                    morpheme.reading
                                ),
                                morpheme.position, morpheme.position + morpheme.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }

                        MorphemeType.INTERJECTION -> {
                            spannable.setSpan(
                                ColorSpan(
                                    context.resources.getColor(R.color.red)
                                ),
                                start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                            spannable.setSpan(
                                WordClickSpan(
                                    morpheme.key,
                                    morpheme.reading
                                ),
                                morpheme.position, morpheme.position + morpheme.length,
                                Spanned.SPAN_INCLUSIVE_EXCLUSIVE
                            )
                        }

                        else -> {}
                    }
                } catch (e: Exception) {
                    // A morpheme whose range does not fit the text is logged and skipped, and the
                    // loop carries on with the next one.
                    e.printStackTrace()
                }
            }

            // Created lazily on the first call that has morphemes, then reused by every
            // FuriganaTextView.
            if (FocusOnTouchMovementMethod.instance == null) {
                FocusOnTouchMovementMethod.instance = FocusOnTouchMovementMethod()
            }

            // Being a LinkMovementMethod, it passes taps on to the clickable spans in the text.
            movementMethod = FocusOnTouchMovementMethod.instance
        }
        // The mutable spannable is copied into an immutable SpannedString before it is set.
        setText(SpannedString.valueOf(spannable))
    }

    /**
     * On each touch it focuses an unfocused view first and then runs the normal link handling.
     */
    class FocusOnTouchMovementMethod : LinkMovementMethod() {
        override fun onTouchEvent(widget: TextView?, buffer: Spannable?, event: MotionEvent?): Boolean {
            if (widget != null && !widget.isFocused()) {
                widget.requestFocus()
            }
            return super.onTouchEvent(widget, buffer, event)
        }

        companion object {
            /**
             * Global and publicly settable; it stays null until setFuriganaText is first called
             * with morphemes.
             */
            var instance: FocusOnTouchMovementMethod? = null
        }
    }

    companion object {
        /**
         * Size is in sp and truncated to pixels: 12 sp at a scale of 2.0 gives 24 px. Pass
         * redraw = false to change the style without redrawing. Nothing happens if the pixel
         * size is unchanged.
         */
        fun setTextSize(v: FuriganaTextView, size: Float, redraw: Boolean = true) {
            val textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP,
                size,
                v.context?.resources?.displayMetrics ?: Resources.getSystem().displayMetrics
            ).toInt()
            if (v.furiganaStyle.textSize != textSize) {
                v.furiganaStyle.textSize = textSize
                if (redraw) v.invalidate()
            }
        }

        fun setFuriganaVisible(v: FuriganaTextView, visible: Boolean, redraw: Boolean = true) {
            // The view is redrawn only when visibility actually changes and redraw is true.
            if (v.furiganaStyle.enabled != visible) {
                v.furiganaStyle.enabled = visible
                if (redraw) v.invalidate()
            }
        }

        /**
         * Forwards its arguments unchanged to setFuriganaText and adds no defaults of its own.
         */
        fun setFuriganaTextWithDefaults(
            v: FuriganaTextView, s: String, furi: String,
            morphemes: List<Morpheme>?
        ) {
            v.setFuriganaText(s, furi, morphemes)
        }
    }
}
