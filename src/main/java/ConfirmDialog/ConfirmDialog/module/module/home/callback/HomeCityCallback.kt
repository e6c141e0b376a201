/*
 * Handles a city-location result for the camera home screen. It first swaps the progress bar for
 * the location row. On success it stores a "city·place" label and the coordinates in AppInfo, then
 * refreshes the activity. On failure it picks a toast from network and GPS state. The values are
 * written before refreshLocation and the list refresh are called.
 */
package ConfirmDialog.ConfirmDialog.module.module.home.callback

import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.app.QTMyApplication
import com.milavan.hzsc.camera.bean.CityBean
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import app.camera.location.service.util.LocationHandler.CityPickListener
import common.util.AppInfo

class HomeCityCallback(private val activity: HomeCameraActivity) : CityPickListener {
    override fun onCityLocated(city: CityBean) {
        activity.findViewById<LinearLayout>(R.id.ll_weizhi_nom).visibility = View.VISIBLE
        activity.findViewById<ProgressBar>(R.id.pb_weizhi_progress).visibility = View.GONE

        // Only state 1 counts as success; any other value goes to the failure checks.
        if (city.state == 1) {
            // Example: city "A" with aoiName "B" stores "A·B"; a null or empty aoiName falls back
            // to "A·" plus district.
            if (!city.aoiName.isNullOrEmpty()) {
                AppInfo.putString(
                    "location_city_aoiname",
                    city.city + "·" + city.aoiName
                )
            } else {
                AppInfo.putString(
                    "location_city_aoiname",
                    city.city + "·" + city.district
                )
            }
            AppInfo.putString("location_city_latitude", city.latitude.toString())
            AppInfo.putString("location_city_longitude", city.longitude.toString())
            activity.refreshLocation()

            // A null cityList or adapter skips the list refresh.
            activity.cityList?.adapter?.notifyDataSetChanged()
            // Returning here keeps the failure toasts from showing after a successful location.
            return
        }

        // Location failed: tell the user whether the network or the system location switch is the cause
        val connectivityManager =
            QTMyApplication.appContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val isNetworkAvailable = connectivityManager?.getNetworkCapabilities(connectivityManager.activeNetwork)?.let { capabilities ->
            capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
        } ?: false

        // The network counts as up only if the active network has a Wi-Fi, cellular or Ethernet
        // transport; a null manager or null capabilities give false.
        if (isNetworkAvailable) {
            val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // With a network present, only the GPS provider switch decides between the generic
            // failure toast and the request to enable location.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                AppInfo.showToast("定位失败")
            } else {
                AppInfo.showToast("请打开系统定位开关")
            }
        } else {
            AppInfo.showToast("请连接网络")
        }
    }
}
