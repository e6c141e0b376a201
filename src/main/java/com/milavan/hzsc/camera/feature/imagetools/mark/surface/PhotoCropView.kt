package com.milavan.hzsc.camera.feature.imagetools.mark.surface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * Shows one picture fitted and centred in the view; crop() cuts out the part of the picture that
 * lies under a rectangle given in this view's coordinates.
 */
class PhotoCropView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private var bitmap: Bitmap? = null
    private val paint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val matrix = Matrix()

    /** Loads the picture at path, or drops the current one when path is null. */
    fun setFilePath(path: String?) {
        bitmap?.recycle()
        bitmap = path?.let { BitmapFactory.decodeFile(it) }
        invalidate()
    }

    /** Picture-to-view transform: fit centre. */
    private fun displayMatrix(bmp: Bitmap): Matrix {
        matrix.setRectToRect(
            RectF(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()),
            Matrix.ScaleToFit.CENTER
        )
        return matrix
    }

    override fun onDraw(canvas: Canvas) {
        val bmp = bitmap ?: return
        canvas.drawBitmap(bmp, displayMatrix(bmp), paint)
    }

    /** The picture under frameRect (view coordinates), or null when nothing of it is inside. */
    fun crop(frameRect: RectF): Bitmap? {
        val bmp = bitmap ?: return null
        if (width == 0 || height == 0) return null
        val inverse = Matrix()
        displayMatrix(bmp).invert(inverse)
        val r = RectF(frameRect)
        inverse.mapRect(r)
        if (!r.intersect(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat())) return null
        val w = Math.round(r.width())
        val h = Math.round(r.height())
        if (w <= 0 || h <= 0) return null
        val left = Math.round(r.left).coerceAtMost(bmp.width - w)
        val top = Math.round(r.top).coerceAtMost(bmp.height - h)
        return Bitmap.createBitmap(bmp, left, top, w, h)
    }
}
