package camera.app.pet.feature.detail.ui

import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.network.BaseDialog as CameraDataSourceFactory
import com.milavan.hzsc.camera.bean.PetDetailBean
import com.milavan.hzsc.camera.feature.pet.PetDetailActivity

suspend fun CameraSelectorHelper(
    activity: PetDetailActivity
) {
    try {
        val result: PetDetailBean = CameraDataSourceFactory(4).service.queryPet("YOUR_APP_KEY", activity.activity)
        // The detail screen opens only when status is 0 and a result is present; otherwise nothing
        // is shown.
        if (result.status == 0 && result.result != null) {
            PetDetailActivity.showDetail(activity, result.result!!)
        }
    } catch (e: Exception) {
        // Failed lookups are ignored
    }
}
