package common.lib.base.core.utils

import android.content.Context
import android.content.SharedPreferences
import com.milavan.hzsc.camera.app.QTMyApplication

// A named private SharedPreferences file of the app, one instance per name.
class SpStore private constructor(name: String) {
    val sharedPreferences: SharedPreferences =
        QTMyApplication.appContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    companion object {
        private val stores = HashMap<String, SpStore>()

        @JvmStatic
        @Synchronized
        fun getInstance(name: String): SpStore = stores.getOrPut(name) { SpStore(name) }
    }
}
