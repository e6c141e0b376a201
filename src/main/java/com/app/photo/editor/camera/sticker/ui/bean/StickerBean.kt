/*
 * Holds mutable per-sticker state, such as the bitmap or resource id, position, rotation, bounds,
 * delete-button rect and selection flag, as JvmField properties that Java code accesses directly.
 */
package com.app.photo.editor.camera.sticker.ui.bean

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF

class StickerBean {


  @JvmField
  var bounds: RectF? = null
  @JvmField
  var rect: Rect? = null
  @JvmField
  var deleteRect: Rect? = null
  @JvmField
  var rotation = 0
  @JvmField
  var x = 0
  @JvmField
  var y = 0
  @JvmField
  var bitmap: Bitmap? = null
  @JvmField
  var resId: Int? = null

  /**
   * Nullable, though it starts as false.
   */
  @JvmField
  var selected:Boolean?=false
  @JvmField
  var radius = 0


  override fun toString(): String {
    return "StickerBean(bounds=$bounds, rect=$rect, deleteRect=$deleteRect, rotation=$rotation, x=$x, y=$y, bitmap=$bitmap, resId=$resId, selected=$selected)"
  }



}
