/*
 * Shows a list of picture paths as images, each center-cropped, with the error image used both
 * while loading and on failure.
 */
package app.camera.module.common.picture.choose.ui.adapter

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavan.hzsc.camera.R

class PuzzleAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_tupian) {

    override fun convert(holder: BaseViewHolder, item: String) {

        val requestOptions = RequestOptions().centerCrop()
            .placeholder(R.mipmap.glide_error_img)
            .error(R.mipmap.glide_error_img)

        // Glide clears any earlier request on this view, so a recycled row never shows a stale
        // picture.
        Glide.with(context)
            .load(item)
            .apply(requestOptions)
            .into(holder.getView<ImageView>(R.id.iv))
    }
}
