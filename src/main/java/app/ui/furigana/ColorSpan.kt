/*
 * Sets the paint color for both drawing and measuring, so the span's text takes that color
 * wherever it is laid out.
 */
package app.ui.furigana

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class ColorSpan(val color: Int) : MetricAffectingSpan() {
    override fun updateDrawState(paint: TextPaint?) {
        paint?.color = color
    }

    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.color = color
    }
}
