package com.milavan.hzsc.camera.feature.imagetools

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.milavan.hzsc.camera.app.QTMyApplication
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The tests' MediaStore, with the storage and camera permissions the tools ask for granted. */
fun installMediaStore(): FakeMediaStore {
    shadowOf(QTMyApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    return FakeMediaStore.install()
}

/** Writes a picture (top half [top], bottom half [bottom]) and adds it to the gallery, newest last. */
fun FakeMediaStore.addPicture(name: String, w: Int, h: Int, top: Int, bottom: Int = top): String {
    val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    Canvas(bmp).apply { clipRect(0, 0, w, h / 2); drawColor(top) }
    Canvas(bmp).apply { clipRect(0, h / 2, w, h); drawColor(bottom) }
    val file = File(QTMyApplication.appContext().cacheDir, name)
    file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return addFile(file, "image/png")
}

fun FakeMediaStore.addFile(file: File, mime: String): String {
    FakeMediaStore.addRow(context!!, file, mime, rows.size + 1L)
    return file.absolutePath
}

/** Runs the main looper until [done] holds, letting worker threads post back (at most ~5 s). */
fun waitFor(done: () -> Boolean) {
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("timed out")
}

/** Taps a child view of the cell at [position] (the whole cell when id is 0), laying the list out first. */
fun RecyclerView.tapChild(position: Int, id: Int) {
    measure(1080, 1920); layout(0, 0, 1080, 1920)
    scrollToPosition(position)
    measure(1080, 1920); layout(0, 0, 1080, 1920)
    findViewHolderForAdapterPosition(position)!!.itemView.let { if (id == 0) it else it.findViewById<android.view.View>(id) }.performClick()
}

/** Colours equal within JPEG rounding. */
fun near(expected: Int, actual: Int): Boolean = listOf(16, 8, 0).all {
    Math.abs((expected shr it and 0xFF) - (actual shr it and 0xFF)) <= 12
}
