package com.milavan.hzsc.camera.feature.imagetools

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.os.Looper
import android.provider.MediaStore
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.Robolectric
import java.io.File
import java.io.FileNotFoundException

/**
 * The tests' MediaStore: one images table in SQLite, files under the app's files dir, so the
 * app's queries, inserts and streams work as on a device.
 */
class FakeMediaStore : ContentProvider() {
    private lateinit var db: SQLiteDatabase
    private val root get() = File(context!!.filesDir, "media")

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT," +
                " mime_type TEXT, date_modified INTEGER, date_added INTEGER, relative_path TEXT, is_pending INTEGER DEFAULT 0)"
        )
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor =
        db.query("images", projection, where(uri, selection), args(uri, args), null, null, sort)

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val v = ContentValues(values)
        if (!v.containsKey("_data")) {
            val dir = File(root, v.getAsString("relative_path") ?: "")
            dir.mkdirs()
            // like MediaStore, a name already taken gets " (n)" before its extension
            val name = v.getAsString("_display_name")
            var file = File(dir, name)
            var n = 1
            while (file.exists()) file = File(dir, name.substringBeforeLast('.') + " (${n++})." + name.substringAfterLast('.'))
            file.createNewFile()
            v.put("_data", file.absolutePath)
        }
        return ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, db.insert("images", null, v))
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) =
        db.update("images", values, where(uri, selection), args(uri, args))

    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = db.delete("images", where(uri, selection), args(uri, args))

    override fun getType(uri: Uri): String? = null

    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor {
        val path = query(uri, arrayOf("_data"), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }
            ?: throw FileNotFoundException(uri.toString())
        return ParcelFileDescriptor.open(File(path), ParcelFileDescriptor.parseMode(mode))
    }

    /** A uri ending in an id names that row: its id is the selection's argument. */
    private fun where(uri: Uri, selection: String?): String? = if (id(uri) != null) "_id=?" else selection

    private fun args(uri: Uri, args: Array<out String>?): Array<out String>? = id(uri)?.let { arrayOf(it.toString()) } ?: args

    private fun id(uri: Uri): Long? = uri.lastPathSegment?.toLongOrNull()

    /** Every row, in the order of insertion. */
    val rows: List<ContentValues>
        get() = db.query("images", null, null, null, null, null, "_id").use { c ->
            List(c.count) { c.moveToPosition(it); ContentValues().also { v -> DatabaseUtils.cursorRowToContentValues(c, v) } }
        }

    /** Pictures the app saved (rows it inserted with a relative_path), decoded. */
    fun saved(): List<Pair<ContentValues, Bitmap?>> = rows.filter { it.getAsString("relative_path") != null }
        .map { it to BitmapFactory.decodeFile(it.getAsString("_data")) }

    companion object {
        fun install() = Robolectric.setupContentProvider(FakeMediaStore::class.java, MediaStore.AUTHORITY)

        /** Writes a picture of w x h in the given colour to dir/name and lists it in the store. */
        fun addPicture(context: Context, name: String, w: Int, h: Int, color: Int, modifiedSec: Long,
                       format: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG, mime: String = "image/jpeg"): File {
            val file = File(context.getExternalFilesDir(null), name)
            val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            bmp.eraseColor(color)
            file.outputStream().use { bmp.compress(format, 95, it) }
            addRow(context, file, mime, modifiedSec)
            return file
        }

        fun addRow(context: Context, file: File, mime: String, modifiedSec: Long) {
            context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put("_data", file.absolutePath)
                put("_display_name", file.name)
                put("mime_type", mime)
                put("date_modified", modifiedSec)
                put("date_added", modifiedSec)
            })
        }

        /** The file the app saved under that display name, or null. */
        fun savedFile(context: Context, displayName: String): File? =
            context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf("_data", "relative_path"),
                "_display_name=?", arrayOf(displayName), null)?.use { if (it.moveToFirst()) File(it.getString(0)) else null }
    }
}

/** Runs the main looper until check holds (work done on other threads posts back to it). */
fun waitUntil(what: String, check: () -> Boolean) {
    val end = System.currentTimeMillis() + 15_000
    while (!check()) {
        assertTrue("timed out waiting for $what, last toast " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(10)
    }
}
