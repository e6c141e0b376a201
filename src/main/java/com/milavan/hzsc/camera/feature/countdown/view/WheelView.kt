package com.milavan.hzsc.camera.feature.countdown.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/**
 * A picker wheel: the items in a vertical scroll, three rows visible, the middle row selected.
 * Scrolling snaps to a row; tapping a row scrolls it to the middle. The listener hears each new
 * selection.
 */
class WheelView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {

    interface OnWheelViewListener {
        fun onSelected(selectedIndex: Int, item: String)
    }

    private val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val itemHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, resources.displayMetrics).toInt()
    private var listener: OnWheelViewListener? = null

    var items: MutableList<String> = mutableListOf()
        set(value) {
            field = value
            column.removeAllViews()
            // one empty row above and below, so the first and last items can reach the middle
            column.addView(row("", -1))
            value.forEachIndexed { i, item -> column.addView(row(item, i)) }
            column.addView(row("", -1))
            selection = selection.coerceIn(0, (value.size - 1).coerceAtLeast(0))
        }

    var selection: Int = 0
        set(value) {
            field = value
            highlight()
            post { scrollTo(0, value * itemHeight) }
        }

    init {
        isVerticalScrollBarEnabled = false
        addView(column)
    }

    fun setOnWheelViewListener(listener: OnWheelViewListener) {
        this.listener = listener
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * 3, MeasureSpec.EXACTLY))
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val handled = super.onTouchEvent(ev)
        if (ev.action == MotionEvent.ACTION_UP || ev.action == MotionEvent.ACTION_CANCEL) {
            postDelayed({ select(Math.round(scrollY.toFloat() / itemHeight)) }, 200)
        }
        return handled
    }

    private fun row(text: String, index: Int) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f)
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight)
        if (index >= 0) setOnClickListener { select(index) }
    }

    private fun select(index: Int) {
        if (items.isEmpty()) return
        val i = index.coerceIn(0, items.size - 1)
        val changed = i != selection
        selection = i
        smoothScrollTo(0, i * itemHeight)
        if (changed) listener?.onSelected(i, items[i])
    }

    private fun highlight() {
        for (i in 0 until column.childCount) {
            (column.getChildAt(i) as TextView).setTextColor(if (i - 1 == selection) Color.BLACK else Color.LTGRAY)
        }
    }
}
