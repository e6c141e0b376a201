package com.milavan.hzsc.camera.feature.imagetools

import android.Manifest
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import androidx.recyclerview.widget.RecyclerView
import com.milavan.hzsc.camera.app.QTMyApplication
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The test's MediaStore: an in-memory "media" provider holding the gallery rows the tests add and
 * the pictures the app saves (each saved row backed by a file).
 */
class TestMediaStore : ContentProvider() {
    class Row(val id: Long, val values: ContentValues, var file: File?)

    val rows = ArrayList<Row>()
    private val dir: File by lazy { File(context!!.cacheDir, "media-store").apply { mkdirs() } }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = "image/jpeg"
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 1

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = Row(rows.size + 1L, ContentValues(values), values?.getAsString(MediaStore.MediaColumns.DATA)?.let { File(it) })
        rows.add(row)
        return ContentUris.withAppendedId(uri, row.id)
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sortOrder: String?): Cursor {
        val cols = projection ?: arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE)
        val cursor = MatrixCursor(cols)
        rows.filter { it.values.containsKey(MediaStore.MediaColumns.DATE_ADDED) }
            .sortedByDescending { it.values.getAsLong(MediaStore.MediaColumns.DATE_ADDED) }
            .forEach { r -> cursor.addRow(cols.map { r.values.get(it) }.toTypedArray()) }
        return cursor
    }

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val row = rows.first { it.id == ContentUris.parseId(uri) }
        val file = row.file ?: File(dir, "${row.id}.jpg").also { row.file = it }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode))
    }

    /** Pictures the app saved (rows it inserted with RELATIVE_PATH), decoded. */
    fun saved(): List<Pair<ContentValues, Bitmap?>> = rows.filter { it.values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH) }
        .map { it.values to it.file?.let { f -> BitmapFactory.decodeFile(f.absolutePath) } }

    companion object {
        fun install(): TestMediaStore {
            val app = QTMyApplication.getInstance()
            shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
            return Robolectric.setupContentProvider(TestMediaStore::class.java, MediaStore.AUTHORITY)
        }
    }
}

/** Writes a picture (top half [top], bottom half [bottom]) and adds it to the gallery, newest last. */
fun TestMediaStore.addPicture(name: String, w: Int, h: Int, top: Int, bottom: Int = top): String {
    val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
    Canvas(bmp).apply { clipRect(0, 0, w, h / 2); drawColor(top) }
    Canvas(bmp).apply { clipRect(0, h / 2, w, h); drawColor(bottom) }
    val file = File(QTMyApplication.appContext().cacheDir, name)
    file.outputStream().use { bmp.compress(Bitmap.CompressFormat.PNG, 100, it) }
    return addFile(file, "image/png")
}

fun TestMediaStore.addFile(file: File, mime: String): String {
    insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
        put(MediaStore.MediaColumns.DATA, file.absolutePath)
        put(MediaStore.MediaColumns.MIME_TYPE, mime)
        put(MediaStore.MediaColumns.DATE_ADDED, rows.size + 1L)
    })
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
