/*
 * Tests the app's permission handling under Robolectric. It checks checkPermission on a plain
 * activity, and the watermark camera reached from tab 2, whose album and shutter buttons each
 * request their own permission group. A denial is delivered by calling onRequestPermissionsResult
 * directly. After that the request sheet must close, no activity with a component may start, and a
 * PermissionTipDialog with that group's title must show. The tip's settings button then leads to
 * the app details screen.
 */
package com.milavan.hzsc.camera.core

import android.Manifest
import android.content.pm.PackageManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import app.camera.module.common.util.CAMERA_PERMISSIONS
import app.camera.module.common.util.STORAGE_PERMISSIONS
import app.camera.module.common.util.checkPermission
import app.camera.ui.widget.dialog.PermissionTipDialog
import app.camera.ui.widget.dialog.PermissionRequestDialog
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.app.QTMyApplication
import com.milavan.hzsc.camera.feature.TabTestSupport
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
    fun grantedPermissionRunsTheBlockWithoutDialogs() {
        shadowOf(QTMyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        var ran = false
        // With CAMERA already granted the block runs at once, and the null latest dialog confirms
        // that neither the request sheet nor the tip was shown.
        activity.checkPermission(CAMERA_PERMISSIONS, 1) { ran = true }
        assertTrue(ran)
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun theWatermarkToolsAlbumAsksForStorageAndItsShutterForTheCameraEachUnderItsOwnTexts() {
        // the card itself asks for the camera first; the shutter's request comes once it is withdrawn again
        shadowOf(QTMyApplication.getInstance()).grantPermissions(Manifest.permission.CAMERA)
        // startAt(2) stores consent and taps tab 2. The card click then starts another activity,
        // which followStarted builds and returns.
        val main = TabTestSupport.startAt(2).get()
        main.findViewById<android.view.View>(R.id.card_image_watermark).performClick()
        TabTestSupport.idle()
        val camera = TabTestSupport.followStarted(main).get()
        // Local helper used for both buttons. It taps the button, checks the sheet title and the
        // exact permissions requested, denies them all, and returns the still-showing tip so the
        // caller decides how to close it.
        fun deny(button: Int, permissions: Array<String>, sheetTitle: String, tipTitle: String): PermissionTipDialog {
            camera.findViewById<android.view.View>(button).performClick()
            TabTestSupport.idle()
            val sheet = ShadowDialog.getLatestDialog() as PermissionRequestDialog
            assertEquals(sheetTitle, sheet.findViewById<TextView>(R.id.tv_title).text.toString())
            val request = shadowOf(camera).lastRequestedPermission
            assertEquals(permissions.toList(), request.requestedPermissions.toList())
            // The result array is sized to the group, so every requested permission is reported as
            // denied.
            camera.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(permissions.size) { PackageManager.PERMISSION_DENIED })
            TabTestSupport.idle()
            // the system clears the activity's pending request as it answers; this answer comes from the test
            android.app.Activity::class.java.getDeclaredField("mHasCurrentPermissionsRequest").apply { isAccessible = true }.set(camera, false)
            // denied: the sheet closes, nothing opens, and the tip shows in its place
            assertFalse(sheet.isShowing)
            // Drains every started intent. One with a component would mean the denied action
            // opened a screen anyway, while intents without one are allowed.
            assertTrue(generateSequence { shadowOf(camera).nextStartedActivity }.none { it.component != null })
            val tip = ShadowDialog.getLatestDialog() as PermissionTipDialog
            assertTrue(tip.isShowing)
            assertEquals(tipTitle, tip.findViewById<TextView>(R.id.permission_tip_wm_title).text.toString())
            return tip
        }
        deny(R.id.wm_album_button, STORAGE_PERMISSIONS, "存储权限使用说明", "无法使用存储权限").dismiss()
        // CAMERA stayed granted until now only so the card could open the camera screen.
        // Withdrawing it here forces the shutter to ask.
        shadowOf(QTMyApplication.getInstance()).denyPermissions(Manifest.permission.CAMERA)
        val tip = deny(R.id.wm_take_photo_button, CAMERA_PERMISSIONS, "相机权限使用说明", "无法使用相机")
        // "go to settings" opens this app's details page and closes the tip
        tip.findViewById<TextView>(R.id.bt_cancle).performClick()
        // Takes the next intent started by the camera activity, which must be the app-details
        // settings action started by the tip's button.
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(camera).nextStartedActivity.action)
        assertFalse(tip.isShowing)
    }
}
