package lib.base.core.common.util

import android.content.Context
import android.content.SharedPreferences
import com.milavan.hzsc.camera.app.QTMyApplication

object SharedPrefsUtils {
    class Prefs(val sp: SharedPreferences)

    // A private SharedPreferences file of the app, by name ("app_config" holds agreement_status).
    @JvmStatic
    fun getSharedPreferences(name: String): Prefs =
        Prefs(QTMyApplication.appContext().getSharedPreferences(name, Context.MODE_PRIVATE))
}
