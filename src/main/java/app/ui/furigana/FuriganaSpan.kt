/*
 * Draws the furigana string above the base text, using the style's size and color. getSize
 * measures both strings and stores their width difference and a per-gap spacing in extraWidth and
 * charSpacing. draw then reuses those fields, so getSize must run before draw. Whichever string is
 * narrower is drawn char by char with even gaps to match the wider one. The furigana is drawn only
 * on the piece that holds the span start.
 */
package app.ui.furigana

import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ReplacementSpan
import android.util.TypedValue
import androidx.annotation.ColorInt

class FuriganaSpan(val furigana: String, val config: FuriganaStyle) : ReplacementSpan() {

    /**
     * Style for the furigana. The size defaults to 10sp converted with system metrics, and the
     * color defaults to black. Offset lifts the furigana further in pixels, and enabled=false
     * hides it.
     */
    class FuriganaStyle {

        var textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10f, Resources.getSystem().displayMetrics).toInt()

        @ColorInt
        var color = Color.BLACK
        var enabled = true
        var offset = 0
    }

    /**
     * Written by getSize and read by draw. It is positive when the furigana is wider than the base
     * text.
     */
    var extraWidth = 0f
    var charSpacing = 0f

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fontMetricsInt: Paint.FontMetricsInt?): Int {
        // Reports the paint's own metrics, so the span adds no line height for the furigana.
        fontMetricsInt?.let { fmi ->
            paint.fontMetricsInt.also { fmi.ascent = it.ascent; fmi.top = it.top; fmi.descent = it.descent; fmi.bottom = it.bottom; fmi.leading = it.leading }
        }
        extraWidth = 0f
        charSpacing = 0f

        val spanStart: Int
        val spanEnd: Int
        // A span broken across lines gets start/end for one piece only, so the full span range is
        // used to compare widths.
        if (text is Spanned) {
            spanStart = text.getSpanStart(this)
            spanEnd = text.getSpanEnd(this)
        } else {
            spanStart = start
            spanEnd = end
        }

        val baseStr = text.subSequence(spanStart, spanEnd).toString()
        val textWidth = paint.measureText(baseStr)
        val textPaint = TextPaint(paint).apply { textSize = this@FuriganaSpan.config.textSize.toFloat(); color = this@FuriganaSpan.config.color }
        val furiganaWidth = textPaint.measureText(furigana)

        extraWidth = furiganaWidth - textWidth

        // if furigana width is larger than base text width
        return if (extraWidth > 0.0) {
            // to apply the extra width of furigana to whole one span
            charSpacing = extraWidth / (baseStr.length + 1)

            // calculate whole width depend on how many characters under the word in the original text
            var spanWidth = paint.measureText(if (spanStart != start || spanEnd != end)
                text.subSequence(start, end).toString()
            else
                baseStr)

            // Each char in this piece adds one gap, so 2 chars at 6.67 add 13.33.
            spanWidth += charSpacing * (end - start)

            // if end of span is the end of char, we add one more char space size
            // for align whole chars with spacing
            (if (spanEnd == end) spanWidth + charSpacing else spanWidth).toInt()
        } else {
            if (extraWidth < 0.0)
                // When the base is wider, the furigana is spread instead. For example, base 40px
                // and a 2-char furigana of 30px give 10/3 ≈ 3.33.
                charSpacing = -extraWidth / (furigana.length + 1)
            if (spanStart == start && spanEnd == end)
                textWidth.toInt()
            else
                paint.measureText(text.subSequence(start, end).toString()).toInt()
        }
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        var charX = x
        val baseStr = text.subSequence(start, end).toString()
        // Starts one gap in, then advances by each char's width plus charSpacing, matching the
        // width getSize returned.
        if (extraWidth > 0.0) {
            charX += charSpacing
            for (c in baseStr) {
                val str = c.toString()
                canvas.drawText(str, charX, y.toFloat(), paint)
                charX += paint.measureText(str) + charSpacing
            }
        } else {
            canvas.drawText(baseStr, 0, baseStr.length, x, y.toFloat(), paint)
        }

        // draws furigana above texts
        if (config.enabled && (text !is Spanned || text.getSpanStart(this) == start)) {
            // The furigana uses a copy of the base paint, so the base paint's size and color are
            // left untouched.
            val furiganaPaint = TextPaint(paint).apply { textSize = this@FuriganaSpan.config.textSize.toFloat(); color = this@FuriganaSpan.config.color }
            // The furigana baseline sits one base text size above y, raised further by offset.
            val furiganaY = y - paint.textSize - config.offset
            // A narrower furigana is spread from x by charSpacing; otherwise it starts at x.
            if (extraWidth < 0) {
                charX = x
                charX += charSpacing
                for (c in furigana) {
                    val str = c.toString()
                    canvas.drawText(str, charX, furiganaY, furiganaPaint)
                    charX += furiganaPaint.measureText(str) + charSpacing
                }
            } else {
                canvas.drawText(furigana, 0, furigana.length, x, furiganaY, furiganaPaint)
            }
        }
    }
}
