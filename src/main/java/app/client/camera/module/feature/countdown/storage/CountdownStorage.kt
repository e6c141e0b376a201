/*
 * Stores the countdown list as one JSON string under "countdownList" in AppInfo. An empty list is
 * saved as an empty string, which reads back as a new empty list. removeCountdown reads, filters
 * and writes back, dropping every entry with a matching id.
 */
package app.client.camera.module.feature.countdown.storage

import android.text.TextUtils
import common.util.AppInfo
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.milavan.hzsc.camera.feature.countdown.bean.CountdownBean

/**
 * 倒计时列表的数据存取
 */
fun getCountdownList(): ArrayList<CountdownBean> {
    val string = AppInfo.getString("countdownList")
    if (TextUtils.isEmpty(string)) {
        return arrayListOf<CountdownBean>()
    } else {
        val gson = Gson()
        // The anonymous TypeToken subclass keeps the element type, so Gson builds CountdownBean
        // objects instead of generic maps.
        val listType = object : TypeToken<List<CountdownBean>>() {}.type
        return gson.fromJson<ArrayList<CountdownBean>>(string, listType)
    }
}

fun saveCountdownList(list: List<CountdownBean>) {
    if (list.isEmpty()) {
        AppInfo.putString("countdownList", "")
    } else {
        AppInfo.putString("countdownList", Gson().toJson(list))
    }
}

/**
 * 移除倒计时
 */
fun removeCountdown(item: CountdownBean) {
    val list = getCountdownList()
    val iterator = list.iterator()
    while (iterator.hasNext()) {
        val bean = iterator.next()
        if (bean.id == item.id) {
            iterator.remove()
        }
    }
    saveCountdownList(list)
}
