package common.lib.base.core.utils

import java.util.UUID

// The app's device id: kept in memory (udid) and in the "Utils" preferences under KEY_UDID.
object DeviceIdUtils {
    @JvmStatic
    var udid: String? = null

    // Makes a new random id with the given prefix, stores it and returns it.
    @JvmStatic
    fun createUdid(prefix: String): String {
        val id = prefix + UUID.randomUUID().toString().replace("-", "")
        udid = id
        SpStore.getInstance("Utils").sharedPreferences.edit().putString("KEY_UDID", id).apply()
        return id
    }
}
