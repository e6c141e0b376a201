/*
 * Builds a Retrofit ApiService lazily, choosing the base URL and client setup from the type
 * number. For every type except 4, requests pass first through a header interceptor carrying
 * device and app fields, then through the body-rebuilding interceptor. All types get BASIC logging
 * and fixed timeouts. The service is created once per ApiFactory instance, on first access.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.network

import android.os.Build
import app.core.common.util.net.HeaderInterceptor
import common.util.AppInfo
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.Locale
import java.util.concurrent.TimeUnit

class ApiFactory(type: Int) {

    // Reads the response body and hands it back as a fresh body with the same content type
    val bodyInterceptor = Interceptor { chain ->
        val request = chain.request()
        // The response body can be consumed only once, so it is copied before any later reader
        // sees it.
        val response = chain.proceed(chain.request())
        val contentType = response.body?.contentType()
        // bytes() reads the whole body into memory and closes the original stream. The body is
        // rebuilt below so later readers such as Gson still get the content.
        val responseBody = response.body?.bytes()
        val requestBuffer = Buffer()
        request.body?.writeTo(requestBuffer)
        val newResponse = response.newBuilder().body(
            responseBody?.toResponseBody(contentType)).build()
        newResponse
    }

    /**
     * The lazy block runs on first access only, so the reqtime value below is the build time, not
     * each request's time.
     */
    val service by lazy {
        val retrofitBuilder = Retrofit.Builder()
        val okHttpBuilder = OkHttpClient.Builder()
        val logger = HttpLoggingInterceptor()
        logger.level = HttpLoggingInterceptor.Level.BASIC
        // Type 4 skips both the custom headers and the body interceptor.
        if(type != 4){
            val map = HashMap<String, Any>()
            map["brand"] = Build.MANUFACTURER.lowercase(Locale.getDefault())
            map["reqtime"] = System.currentTimeMillis()
            map["reqAppSource"] = "ymxj"
            // A version name such as "1.2.3" becomes 123. A name with non-digit characters makes
            // toInt throw.
            map["appver"] = AppInfo.appVersionName().replace(".","").toInt()
            map["reqimei"] = ""
            map["channel"] = AppInfo.metaData("cpt_chl") ?: ""
            okHttpBuilder.addInterceptor(HeaderInterceptor(map))
            okHttpBuilder.addInterceptor(bodyInterceptor)
        }
        // The logger is added last, so it runs after the header and body interceptors.
        okHttpBuilder.addInterceptor(logger).connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).writeTimeout(20, TimeUnit.SECONDS)
        retrofitBuilder.client(okHttpBuilder.build()).addConverterFactory(GsonConverterFactory.create()).baseUrl(
            System.getProperty("app.server") ?: when (type) {
                2 -> "https://app-api.service.example/"
                3 -> "https://aip.baidubce.com/"
                4 -> "https://api.jisuapi.com/"
                else -> "https://app-api.service.example/"
            }
        ).build().create(ApiService::class.java)
    }
}
