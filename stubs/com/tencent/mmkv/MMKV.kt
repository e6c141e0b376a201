// Stand-in for Tencent MMKV (com.tencent:mmkv): the real store needs its native library, which
// can't load here. This one keeps the same calls over one SharedPreferences file.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

class MMKV private constructor(private val sp: SharedPreferences) {

    fun encode(key: String, value: Boolean): Boolean = sp.edit().putBoolean(key, value).commit()
    fun encode(key: String, value: Int): Boolean = sp.edit().putInt(key, value).commit()
    fun encode(key: String, value: String?): Boolean = sp.edit().putString(key, value).commit()

    fun decodeBool(key: String): Boolean = decodeBool(key, false)
    fun decodeBool(key: String, defaultValue: Boolean): Boolean = sp.getBoolean(key, defaultValue)
    fun decodeInt(key: String): Int = decodeInt(key, 0)
    fun decodeInt(key: String, defaultValue: Int): Int = sp.getInt(key, defaultValue)
    fun decodeString(key: String): String? = decodeString(key, null)
    fun decodeString(key: String, defaultValue: String?): String? = sp.getString(key, defaultValue)

    companion object {
        private var appContext: Context? = null

        /** Returns the root directory, as the real call does. */
        @JvmStatic
        fun initialize(context: Context): String {
            appContext = context.applicationContext
            return context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun defaultMMKV(): MMKV {
            val ctx = appContext ?: throw IllegalStateException("You should Call MMKV.initialize() first.")
            return MMKV(ctx.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE))
        }
    }
}
