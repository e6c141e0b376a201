package app.camera.module.common.picture.choose.ui.adapter

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import app.camera.module.common.ui.ClickActions

/**
 *功能描述：点击事件订阅
 **/
class ClickEventSubscriber(private val fragment: BaseFragment, private val holder: BaseViewHolder) : ClickActions.OnEventClickListener {

    override fun onEventClick() {
        // The position is read at click time. It can be -1 if the row is no longer bound. Nothing
        // happens without a listener.
        fragment.itemClickListener?.onItemClick(holder.adapterPosition)
    }
}
