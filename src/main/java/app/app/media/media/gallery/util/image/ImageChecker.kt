/*
 * Validates an image path and returns a user-facing error message. It returns null when the file
 * exists, is non-empty, has readable dimensions and fits within the size limit.
 */
package app.app.media.media.gallery.util.image

import android.graphics.BitmapFactory
import java.io.File

internal object ImageChecker {
    // maxSize 默认 8000，小于等于 0 时不限制尺寸
    fun checkImage(path: String?, maxSize: Int = 8000): String? {
        val default = "该图片显示错误，请选择其他图片"

        if (path.isNullOrBlank()) return "图片不存在"

        val file = File(path)
        if (!file.exists() || !file.isFile || file.length() <= 0L) return "图片不存在或已损坏"

        // 只解析尺寸，不解码 bitmap
        return try {
            val opt = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, opt)
            val w = opt.outWidth
            val h = opt.outHeight
            // With bounds-only decoding, width and height stay non-positive when the file cannot
            // be parsed as an image.
            if (w <= 0 || h <= 0) return default

            if (maxSize > 0 && (w > maxSize || h > maxSize)) "该图片过大，请选择其他图片" else null
        } catch (e: Exception) {
            e.printStackTrace()
            default
        }
    }
}
