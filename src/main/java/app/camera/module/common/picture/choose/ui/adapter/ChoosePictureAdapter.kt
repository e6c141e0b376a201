/*
 * Binds a picture-choosing grid with two row kinds, chosen by each item's type: type 1 rows load
 * the picture by URL and show a checked or unchecked mark, and type 2 rows are header placeholders
 * collapsed to zero height. Taps on the picture view are registered as child clicks, so they reach
 * the adapter's child-click listener rather than its row-click listener.
 */
package app.camera.module.common.picture.choose.ui.adapter

import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.imagetools.stitch.model.ChoosePicBean

class ChoosePictureAdapter(
    data: MutableList<ChoosePicBean>,
    selectorMax: Int
) : BaseMultiItemQuickAdapter<ChoosePicBean, BaseViewHolder>(data) {

    init {
        //1：选择的相册，2：头占位
        addItemType(1, R.layout.item_choose_pic)
        addItemType(2, R.layout.item_empty_place)
        addChildClickViewIds(R.id.iv_pic)
    }

    override fun convert(holder: BaseViewHolder, item: ChoosePicBean) {
        // Any other view type binds nothing.
        when (holder.itemViewType) {
            1 -> {
                val ivPic = holder.getView<ImageView>(R.id.iv_pic)
                val ivChoose = holder.getView<ImageView>(R.id.iv_choose)
                //加载占位图默认
                val requestOptions = RequestOptions().centerCrop()
                    .placeholder(R.mipmap.glide_error_img)
                    .error(R.mipmap.glide_error_img)

                //加载并显示
                Glide.with(context)
                    .load(item.url)
                    .apply(requestOptions)
                    .into(ivPic)

                //选中状态
                if (item.isChecked) {
                    // The mark is reloaded on every bind, so a recycled view never keeps the
                    // previous row's state.
                    Glide.with(context)
                        .load(context.resources.getDrawable(R.mipmap.icon_choose))
                        .into(ivChoose)
                } else {
                    Glide.with(context)
                        .load(context.resources.getDrawable(R.mipmap.icon_no_choose))
                        .into(ivChoose)
                }
            }
            2 -> {
                val frameLayout = holder.getView<FrameLayout>(R.id.place_empty)
                val layoutParams = frameLayout.layoutParams
                // A height of 0 hides the placeholder but keeps it in the data, so it still counts
                // toward the positions of later rows.
                layoutParams.height = 0
                frameLayout.layoutParams = layoutParams
            }
        }
    }
}
