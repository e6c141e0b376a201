/*
 * Wraps the AMap location SDK as a single shared instance that produces one location fix at a time
 * and reports it as a CityBean. The init block sets the privacy flags, builds the client and
 * configures it for one high-accuracy fix with an address. Nothing here starts a fix; callers do
 * that through the exposed client. The listener then fills the shared cityBean, passes it to
 * callback and stops the client.
 */
package app.camera.location.service.util

import android.text.TextUtils
import android.util.Log
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.milavan.hzsc.camera.app.QTMyApplication
import com.milavan.hzsc.camera.bean.CityBean

/**
 * The private constructor means the only instance is the one created lazily in the companion
 * object.
 */
class LocationHandler private constructor() {

    lateinit var mLocationClient: AMapLocationClient
    lateinit var mLocationOption: AMapLocationClientOption
    /**
     * Only one listener is held, so assigning a new one replaces the previous receiver.
     */
    var callback: CityPickListener?=null
    /**
     * The same CityBean object is updated on every fix and handed to the callback each time, so a
     * receiver that keeps it will see later results change it.
     */
    private var cityBean = CityBean()

    interface CityPickListener {
        fun onCityLocated(cityBean: CityBean)
    }

    /**
     * 定位回调
     */
    private val locationListener: AMapLocationListener =
        AMapLocationListener { amapLocation ->
            if (amapLocation != null) {
                // An error code of 0 is treated as success; any other value marks the bean with
                // state 0.
                if (amapLocation.errorCode == 0) {
                    Log.e("123:", "province:${amapLocation.province}=city:${amapLocation.city}=district${amapLocation.district}")
                    Log.e("123:", "poiName:${amapLocation.poiName}=aoiName:${amapLocation.aoiName}")
                    Log.e("123:","amapLocation:$amapLocation")
                    // With no adCode, only state is set to 0, so the other fields keep whatever an
                    // earlier fix stored.
                    if (TextUtils.isEmpty(amapLocation.adCode)){
                        cityBean.state=0
                    }else{
                        if (amapLocation.city.contains("香港")){
                            cityBean.province = amapLocation.province
                            cityBean.city = amapLocation.city
                            cityBean.district = amapLocation.district
                            cityBean.aoiName = amapLocation.aoiName
                            cityBean.state = 1
                            // Hong Kong and Macau get a fixed code instead of adCode.
                            cityBean.code = "810000"
                            cityBean.latitude = amapLocation.latitude
                            cityBean.longitude = amapLocation.longitude
                        }else  if (amapLocation.city.contains("澳门")){
                            cityBean.province = amapLocation.province
                            cityBean.city = amapLocation.city
                            cityBean.district = amapLocation.district
                            cityBean.aoiName = amapLocation.aoiName
                            cityBean.state = 1
                            cityBean.code = "820000"
                            cityBean.latitude = amapLocation.latitude
                            cityBean.longitude = amapLocation.longitude
                        }
                        else{
                            cityBean.province = amapLocation.province
                            cityBean.city = amapLocation.city
                            cityBean.district = amapLocation.district
                            cityBean.aoiName = amapLocation.aoiName
                            cityBean.latitude = amapLocation.latitude
                            cityBean.longitude = amapLocation.longitude
                            cityBean.state = 1
                            // Outside those two regions, the SDK's own adCode becomes the bean's
                            // code.
                            cityBean.code = amapLocation.adCode
                        }

                    }

                } else {
                    cityBean.state=0
                    //显示错误信息 ErrCode是错误码，errInfo是错误信息
                    Log.e(
                        "LocationUtils",
                        "location Error, ErrCode:" + amapLocation.errorCode + ", errInfo:" + amapLocation.errorInfo
                    )
                }
                // Runs after both success and failure, but only when the SDK passed a non-null
                // location.
                callback?.onCityLocated(cityBean)
            }
            // Stops the client after every callback, even a null one, to match the single-fix
            // option set below.
            mLocationClient.stopLocation() //停止定位
        }

    init {
        val context = QTMyApplication.context
        //初始化定位
        //更新隐私合规状态
        AMapLocationClient.updatePrivacyShow(context, true, true)

        //更新用户隐私同意状态
        AMapLocationClient.updatePrivacyAgree(context, true)
        // Both privacy flags are set before this client is created, because the AMap SDK expects
        // them to be in place first.
        mLocationClient = AMapLocationClient(context) //初始化定位

        mLocationClient?.setLocationListener(locationListener)   //设置定位监听
        mLocationOption = AMapLocationClientOption() //初始化AMapLocationClientOption对象
        mLocationOption?.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption?.isOnceLocation = true //获取一次定位结果
        mLocationOption?.isOnceLocationLatest = true //设置是否返回最新位置信息
        mLocationOption?.isNeedAddress = true //设置是否返回地址描述

        // 1000 * 10 gives a network timeout of 10000 ms, which is 10 seconds.
        mLocationOption?.httpTimeOut = 1000 * 10  //设置网络请求超时时间
        mLocationClient?.setLocationOption(mLocationOption) //设置定位参数

    }

    companion object {
        /**
         * Synchronized lazy creation makes the init block, and so the client setup, run once even
         * if several threads ask for the instance at the same time.
         */
        val instance: LocationHandler by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LocationHandler()
        }
    }
}
