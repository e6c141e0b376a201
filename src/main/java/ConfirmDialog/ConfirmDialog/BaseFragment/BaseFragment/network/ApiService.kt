/*
 * Declares Retrofit suspend endpoints: three POST calls that return QTCommonResult wrappers, and
 * two GET pet queries that return beans directly. Retrofit builds each request from the
 * annotations. Bodies and responses go through the Gson converter that ApiFactory installs.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.network

import com.milavan.hzsc.camera.api.QTCommonResult
import com.milavan.hzsc.camera.bean.AgreementConfig
import com.milavan.hzsc.camera.bean.Feedback
import com.milavan.hzsc.camera.bean.PetDetailBean
import com.milavan.hzsc.camera.bean.PetListBean
import com.milavan.hzsc.camera.bean.QTUpdateBean
import com.milavan.hzsc.camera.bean.QTUpdateRequest

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Paths resolve against the base URL that ApiFactory picks from its type.
 */
interface ApiService {

    /**
     * 提交反馈
     */
    @POST("ntyyap/agmbrv/feedback/add.json")
    suspend fun addFeedback(@Body feedback: Feedback): QTCommonResult<String>

    /**
     * 获取更新
     */
    @POST("ntyyap/agmbrv/configInfo/list.json")
    suspend fun configInfoList(@Body request: QTUpdateRequest): QTCommonResult<QTUpdateBean>

    /**
     * 协议配置
     */
    @POST("ntyyap/agmbrv/protocol/config/getConfig.json")
    suspend fun getConfig(): QTCommonResult<List<AgreementConfig>>

    /**
     * Query values are appended to the URL. Retrofit omits a null appkey rather than sending it
     * empty.
     */
    @GET("pet/query")
    suspend fun queryPet(
        @Query("appkey") appkey: String?,
        @Query("name") name: String
    ): PetDetailBean

    /**
     * page and pagesize are sent as plain integers. The result is PetListBean without any wrapper.
     */
    @GET("pet/byclass")
    suspend fun petsByClass(
        @Query("appkey") appkey: String?,
        @Query("type") type: Int,
        @Query("page") page: Int,
        @Query("pagesize") size: Int
    ): PetListBean
}
