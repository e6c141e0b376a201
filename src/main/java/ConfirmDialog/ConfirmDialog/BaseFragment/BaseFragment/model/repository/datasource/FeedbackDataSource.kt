/*
 * Posts a Feedback through the service from ApiFactory(2) and turns the reply into
 * CommonResultData, depending on the reply code.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.model.repository.datasource

import com.milavan.hzsc.camera.api.QTCommonResult
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.network.ApiFactory
import com.milavan.hzsc.camera.bean.CommonResultData
import com.milavan.hzsc.camera.bean.Feedback
import java.io.IOException

class FeedbackDataSource {

    suspend fun requestFeedback(feedback: Feedback): CommonResultData<String> {
        val qtCommonResult: QTCommonResult<String> = ApiFactory(2).service.addFeedback(feedback)
        // Only code exactly 200 counts as success; any other code, including other 2xx values,
        // becomes an Error.
        return if(qtCommonResult.code == 200){
            CommonResultData.Success(qtCommonResult.data)
        }else{
            CommonResultData.Error(IOException("Failed to get feedback" + qtCommonResult.message))
        }

    }


}
