/*
 * Runs HomeCameraActivity under Robolectric with native graphics and the ShadowAddressBook shadow.
 * It reaches the activity as a user would, from the home tab's 工作打卡 template, or builds it from an
 * Intent when no template is wanted. The RxJava computation scheduler is replaced by a
 * TestScheduler, so tap can step past the buttons' throttle windows. Captures go through the
 * activity's cameraExecutor, so shoot and second wait on it before draining the main looper. The
 * tests cover preview proportions, dragging the mark, single shots and bursts saved to the album,
 * jigsaw grids, the template sheet, location lookups and the camera permission flow.
 */
package com.milavan.hzsc.camera.feature.camera

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.provider.MediaStore
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.view.PreviewView
import androidx.recyclerview.widget.RecyclerView
import app.camera.location.service.util.LocationHandler
import app.camera.ui.widget.dialog.PermissionTipDialog
import app.camera.ui.widget.dialog.PermissionRequestDialog
import app.main.module.camera.ui.view.dialog.common.CustomTwoTextAlertDialog
import com.amap.api.location.AMapLocationClient
import com.chad.library.adapter.base.BaseQuickAdapter
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.app.QTMyApplication
import com.milavan.hzsc.camera.bean.MarkMode
import com.milavan.hzsc.camera.feature.imagetools.FakeMediaStore
import common.util.AppInfo
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ConfirmDialog.MarkDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Locale
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowAddressBook::class])
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomeCameraActivityTest {
    /**
     * One TestScheduler per test instance. It moves only through tap's advanceTimeBy, so throttle
     * windows never close on wall-clock time.
     */
    private val clock = TestScheduler()
    private lateinit var activity: HomeCameraActivity

    @Before
    fun setUp() {
        // the buttons' throttleFirst windows run on this clock, so taps a test makes are not dropped
        RxJavaHooks.setOnComputationScheduler { clock }
        // Every test starts with a plain 64×48 picture on StandInCamera; tests that check pixels
        // or failures replace it after opening.
        StandInCamera.picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
    }

    @After
    fun tearDown() {
        // Restores RxJava's own schedulers so later test classes do not inherit this clock.
        RxJavaHooks.reset()
        StandInCamera.picture = null
    }

    /**
     * Grants on the Application, whose shadow answers the permission checks the activities make.
     */
    private fun grant(vararg permissions: String) = shadowOf(QTMyApplication.getInstance()).grantPermissions(*permissions)

    /**
     * From the app's start: the home tab, then a tap on the template 工作打卡 (type 5) in its grid.
     * Only a camera opened without a template (no one reaches it that way from the start) is built directly.
     */
    private fun open() {
        // startAt(1) stores consent and lands on the home tab.
        val main = com.milavan.hzsc.camera.feature.TabTestSupport.startAt(1).get()
        // Pops every intent started so far, so the one followStarted reads later is the camera
        // started by the grid tap.
        while (shadowOf(main).nextStartedActivity != null) { }
        // single fails unless exactly one fragment of that class is attached.
        val home = main.supportFragmentManager.fragments
            .single { it.javaClass.name == "watermark.app.ui.main.home.fragment.HomeFragment" }
        val grid = home.requireView().findViewById<RecyclerView>(R.id.rcv_water_mark)
        @Suppress("UNCHECKED_CAST")
        val position = (grid.adapter as BaseQuickAdapter<Any, *>).data.indexOfFirst { (it as MarkMode).type == 5 && it.title == "工作打卡" }
        assertTrue("工作打卡 is on the home tab", position >= 0)
        // Scrolling first makes the RecyclerView bind a holder at that position; otherwise
        // findViewHolderForAdapterPosition returns null for an off-screen item.
        grid.scrollToPosition(position)
        idle()
        grid.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
        activity = com.milavan.hzsc.camera.feature.TabTestSupport.followStarted(main).get() as HomeCameraActivity
        idle()
    }

    private fun open(mark: MarkMode?) {
        // A null mark puts a null extra, giving a camera opened without a template.
        val intent = Intent(RuntimeEnvironment.getApplication(), HomeCameraActivity::class.java).putExtra("markMode", mark)
        activity = Robolectric.buildActivity(HomeCameraActivity::class.java, intent).setup().get()
        idle()
    }

    /**
     * Runs only what is due now without moving the looper clock, unlike second, which lets a full
     * second pass.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : View> v(id: Int): T = activity.findViewById(id)

    private fun tap(id: Int) {
        v<View>(id).performClick()
        // Three seconds is past the throttle window, so the next tap counts. The looper is drained
        // afterwards so the click's effects reach the views.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        idle()
    }

    private fun waitUntil(what: String, done: () -> Boolean) {
        // At most 300 rounds of 20 ms (about 6 s) before failing. done is checked before the first
        // sleep, so a condition that already holds returns at once.
        repeat(300) {
            if (done()) return
            Thread.sleep(20)
            idle()
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** One shutter tap; the stand-in camera writes on the camera executor, the screen updates on the main thread. */
    private fun shoot() {
        tap(R.id.home_camera_image_take_picture)
        // get() blocks until the empty task has run on cameraExecutor; idle then runs the
        // main-thread updates that were posted.
        activity.cameraExecutor.submit {}.get()
        idle()
    }

    /** Lets the clock run a second: countdown ticks and burst shots. */
    private fun second() {
        // Lets one second of main-looper time pass, so delayed countdown ticks and burst shots
        // fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        activity.cameraExecutor.submit {}.get()
        idle()
    }

    /**
     * Counts only MediaStore inserts under DCIM/水印相机, so rows inserted elsewhere are ignored.
     */
    private fun albumRows() = shadowOf(activity.contentResolver).insertStatements
        .filter { it.contentValues.getAsString(MediaStore.MediaColumns.RELATIVE_PATH) == "DCIM/水印相机" }

    private fun visible(id: Int) = v<View>(id).visibility == View.VISIBLE

    @Test
    fun opensWithTheTemplateOnA34PreviewAndTheMarkDragsWithinIt() {
        grant(Manifest.permission.CAMERA)
        open()
        val width = activity.resources.displayMetrics.widthPixels
        assertEquals("3:4", v<TextView>(R.id.home_camera_image_proportion).text.toString())
        // 3:4 means height = width × 4 / 3 in integer maths; for example, 1080 wide gives 1440.
        assertEquals(width * 4 / 3, v<PreviewView>(R.id.home_camera_previewView).layoutParams.height)
        assertEquals("工作打卡", v<TextView>(R.id.mark_title).text.toString())

        val mark = v<FrameLayout>(R.id.home_camera_mark).getChildAt(0)
        // Events carry view-local coordinates, so the mark moves by the pointer's offset from the
        // down event.
        fun touch(action: Int, x: Float, y: Float) = mark.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, 100f, 100f)
        touch(MotionEvent.ACTION_MOVE, 130f, 140f)
        // The move from (100,100) to (130,140) shifts the mark by (30,40), so it started at the
        // preview's top-left.
        assertEquals(30, activity.markMode!!.left)
        assertEquals(40, activity.markMode!!.top)
        // dragged past the preview's corner it stops at the edge
        touch(MotionEvent.ACTION_MOVE, 5000f, 5000f)
        // Clamped to the right edge: left = width − mark width, so a 1080-wide screen and a
        // 300-wide mark give 780.
        assertEquals(width - mark.measuredWidth, activity.markMode!!.left)
        assertEquals(width * 4 / 3 - mark.measuredHeight, (mark.layoutParams as FrameLayout.LayoutParams).topMargin)
        // on the square preview the corner is the square's: the mark stays whole inside it
        tap(R.id.home_camera_image_proportion)
        assertEquals("1:1", v<TextView>(R.id.home_camera_image_proportion).text.toString())
        touch(MotionEvent.ACTION_MOVE, 9000f, 9000f)
        assertEquals(width - mark.measuredWidth, activity.markMode!!.left)
        // On 1:1 the preview is only width tall, so top clamps to width − mark height instead of
        // width × 4 / 3 − mark height.
        assertEquals(width - mark.measuredHeight, activity.markMode!!.top)
    }

    @Test
    fun singleShotShowsThePhotoThenUploadSavesItToTheAlbum() {
        grant(Manifest.permission.CAMERA)
        val store = FakeMediaStore.install()
        open()
        // the front lens: the shot comes out mirrored, red on the right of the supplied picture
        StandInCamera.picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).apply {
            eraseColor(Color.RED)
            Canvas(this).apply { clipRect(32, 0, 64, 48); drawColor(Color.BLUE) }
        }
        tap(R.id.home_camera_image_switch)
        shoot()
        waitUntil("the photo") { v<ImageView>(R.id.home_camera_image_show).drawable != null }
        // The captured file exists and is non-empty before any saving to the album is asked for.
        assertTrue(File(activity.capturedImage!!.path!!).length() > 0)
        assertTrue(visible(R.id.home_camera_image_return) && visible(R.id.home_camera_image_upload) && visible(R.id.home_camera_mark))
        assertFalse(visible(R.id.home_camera_previewView) || visible(R.id.home_camera_image_take_picture))

        tap(R.id.home_camera_image_upload)
        // the storage permission first: its request sheet, then the user's grant
        assertTrue((ShadowDialog.getLatestDialog() as PermissionRequestDialog).isShowing)
        // No album row exists yet, because saving waits for the storage answer.
        assertEquals(0, albumRows().size)
        val request = shadowOf(activity).lastRequestedPermission
        grant(*request.requestedPermissions)
        // Grants the permissions on the Application first and then reports them granted, so checks
        // made after the callback also succeed.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        waitUntil("the album") { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        assertEquals(1, albumRows().size)
        val saved = store.saved().single().second!!
        // Samples at 1/8 and 7/8 of the width at mid height. Blue on the left and red on the right
        // show that the saved image is the mirror of the supplied picture.
        val left = saved.getPixel(saved.width / 8, saved.height / 2)
        val right = saved.getPixel(saved.width * 7 / 8, saved.height / 2)
        assertTrue(Color.blue(left) > 200 && Color.red(left) < 60 && Color.red(right) > 200 && Color.blue(right) < 60)
        // A second of looper time lets the screen return from the photo to the live preview.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(visible(R.id.home_camera_image_take_picture) && visible(R.id.home_camera_previewView))
        assertFalse(visible(R.id.home_camera_complete_all))
    }

    @Test
    fun proportionCyclesAndSwitchFlipsTheCamera() {
        grant(Manifest.permission.CAMERA)
        open()
        val width = activity.resources.displayMetrics.widthPixels
        // Full mode fills the screen below the top bar: the screen height minus the bar's bottom
        // edge.
        val full = activity.resources.displayMetrics.heightPixels - v<View>(R.id.home_camera_top_all).bottom
        // Each tap moves the cycle from 3:4 to 1:1, 9:16, full and back to 3:4. The heights for
        // 9:16 and 3:4 are computed in float and truncated by toInt.
        for ((text, height) in listOf("1:1" to width, "9:16" to (16f / 9f * width).toInt(), "full" to full, "3:4" to (4f / 3f * width).toInt())) {
            tap(R.id.home_camera_image_proportion)
            assertEquals(text, v<TextView>(R.id.home_camera_image_proportion).text.toString())
            assertEquals(height, v<PreviewView>(R.id.home_camera_previewView).layoutParams.height)
        }
        assertEquals(CameraSelector.DEFAULT_BACK_CAMERA, activity.cameraSelector)
        tap(R.id.home_camera_image_switch)
        assertEquals(CameraSelector.DEFAULT_FRONT_CAMERA, activity.cameraSelector)
        tap(R.id.home_camera_image_switch)
        assertEquals(CameraSelector.DEFAULT_BACK_CAMERA, activity.cameraSelector)
    }

    @Test
    fun continuousCyclesSingleFiveTenAndTheTipCloseReturnsToSingle() {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        open()
        val tip = v<TextView>(R.id.home_camera_tip_continuous_model)
        // Taps cycle from single to 5, then 10, then back to single. After the wrap
        // continuousState is 1 and the burst tip is gone.
        tap(R.id.home_camera_image_continuous)
        assertEquals("5张连拍模式", tip.text.toString())
        // Burst mode hides the watermark button and the mark.
        assertFalse(visible(R.id.ll_shuiyin) || visible(R.id.home_camera_mark))
        tap(R.id.home_camera_image_continuous)
        assertEquals("10张连拍模式", tip.text.toString())
        tap(R.id.home_camera_image_continuous)
        assertEquals(1, activity.continuousState)
        assertFalse(visible(R.id.home_camera_tip_continuous))
        assertTrue(visible(R.id.ll_shuiyin) && visible(R.id.home_camera_mark))

        tap(R.id.home_camera_image_continuous)
        // Closing the tip also leaves burst mode; the location row stays visible.
        tap(R.id.home_camera_tip_close)
        assertEquals(1, activity.continuousState)
        assertFalse(visible(R.id.home_camera_tip_continuous))
        assertTrue(visible(R.id.ll_weizhi))
    }

    @Test
    fun burstOfFiveCountsDownThenSavesFivePhotos() {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        open()
        tap(R.id.home_camera_image_continuous)
        // Starting a burst swaps the shutter for cancel and shows a countdown from 3.
        tap(R.id.home_camera_image_take_picture)
        assertTrue(visible(R.id.home_camera_image_cancel) && visible(R.id.home_camera_chronometer))
        assertFalse(visible(R.id.home_camera_image_take_picture))
        assertEquals("3", v<TextView>(R.id.home_camera_chronometer).text.toString())
        for (left in listOf("2", "1")) {
            // each tick runs a few ms late, as on a busy main thread
            ShadowSystemClock.advanceBy(Duration.ofMillis(1005))
            idle()
            assertEquals(left, v<TextView>(R.id.home_camera_chronometer).text.toString())
        }
        // One more second ends the countdown, then one second per shot covers the five shots.
        repeat(1 + 5) { second() }
        waitUntil("the last shot") { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        assertEquals(5, albumRows().size)
        // the last shot's photo, still loading as the camera comes back, does not cover the live preview
        repeat(25) { Thread.sleep(20); idle() }
        assertNull(v<ImageView>(R.id.home_camera_image_show).drawable)
        assertTrue(visible(R.id.home_camera_previewView))
        assertTrue(visible(R.id.home_camera_image_take_picture) && visible(R.id.home_camera_tip_continuous))
        assertFalse(visible(R.id.home_camera_image_cancel))

        // a second burst whose last photo cannot be saved still ends with the camera back
        tap(R.id.home_camera_image_take_picture)
        // Three countdown seconds and four shots pass. The picture is cleared before the fifth
        // shot, so that shot cannot be saved, leaving 5 + 4 = 9 rows and the failure toast.
        repeat(3 + 4) { second() }
        StandInCamera.picture = null
        second()
        assertEquals(9, albumRows().size)
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast())
        assertTrue(visible(R.id.home_camera_image_take_picture) && visible(R.id.home_camera_previewView))
        assertFalse(visible(R.id.home_camera_image_cancel))
    }

    @Test
    fun cancelStopsARunningBurst() {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        open()
        tap(R.id.home_camera_image_continuous)
        tap(R.id.home_camera_image_take_picture)
        // Three countdown seconds plus two shots.
        repeat(3 + 2) { second() }
        waitUntil("two shots") { albumRows().size == 2 && activity.capturedImage != null }
        tap(R.id.home_camera_image_cancel)
        waitUntil("the album") { ShadowToast.getTextOfLatestToast() == "已保存到相册" }
        // Five more seconds would bring more shots if the cancel had not stopped the burst.
        repeat(5) { second() }
        // the two burst shots and the picture the cancel saves; no more shots come
        assertEquals(3, albumRows().size)
        assertTrue(visible(R.id.home_camera_image_take_picture))
    }

    @Test
    fun jigsawTwoByTwoFillsItsFourCellsShotByShot() {
        grant(Manifest.permission.CAMERA)
        open()
        // Jigsaw mode shows the grid picker and its return button and hides the watermark,
        // location, mark and burst controls.
        tap(R.id.home_camera_image_jigsaw)
        assertTrue(visible(R.id.home_camera_image_palaces) && visible(R.id.home_camera_jigsaw_return))
        assertFalse(visible(R.id.ll_shuiyin) || visible(R.id.ll_weizhi) || visible(R.id.home_camera_mark) || visible(R.id.home_camera_image_continuous))
        tap(R.id.home_camera_jigsaw_return)
        assertFalse(activity.jigsawEnabled || visible(R.id.home_camera_image_palaces))
        assertTrue(visible(R.id.home_camera_image_continuous) && visible(R.id.ll_shuiyin))

        tap(R.id.home_camera_image_jigsaw)
        tap(R.id.home_camera_image_palaces)
        // option1 is checked when the popup opens; choosing option2 closes the popup and shows the
        // 2×2 grid.
        val popup = activity.popupWindow!!
        assertTrue(popup.isShowing && popup.option1!!.isChecked)
        popup.option2!!.performClick()
        idle()
        assertFalse(popup.isShowing)
        assertTrue(visible(R.id.jigsaw_grid2))

        val frame = v<View>(R.id.home_camera_jigsaw)
        val cells = (2131297024..2131297027).map { v<ImageView>(it) }
        cells.forEachIndexed { i, cell ->
            shoot()
            waitUntil("cell ${i + 1}") { cell.drawable != null }
            if (i == 0) {
                // the preview moves on to the top-right cell, a quarter of the frame
                assertEquals(Gravity.END or Gravity.TOP, activity.previewParams!!.gravity)
                // After the first shot the preview moves to the top-right cell and is half the
                // frame wide, one quarter of the frame's area.
                assertEquals(frame.width / 2, activity.previewParams!!.width)
            }
        }
        // With all four cells filled, upload shows and the live preview is gone.
        assertTrue(visible(R.id.home_camera_image_upload))
        assertFalse(visible(R.id.home_camera_previewView))
    }

    @Test
    fun watermarkSheetChecksTheCurrentTemplateAndRedrawsOnChoice() {
        grant(Manifest.permission.CAMERA)
        open()
        tap(R.id.ll_shuiyin)
        val sheet = ShadowDialog.getLatestDialog() as MarkDialog
        assertTrue(sheet.isShowing)
        val list = sheet.findViewById<RecyclerView>(R.id.recycler_view)!!
        @Suppress("UNCHECKED_CAST")
        val templates = (list.adapter as BaseQuickAdapter<MarkMode, *>).data
        // The sheet lists 73 templates, and only the current one, type 5, is marked selected.
        assertEquals(73, templates.size)
        assertEquals(listOf(5), templates.filter { it.select }.map { it.type })

        // Choosing position 1 redraws the mark with 春意盎然 and closes the sheet.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle()
        assertEquals("春意盎然", v<TextView>(R.id.mark_title).text.toString())
        assertFalse(sheet.isShowing)

        tap(R.id.ll_shuiyin)
        // iv_off clears the template and removes the mark view from its container.
        sheet.findViewById<View>(R.id.iv_off)!!.performClick()
        assertNull(activity.markMode)
        assertEquals(0, v<FrameLayout>(R.id.home_camera_mark).childCount)
    }

    /** The location service is one for the process: point its client at this run's platform services. */
    private fun locationServicesOfThisRun(): LocationManager {
        // LocationHandler.instance lives for the whole process, so its client's private context is
        // set by reflection to this run's Application. The returned LocationManager is the one
        // whose shadow the test configures.
        val field = AMapLocationClient::class.java.getDeclaredField("context")
        field.isAccessible = true
        field.set(LocationHandler.instance.mLocationClient, QTMyApplication.getInstance())
        return activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    }

    /**
     * CAMERA is included so opening the camera raises no permission sheet ahead of the location
     * steps.
     */
    private val locationPermissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS)

    @Test
    fun locationFromTheDevicePositionShowsCityAndPlaceInTheMark() {
        grant(*locationPermissions)
        open()
        val manager = locationServicesOfThisRun()
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // A GPS fix stamped with the current time. The mark shows the address the test sets next
        // on ShadowAddressBook.
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 30.27; longitude = 120.06; time = System.currentTimeMillis()
        })
        ShadowAddressBook.address = Address(Locale.CHINA).apply {
            adminArea = "浙江省"; locality = "杭州市"; subLocality = "西湖区"; featureName = "西溪湿地"; postalCode = "310000"
        }
        v<View>(R.id.ll_weizhi_nom).performClick()
        // The progress bar shows at once, before the looper has run the lookup.
        assertTrue(visible(R.id.pb_weizhi_progress))
        idle()
        // The city and featureName are joined with "·"; the same string is also stored under
        // location_city_aoiname.
        assertEquals("杭州市·西溪湿地", v<TextView>(R.id.mark_location).text.toString())
        assertEquals("杭州市·西溪湿地", AppInfo.getString("location_city_aoiname"))
        assertTrue(visible(R.id.ll_weizhi_nom))
        assertFalse(visible(R.id.pb_weizhi_progress))
        // Cleared because the field is static and would otherwise carry over to later tests.
        ShadowAddressBook.address = null
    }

    @Test
    fun locationFailuresTellWhatIsMissing() {
        grant(*locationPermissions)
        // Without a template, tapping location shows a CustomTwoTextAlertDialog instead of
        // starting a lookup.
        open(mark = null)
        tap(R.id.ll_weizhi_nom)
        val tip = ShadowDialog.getLatestDialog() as CustomTwoTextAlertDialog
        assertTrue(tip.isShowing)
        tip.dismiss()

        open()
        val manager = locationServicesOfThisRun()
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)
        // With Wi-Fi up and no position set, an enabled GPS gives 定位失败 and a disabled GPS gives
        // 请打开系统定位开关.
        for ((gps, toast) in listOf(true to "定位失败", false to "请打开系统定位开关")) {
            shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, gps)
            tap(R.id.ll_weizhi_nom)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
        }
        // Null capabilities on the active network count as offline, which gives 请连接网络, and the
        // location row stays usable.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, null)
        tap(R.id.ll_weizhi_nom)
        assertEquals("请连接网络", ShadowToast.getTextOfLatestToast())
        assertTrue(visible(R.id.ll_weizhi_nom))
    }

    @Test
    fun withoutCameraPermissionTheRequestSheetThenTheSettingsTipShow() {
        // No permission was granted, so opening the camera raises the request sheet for CAMERA
        // alone.
        open()
        val sheet = ShadowDialog.getLatestDialog() as PermissionRequestDialog
        assertTrue(sheet.isShowing)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        idle()
        assertTrue((ShadowDialog.getLatestDialog() as PermissionTipDialog).isShowing)
        // After the denial the tip shows, and imageCapture stays null because the camera was never
        // bound.
        assertNull(activity.imageCapture)

        // The back button finishes the activity even while the camera is unavailable.
        tap(R.id.home_camera_image_back)
        assertTrue(activity.isFinishing)
    }
}
