/*
 * Binds each WatermarkAlbumBean to a grid cell. Glide loads item.path centre-cropped into the
 * image view, and the placeholder shows until the load finishes. The check icon reflects
 * item.isChoose.
 */
package app.main.feature.tools.home.page.adapter.image

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.milavan.hzsc.camera.R
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavan.hzsc.camera.feature.imagetools.mark.model.WatermarkAlbumBean

class WatermarkAlbumAdapter(ctx: Context) :
    BaseQuickAdapter<WatermarkAlbumBean, BaseViewHolder>(R.layout.featureb_common_fragment_grid) {
    private val mContext = ctx
    override fun convert(holder: BaseViewHolder, item: WatermarkAlbumBean) {

        val image = holder.getView<ImageView>(R.id.img)
        val checkView = holder.getView<ImageView>(R.id.iv_select)

        // Glide ties the request to mContext's lifecycle. into(image) replaces any earlier load
        // still pending on a recycled view, so an old picture cannot land in a reused cell.
        Glide.with(mContext)
            .load(item.path)
            .apply(RequestOptions().centerCrop().placeholder(R.drawable.ic_image_inside))
            .into(image)

        // Both states are set on every bind so a recycled holder never shows the previous item's
        // selection.
        checkView.setImageResource(
            if (item.isChoose) R.drawable.clip_selected
            else R.drawable.clip_selector_bg
        )

    }

}
