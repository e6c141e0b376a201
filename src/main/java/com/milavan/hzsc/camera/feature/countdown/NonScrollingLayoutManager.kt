/*
 * A vertical linear layout that refuses vertical scrolling, so the RecyclerView lays out its rows
 * without scrolling them itself.
 */
package com.milavan.hzsc.camera.feature.countdown

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

class NonScrollingLayoutManager(context: Context?) : LinearLayoutManager(context) {

    override fun canScrollVertically(): Boolean {
        return false
    }
}
