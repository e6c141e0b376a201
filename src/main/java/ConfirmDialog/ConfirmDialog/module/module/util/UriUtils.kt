package ConfirmDialog.ConfirmDialog.module.module.util

import android.content.Context
import android.net.Uri
import android.provider.MediaStore

object UriUtils {
    /** The file path behind a file or MediaStore uri, null when it has none. */
    @JvmStatic
    fun getPath(context: Context, uri: Uri): String? {
        if (uri.scheme == "file") return uri.path
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }
}
