package com.milavan.hzsc.camera.util

import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.widget.TextView

// Builds a TextView's text piece by piece: set text (and its flag, colour, click span), then
// applyLast()/reset() or append() adds that piece; create() adds the last one and sets the text.
class SpanUtils(private val textView: TextView) {
    var text: CharSequence = ""
    var flag: Int = 0
    var foregroundColor: Int = NO_COLOR
    private var clickSpan: ClickableSpan? = null
    private val builder = SpannableStringBuilder()

    fun setClickSpan(span: ClickableSpan) {
        clickSpan = span
    }

    // Adds the pending piece with its styles, then starts a plain one.
    fun applyLast() {
        if (text.isNotEmpty()) {
            val start = builder.length
            builder.append(text)
            val end = builder.length
            val spanFlag = if (flag == 0) android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE else flag
            if (foregroundColor != NO_COLOR) builder.setSpan(ForegroundColorSpan(foregroundColor), start, end, spanFlag)
            clickSpan?.let { builder.setSpan(it, start, end, spanFlag) }
        }
        text = ""
        flag = 0
        foregroundColor = NO_COLOR
        clickSpan = null
    }

    fun reset() = applyLast()

    fun append(text: CharSequence): SpanUtils {
        applyLast()
        this.text = text
        return this
    }

    fun create(): CharSequence {
        applyLast()
        textView.text = builder
        if (builder.getSpans(0, builder.length, ClickableSpan::class.java).isNotEmpty()) {
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
        return builder
    }

    companion object {
        private const val NO_COLOR = 0x00FFFFFE
    }
}
