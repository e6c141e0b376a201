package com.milavan.hzsc.camera.core

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.camera.module.common.util.CAMERA_PERMISSIONS
import app.camera.module.common.util.checkPermission
import app.camera.ui.widget.dialog.PermissionTipDialog
import app.camera.ui.widget.dialog.ShutterHandler
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.app.QTMyApplication
import com.tencent.mmkv.MMKV
import common.util.AppInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PermissionAndStoreTest {

    @Test
    fun flagsWrittenThroughAppInfoReadBackThroughMmkv() {
        assertTrue(org.robolectric.RuntimeEnvironment.getApplication() is QTMyApplication)
        AppInfo.putBoolean("isFirst1", true)
        AppInfo.putInt("countdown_id", 7)
        AppInfo.put("user_agreement", "http://localhost/agreement")
        assertTrue(MMKV.defaultMMKV().decodeBool("isFirst1"))
        assertEquals(7, MMKV.defaultMMKV().decodeInt("countdown_id"))
        assertEquals("http://localhost/agreement", AppInfo.get("user_agreement"))
    }

    @Test
    fun grantedPermissionRunsTheBlockWithoutDialogs() {
        shadowOf(QTMyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var ran = false
        activity.checkPermission(CAMERA_PERMISSIONS, 1) { ran = true }
        assertTrue(ran)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun deniedPermissionShowsTheRequestSheetThenTheSettingsTip() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var ran = false
        activity.checkPermission(CAMERA_PERMISSIONS, 1) { ran = true }
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = ShadowDialog.getLatestDialog() as ShutterHandler
        assertEquals("相机权限使用说明", sheet.findViewById<TextView>(R.id.tv_title).text.toString())

        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED)
        )
        shadowOf(Looper.getMainLooper()).idle()

        assertFalse(ran)
        assertFalse(sheet.isShowing)
        val tip = ShadowDialog.getLatestDialog() as PermissionTipDialog
        assertTrue(tip.isShowing)
        assertEquals("无法使用相机", tip.findViewById<TextView>(R.id.permission_tip_wm_title).text.toString())
        // "go to settings" opens this app's details page and closes the tip
        tip.findViewById<TextView>(R.id.bt_cancle).performClick()
        assertEquals(
            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            shadowOf(activity).nextStartedActivity.action
        )
        assertFalse(tip.isShowing)
    }
}
