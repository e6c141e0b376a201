package com.milavan.hzsc.camera.feature.imagetools.stitch.model

import com.chad.library.adapter.base.entity.MultiItemEntity

/** One gallery picture in the stitch grid; type 1 is a picture, 2 the header placeholder. */
data class ChoosePicBean(val url: String, val type: Int, var isChecked: Boolean = false) : MultiItemEntity {
    override val itemType: Int
        get() = type
}
