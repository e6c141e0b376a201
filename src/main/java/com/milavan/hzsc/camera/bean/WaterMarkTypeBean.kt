/*
 * Groups a titled list of MarkMode entries with a mutable selection flag.
 */
package com.milavan.hzsc.camera.bean

class WaterMarkTypeBean(var title: String, var isSelect: Boolean, var waterMarks: List<MarkMode>)
