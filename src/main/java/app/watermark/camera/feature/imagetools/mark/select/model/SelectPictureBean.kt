/*
 * One grid entry; itemType returns type, which picks its layout in the multi-type adapter.
 */
package app.watermark.camera.feature.imagetools.mark.select.model

import com.chad.library.adapter.base.entity.MultiItemEntity

data class SelectPictureBean(
    val path: String,
    val type: Int,
    var isSelected: Boolean
):MultiItemEntity {
    override val itemType: Int
        get() = type
}
