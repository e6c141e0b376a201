package com.app.photo.editor.camera.sticker.ui.bean

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF

class StickerBean {


  @JvmField
  var rectF: RectF? = null
  @JvmField
  var remoteDst: Rect? = null
  @JvmField
  var deleteDst: Rect? = null
  @JvmField
  var degrees = 0
  @JvmField
  var centerX = 0
  @JvmField
  var centerY = 0
  @JvmField
  var bitmap: Bitmap? = null
  @JvmField
  var resId: Int? = null

  @JvmField
  var select:Boolean?=false


  override fun toString(): String {
    return "StickerBean(rectF=$rectF, remoteDst=$remoteDst, deleteDst=$deleteDst, degrees=$degrees, centerX=$centerX, centerY=$centerY, bitmap=$bitmap, resId=$resId, select=$select)"
  }



}
