/*
 * Gives every grid item a span of one cell, whatever its view type or position, so rows fill to
 * the span count.
 */
package ConfirmDialog.ConfirmDialog.core.core.feature.camera.callbacks

import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.listener.GridSpanSizeLookup

/**
 * @Description 网格布局
 */
class GridSpanLookup : GridSpanSizeLookup {
    override fun getSpanSize(gridLayoutManager: GridLayoutManager, viewType: Int, position: Int): Int {
        return 1
    }
}
