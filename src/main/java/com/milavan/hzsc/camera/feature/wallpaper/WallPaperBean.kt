/*
 * Holds one wallpaper entry; every field is mutable, and parentId defaults to -1.
 */
package com.milavan.hzsc.camera.feature.wallpaper

data class WallPaperBean(var parentId: Int = -1,
                    var id: Int = 0,
                    var name: String? = null,
                    var url: String? = null,
                    var isSelected: Boolean = false
)
