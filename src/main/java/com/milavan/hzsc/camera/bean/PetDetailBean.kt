/*
 * Immutable response wrapper holding a message, an integer status and a nullable ResultPet result.
 */
package com.milavan.hzsc.camera.bean

data class PetDetailBean(
    val msg: String,
    val result: ResultPet?,
    val status: Int
)
