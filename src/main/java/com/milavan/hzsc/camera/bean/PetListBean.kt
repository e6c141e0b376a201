/*
 * Wraps a message, integer status and an optional page of pet results.
 */
package com.milavan.hzsc.camera.bean

data class PetListBean(
    val msg: String,
    val result: PetPageResult?,
    val status: Int
)
