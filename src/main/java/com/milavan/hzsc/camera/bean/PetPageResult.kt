/*
 * Holds one page of pet entries with page, pagesize and total counts.
 */
package com.milavan.hzsc.camera.bean

data class PetPageResult(
    val list: MutableList<PetData>,
    val page: Int,
    val pagesize: Int,
    val total: Int
)
