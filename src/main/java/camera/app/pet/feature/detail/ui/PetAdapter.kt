/*
 * Fills each list row from a PetData item: the name goes into tvName, and the picture is loaded
 * into ivHead with a corner transformation at a 110 dp size.
 */
package camera.app.pet.feature.detail.ui

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.bean.PetData
import com.milavan.hzsc.camera.feature.pet.RemoteImageView
import com.milavan.hzsc.camera.feature.pet.RemoteRoundCornerImageView
import common.util.AppInfo
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class PetAdapter : BaseQuickAdapter<PetData, BaseViewHolder>(R.layout.item_multi_pets_image) {

    override fun convert(holder: BaseViewHolder, item: PetData) {
        holder
            .setText(R.id.tvName, item.name)

        val ivHead: RemoteImageView = holder.getView<RemoteRoundCornerImageView>(R.id.ivHead)
        // Radius and margin are both 0, so this transformation gives no visible rounding.
        ivHead.setTransformation(RoundedCornersTransformation(0, 0, RoundedCornersTransformation.CornerType.ALL))
        // dp2px scales 110 dp by screen density, and the result is cut to an Int pixel size.
        ivHead.setImageWithMultiTransform(item.pic, AppInfo.dp2px(110F).toInt());
    }
}
