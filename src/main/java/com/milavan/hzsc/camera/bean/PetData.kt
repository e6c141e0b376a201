/*
 * Immutable pair of a name and a picture string.
 */
package com.milavan.hzsc.camera.bean

data class PetData(val name: String, val pic: String)
