/*
 * Holds one album image path and whether the user has selected it.
 */
package com.milavan.hzsc.camera.feature.imagetools.mark.model

data class WatermarkAlbumBean(
    var path: String? = null,
    var isChoose: Boolean = false
)
