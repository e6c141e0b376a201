/*
 * Queries the media store for images, newest first, on a background thread and passes their file
 * paths to a callback on the main thread. A row is kept when its MIME type starts with image/ or
 * its extension is a listed image extension, unless its type is GIF or WBMP.
 */
package app.app.media.media.gallery.util.image

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import java.util.Locale
import java.util.concurrent.Executors

internal object PictureQuery {

    // 排除 GIF / WBMP
    private val excludedMimeTypes = setOf(
        "image/gif",
        "image/vnd.wap.wbmp"
    )

    private val imageExtensions = setOf("jpg", "jpeg", "png", "bmp", "webp")

    /**
     * The single worker runs queries one at a time, so overlapping calls finish in the order they
     * were made.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 查询图库，返回照片文件路径列表
     */
    fun loadRecentImages(context: Context, onResult: (List<String>) -> Unit) {
        val appContext = context.applicationContext
        executor.execute {
            val list = mutableListOf<String>()
            val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.Media.MIME_TYPE)

            val cursor = try {
                appContext.contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection,
                    null,
                    null,
                    "${MediaStore.Images.Media.DATE_ADDED} DESC"
                )
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }

            cursor?.use {
                val dataIndex = it.getColumnIndex(MediaStore.Images.Media.DATA)
                val mimeIndex = it.getColumnIndex(MediaStore.Images.Media.MIME_TYPE)
                // Without the path column there is nothing to return, and the callback still gets
                // an empty list.
                if (dataIndex < 0) return@use

                while (it.moveToNext()) {
                    val fullPath = it.getString(dataIndex) ?: continue
                    if (fullPath.isBlank()) continue

                    val mimeRaw = if (mimeIndex >= 0) it.getString(mimeIndex) else null
                    val mime = mimeRaw?.lowercase(Locale.ROOT) ?: ""
                    val ext = fullPath.substringAfterLast('.', "").lowercase(Locale.ROOT)

                    if (mime in excludedMimeTypes) continue
                    // A missing MIME type falls back to the extension: photo.JPG with no type
                    // becomes jpg and is kept.
                    val isImage = mime.startsWith("image/") || ext in imageExtensions
                    if (!isImage) continue

                    list.add(fullPath)
                }
            }

            // A failed or null query still posts an empty list to the callback.
            mainHandler.post { deliver(onResult, list) }
        }
    }


    // 在主线程回传结果
    private fun deliver(onResult: (List<String>) -> Unit, list: List<String>) = onResult(list)
}
