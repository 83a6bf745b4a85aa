/*
 * Fluent builder for styled text. append records where the new piece starts, setColor and
 * setClickableSpan cover from there to the current end, and build sets the result on the TextView.
 * Call append first, then the styles for that piece, and build last.
 */
package com.base.common.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

/**
 * Builds styled text piece by piece: setColor and setClickableSpan apply to the piece appended
 * last, and build puts the text into the TextView.
 */
class SpanTextBuilder private constructor(private val textView: TextView) {
    private val text = SpannableStringBuilder()
    /**
     * Start of the last appended piece; before any append it is 0, so a style set then covers
     * nothing.
     */
    private var start = 0

    fun append(piece: CharSequence): SpanTextBuilder {
        start = text.length
        text.append(piece)
        return this
    }

    fun setColor(color: Int): SpanTextBuilder {
        // EXCLUSIVE_EXCLUSIVE keeps later text out of the span: after append("ab") and
        // append("cd"), setColor covers indices 2 to 4.
        text.setSpan(ForegroundColorSpan(color), start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }

    fun setClickableSpan(span: ClickableSpan): SpanTextBuilder {
        text.setSpan(span, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Links only take taps when the TextView moves through them.
        textView.movementMethod = LinkMovementMethod.getInstance()
        return this
    }

    fun build() {
        textView.text = text
    }

    companion object {
        fun of(textView: TextView) = SpanTextBuilder(textView)
    }
}
