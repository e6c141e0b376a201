/*
 * Reports a click on one row to the adapter's listener, doing nothing when no listener is set.
 */
package app.camera.module.common.picture.choose.ui.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.camera.core.common.util.ClickActions
import photo.app.module.editor.ui.page.image.adapter.CheckedPictureAdapter

/**
 *功能描述：点击事件订阅
 **/
class ChartItemClick(private val fragment: CheckedPictureAdapter, private val holder: BaseViewHolder) : ClickActions.OnEvent {

    override fun onEventClick() {
        // The position is read at click time, so it follows moves, but it may be -1 for a removed
        // row.
        fragment.listener?.onItemSelected(holder.adapterPosition)
    }
}
