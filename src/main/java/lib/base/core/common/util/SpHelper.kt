package lib.base.core.common.util

import android.content.Context
import android.content.SharedPreferences

// The app's settings preferences (the push flag "isPush").
class SpHelper(context: Context) {
    val preferences: SharedPreferences = context.getSharedPreferences("sp_config", Context.MODE_PRIVATE)

    companion object {
        @JvmStatic
        var instance: SpHelper? = null
    }
}
