/*
 * Asks the server for update config through ApiFactory(2), parses its configValue JSON into
 * QTUpdateInfoBean with Gson, and opens an UpdateDialog only when status is 1 and the server
 * version is newer. Every other path ends in the same toast, except a null bean or versionId,
 * which returns with no message.
 */
package com.milavan.hzsc.camera.feature.mine

import com.google.gson.Gson
import com.milavan.hzsc.camera.bean.QTUpdateInfoBean
import com.milavan.hzsc.camera.bean.QTUpdateRequest
import common.util.AppInfo
import app.lib.common.base.version.VersionUtils
import app.lib.common.base.ui.widget.dialog.UpdateDialog
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.network.ApiFactory

suspend fun SettingActivity.checkUpdate(bean: QTUpdateRequest) {
    // The catch returns from the whole function, so result is always set past this point.
    var result = try {
        ApiFactory(2).service.configInfoList(bean)
    } catch (e: Exception) {
        AppInfo.showToast("您已是最新版本")
        return
    }

    try {
        if (result.code != 200 || result.data == null) {
            AppInfo.showToast("您已是最新版本")
            return
        }

        val configValue = result.data.configValue
        if (configValue == null || configValue.isEmpty()) {
            AppInfo.showToast("您已是最新版本")
            return
        }

        // Malformed JSON throws inside this try and falls through to the final catch.
        val versionBean: QTUpdateInfoBean? =
            Gson().fromJson(result.data.configValue, QTUpdateInfoBean::class.java)
        if (result.data.status == 1) {
            if (versionBean == null || versionBean.versionId == null) {
                return
            }

            // Only offer the update when the server version is newer than the installed one
            if (!VersionUtils.needsUpdate(AppInfo.appVersionName(), versionBean.versionId!!)) {
                AppInfo.showToast("您已是最新版本")
                return
            }

            // The !! on body, URL and mustUpdate throw when a field is absent, which the outer
            // catch turns into the toast.
            val updateDialog = UpdateDialog(
                this,
                versionBean.versionId!!,
                versionBean.versionBody!!,
                versionBean.downloadUrl!!,
                versionBean.mustUpdate!!
            )
            this.updateDialog = updateDialog
            updateDialog.show()
            return
        }

        AppInfo.showToast("您已是最新版本")
    } catch (e: Exception) {
        AppInfo.showToast("您已是最新版本")
    }

}
