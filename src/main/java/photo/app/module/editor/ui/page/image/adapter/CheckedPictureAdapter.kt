/*
 * Shows each string item as a center-cropped image loaded by Glide, and reports the row position
 * to the listener when the name view is clicked, at most once per two seconds.
 */
package photo.app.module.editor.ui.page.image.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jakewharton.rxbinding.view.RxView
import com.milavan.hzsc.camera.R
import app.camera.core.common.util.ClickActions
import java.util.concurrent.TimeUnit

class CheckedPictureAdapter : BaseQuickAdapter<String, BaseViewHolder>(2131493028) {
    /**
     * Must be set before any name is clicked, because the click handler reads it with !! and
     * throws if it is null.
     */
    var listener: OnItemSelectListener? = null
    override fun convert(holder: BaseViewHolder, item: String) {
        val options = RequestOptions().centerCrop()
            .placeholder(R.mipmap.glide_error_img)
            .error(R.mipmap.glide_error_img)
        // The same mipmap shows while loading and on failure.
        Glide.with(context).load(item).apply(options).into(holder.getView<ImageView>(R.id.iv_animIcon))
        val nameView = holder.getView<View>(R.id.tv_animName)
        val onEvent = object : ClickActions.OnEvent { override fun onEventClick() {
            // The position is read when the click happens, not when the row is bound, so it
            // follows later moves.
            listener!!.onItemSelected(holder.absoluteAdapterPosition)
        } }
        // Only the first click within two seconds is passed on
        RxView.clicks(nameView).throttleFirst(2, TimeUnit.SECONDS).subscribe { ClickActions.onClick(onEvent, it) }
    }

    interface OnItemSelectListener {
        fun onItemSelected(position: Int)
    }
}
