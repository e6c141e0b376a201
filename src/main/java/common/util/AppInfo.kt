/*
 * Static helpers around MMKV's default instance and the application context. put picks the MMKV
 * type at runtime, and every typed putter routes through it: Booleans and Ints keep their type,
 * while anything else is stored as text for get or getString. The rest reads package info,
 * manifest meta-data, display density and network state.
 */
package common.util

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.TypedValue
import com.milavan.hzsc.camera.app.QTMyApplication
import com.tencent.mmkv.MMKV

/**
 * The app's one key-value store (MMKV default, so values read back through MMKV.defaultMMKV())
 * plus app info.
 */
object AppInfo {

    @JvmStatic
    fun put(key: String, value: Any?) {
        val kv = MMKV.defaultMMKV()
        // Example: put(k, 3) stores an int, but put(k, 3L) falls to the else branch and stores the
        // text "3".
        when (value) {
            is Boolean -> kv.encode(key, value)
            is Int -> kv.encode(key, value)
            else -> kv.encode(key, value?.toString())
        }
    }

    /** Reads a text value written by put. */
    @JvmStatic
    fun get(key: String): String? = MMKV.defaultMMKV().decodeString(key)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = put(key, value)

    @JvmStatic
    fun putInt(key: String, value: Int) = put(key, value)

    @JvmStatic
    fun putString(key: String, value: String?) = put(key, value)

    @JvmStatic
    @JvmOverloads
    fun getBoolean(key: String, defaultValue: Boolean = false) = MMKV.defaultMMKV().decodeBool(key, defaultValue)

    @JvmStatic
    @JvmOverloads
    fun getString(key: String, defaultValue: String? = null) = MMKV.defaultMMKV().decodeString(key, defaultValue)

    @JvmStatic
    fun appVersionName(): String {
        val ctx = QTMyApplication.appContext()
        // A null versionName comes back as an empty string.
        return ctx.packageManager.getPackageInfo(ctx.packageName, 0).versionName ?: ""
    }

    @JvmStatic
    fun metaData(key: String): String? {
        val ctx = QTMyApplication.appContext()
        val info = ctx.packageManager.getApplicationInfo(ctx.packageName, PackageManager.GET_META_DATA)
        // Any meta-data value, even an int, comes back as text; a missing bundle or key gives
        // null.
        return info.metaData?.get(key)?.toString()
    }

    /**
     * Multiplies by the screen density, so 8 dp is 16 px at density 2.
     */
    @JvmStatic
    fun dp2px(dp: Float): Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, dp, QTMyApplication.appContext().resources.displayMetrics
    )

    /** Whether the active network has a Wi-Fi, cellular or Ethernet transport. */
    @JvmStatic
    fun isNetworkAvailable(): Boolean {
        // False when there is no service, no active network or no capabilities; only the transport
        // is checked, not whether internet access works.
        val cm = QTMyApplication.appContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.getNetworkCapabilities(cm.activeNetwork)?.let {
            it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } ?: false
    }

    @JvmStatic
    fun showToast(str: String) = app.camera.module.common.util.showToast(str)

    /** dp to whole pixels, for the canvas views (EditView, StickerView). */
    @JvmStatic
    fun dp(dp: Float): Int = dp2px(dp).toInt()
}
