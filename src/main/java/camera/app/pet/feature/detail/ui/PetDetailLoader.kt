/*
 * Looks up one pet's details by the activity's petName and passes a successful reply to the
 * activity for display.
 */
package camera.app.pet.feature.detail.ui

import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.network.ApiFactory
import app.camera.module.common.util.showToast
import com.milavan.hzsc.camera.bean.PetDetailBean
import com.milavan.hzsc.camera.feature.pet.PetDetailActivity
import kotlinx.coroutines.CancellationException

suspend fun loadPetDetail(
    activity: PetDetailActivity
) {
    try {
        val result: PetDetailBean = ApiFactory(4).service.queryPet("YOUR_APP_KEY", activity.petName)
        // A non-zero status or a null result shows no toast and changes nothing.
        if (result.status == 0 && result.result != null) {
            PetDetailActivity.showDetail(activity, result.result!!)
        }
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine still stops, instead of showing a failure
        // toast.
        if (e is CancellationException) throw e
        // A failed lookup is told to the user, the screen stays empty
        showToast("加载失败，请重试")
    }
}
