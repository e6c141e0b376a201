package app.main.feature.core.util

import android.app.Activity
import android.widget.FrameLayout

object NavigationBarPadding {
    // Keeps a bottom sheet's content above the navigation bar: its height becomes extra bottom padding.
    fun bindLayout(activity: Activity, layout: FrameLayout) {
        val id = activity.resources.getIdentifier("navigation_bar_height", "dimen", "android")
        val height = if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
        layout.setPadding(layout.paddingLeft, layout.paddingTop, layout.paddingRight, layout.paddingBottom + height)
    }
}
