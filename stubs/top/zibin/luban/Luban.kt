// Stand-in for Luban (top.zibin:Luban, not served): the called members only. Files at or under the
// ignoreBy size are handed back as they are; larger ones are decoded with a power-of-two sample size
// (long side kept near 1280 px) and written as JPEG (quality 60) to the cache dir. Runs on a worker
// thread; the listener is called on the main thread.
package top.zibin.luban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream

interface OnCompressListener {
    fun onStart()
    fun onSuccess(file: File)
    fun onError(e: Throwable)
}

class Luban private constructor(private val context: Context) {
    private val paths = ArrayList<String>()
    private var ignoreKb = 100
    private var listener: OnCompressListener? = null

    fun load(path: String): Luban = apply { paths.add(path) }
    fun ignoreBy(kb: Int): Luban = apply { ignoreKb = kb }
    fun setCompressListener(l: OnCompressListener): Luban = apply { listener = l }

    fun launch() {
        val main = Handler(Looper.getMainLooper())
        for (path in paths) {
            main.post { listener?.onStart() }
            Thread {
                try {
                    val out = compress(File(path))
                    main.post { listener?.onSuccess(out) }
                } catch (e: Throwable) {
                    main.post { listener?.onError(e) }
                }
            }.start()
        }
    }

    private fun compress(src: File): File {
        if (src.length() <= ignoreKb * 1024L) return src
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(src.absolutePath, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw IllegalArgumentException("not an image: $src")
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= 1280) sample *= 2
        val bmp = BitmapFactory.decodeFile(src.absolutePath, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: throw IllegalArgumentException("not an image: $src")
        val dir = File(context.cacheDir, "luban_disk_cache").apply { mkdirs() }
        val out = File(dir, "${System.currentTimeMillis()}_${(Math.random() * 1000).toInt()}.jpg")
        FileOutputStream(out).use { bmp.compress(Bitmap.CompressFormat.JPEG, 60, it) }
        bmp.recycle()
        return out
    }

    companion object {
        @JvmStatic
        fun with(context: Context): Luban = Luban(context)
    }
}
