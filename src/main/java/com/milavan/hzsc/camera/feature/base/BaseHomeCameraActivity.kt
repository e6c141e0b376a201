/*
 * Sets up the home camera screen. onCreate fixes the theme, layout, portrait orientation and
 * status bar, then fills state on the HomeCameraActivity subclass and wires each control to its
 * own click handler. The cast to HomeCameraActivity means any other subclass fails with
 * ClassCastException at that point. Preview size, camera executor, display listener and location
 * callback are stored on the subclass before the posted startCamera runs, so that queued call
 * finds them set. Every handler receives the same activity and is driven by an RxView click stream
 * with throttleFirst, whose window ranges from 100 ms to 2 s depending on the control.
 */
package com.milavan.hzsc.camera.feature.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Size
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.view.PreviewView
import app.camera.ui.home.feature.actions.BackHandler
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.home.handler.CancelHandler
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ui.camera.ContinuousHandler
import app.camera.ui.home.handler.click.JigsawHandler
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ui.home.JigsawReturnHandler
import app.camera.location.service.util.LocationHandler
import app.core.module.home.capture.listener.LocationClickHandler
import ConfirmDialog.ConfirmDialog.module.module.home.callback.HomeCityCallback
import app.camera.ui.home.feature.actions.PalaceHandler
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ui.camera.ProportionHandler
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ui.camera.ReturnHandler
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.listener.click.SwitchCameraHandler
import app.core.module.home.capture.listener.TakePictureHandler
import app.camera.ui.home.handler.click.TipCloseHandler
import app.camera.ui.home.handler.click.UploadHandler
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.home.ChoosePictureRefreshAction.WatermarkHandler
import com.milavan.hzsc.camera.utils.StatusBarUtils
import com.gyf.immersionbar.ImmersionBar
import com.jakewharton.rxbinding.view.RxView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.bean.MarkMode
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import common.util.AppInfo
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * 相机Activity的基类
 */
abstract class BaseHomeCameraActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate and setContentView so that the views inflated
        // from the layout pick up its attributes.
        setTheme(2131755016)
        super.onCreate(savedInstanceState)
        setContentView(2131493017)
        // Any exception from the orientation request is swallowed, so setup continues with
        // whatever orientation the system keeps.
        try {
            // 竖屏展示
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }

        // The chained status bar settings only take effect once init is called at the end of the
        // chain.
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .statusBarColor(2131034210)
            .init()

        // 以下初始化作用于子类HomeCameraActivity
        val activity = this as HomeCameraActivity
        // Both flags are written as true on every creation of the activity, replacing any value
        // stored earlier under the same keys.
        AppInfo.put("isedit", true)
        AppInfo.put("isFirst1", true)
        val background = activity.findViewById<RelativeLayout>(R.id.home_camera_ll_bg)
        StatusBarUtils.setTopPadding(activity, background)
        // getParcelableExtra returns null when the intent carries no "markMode" extra, so markMode
        // can be null from here on.
        activity.markMode = activity.intent.getParcelableExtra<MarkMode>("markMode")
        activity.intent.getBooleanExtra("isTake", false)
        activity.intent.getIntExtra("type", 1)
        // The preview is as wide as the screen, and its height is that width times ratio43,
        // truncated. For example, 1080 wide with ratio43 4/3 gives 1080x1440.
        activity.previewSize = Size(
            activity.previewWidth(),
            (activity.ratio43 * activity.previewWidth()).toInt()
        )
        // A single-thread executor runs submitted tasks one at a time in submission order. It is
        // created before startCamera is posted, so it already exists when that call runs.
        activity.cameraExecutor = Executors.newSingleThreadExecutor()
        // With a null handler, DisplayManager delivers display callbacks on the calling thread's
        // looper, which here is the main thread.
        activity.displayManager.registerDisplayListener(activity.displayListener, null)
        // post queues startCamera to run after onCreate returns. By then updateLayout has
        // already applied the layout params.
        activity.findViewById<PreviewView>(R.id.home_camera_previewView).post { activity.startCamera() }
        // The !! below throws NullPointerException if instance is null. Assigning callback
        // replaces any callback set earlier on the object that instance returns.
        activity.locationHandler = LocationHandler.instance
        activity.locationHandler!!.callback = HomeCityCallback(activity)
        // The cast throws ClassCastException unless the preview's parent supplies
        // FrameLayout.LayoutParams. The params are stored before updateLayout is called.
        activity.previewParams = activity.findViewById<PreviewView>(R.id.home_camera_previewView)
            .layoutParams as FrameLayout.LayoutParams
        activity.updateLayout()

        // 点击事件，throttleFirst 防止重复点击
        val backView = activity.findViewById<ImageView>(R.id.home_camera_image_back)
        val backHandler = BackHandler(activity)
        // throttleFirst passes a tap and drops further taps for the next 2 s. For example, taps at
        // 0 s, 1.5 s and 2.5 s deliver only the ones at 0 s and 2.5 s.
        RxView.clicks(backView)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { backHandler.onEventClick() }

        val proportionView = activity.findViewById<TextView>(R.id.home_camera_image_proportion)
        val proportionHandler = ProportionHandler(activity)
        // The proportion control has the shortest window, 100 ms, so quick repeated taps mostly
        // get through. Taps at 0, 50 and 150 ms deliver 0 and 150 ms.
        RxView.clicks(proportionView)
            .throttleFirst(100, TimeUnit.MILLISECONDS)
            .subscribe { proportionHandler.onEventClick() }

        val switchView = activity.findViewById<ImageView>(R.id.home_camera_image_switch)
        val switchHandler = SwitchCameraHandler(activity)
        RxView.clicks(switchView)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { switchHandler.onEventClick() }

        val jigsawView = activity.findViewById<TextView>(R.id.home_camera_image_jigsaw)
        val jigsawHandler = JigsawHandler(activity)
        // A 500 ms window lets jigsaw toggles follow each other faster than the 2 s controls. Taps
        // at 0, 300 and 600 ms deliver 0 and 600 ms.
        RxView.clicks(jigsawView)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe { jigsawHandler.onEventClick() }

        val jigsawReturnView = activity.findViewById<ImageView>(R.id.home_camera_jigsaw_return)
        val jigsawReturnHandler = JigsawReturnHandler(activity)
        RxView.clicks(jigsawReturnView)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { jigsawReturnHandler.onEventClick() }

        val palacesView = activity.findViewById<TextView>(R.id.home_camera_image_palaces)
        val palaceHandler = PalaceHandler(activity)
        RxView.clicks(palacesView)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { palaceHandler.onEventClick() }

        val takePictureView = activity.findViewById<ImageView>(R.id.home_camera_image_take_picture)
        val takePictureHandler = TakePictureHandler(activity)
        // The 1000 ms window allows at most one handled capture tap per second. Taps at 0, 0.6 and
        // 1.1 s deliver 0 and 1.1 s, so a double tap does not reach the handler twice.
        RxView.clicks(takePictureView)
            .throttleFirst(1000, TimeUnit.MILLISECONDS)
            .subscribe { takePictureHandler.onEventClick() }

        val cancelView = activity.findViewById<ImageView>(R.id.home_camera_image_cancel)
        val cancelHandler = CancelHandler(activity)
        RxView.clicks(cancelView)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { cancelHandler.onEventClick() }

        val continuousView = activity.findViewById<TextView>(R.id.home_camera_image_continuous)
        val continuousHandler = ContinuousHandler(activity)
        // The continuous control shares the 500 ms window of the jigsaw control.
        RxView.clicks(continuousView)
            .throttleFirst(500, TimeUnit.MILLISECONDS)
            .subscribe { continuousHandler.onEventClick() }

        val tipCloseView = activity.findViewById<ImageView>(R.id.home_camera_tip_close)
        val tipCloseHandler = TipCloseHandler(activity)
        RxView.clicks(tipCloseView)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { tipCloseHandler.onEventClick() }

        val returnView = activity.findViewById<TextView>(R.id.home_camera_image_return)
        val returnHandler = ReturnHandler(activity)
        RxView.clicks(returnView)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { returnHandler.onEventClick() }

        val uploadView = activity.findViewById<ImageView>(R.id.home_camera_image_upload)
        val uploadHandler = UploadHandler(activity)
        RxView.clicks(uploadView)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { uploadHandler.onEventClick() }

        val watermarkLayout = activity.findViewById<LinearLayout>(R.id.ll_shuiyin)
        val watermarkHandler = WatermarkHandler(activity)
        // The whole LinearLayout is the click target, so taps anywhere inside it, not only on a
        // child view, reach the watermark handler.
        RxView.clicks(watermarkLayout)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { watermarkHandler.onEventClick() }

        val locationLayout = activity.findViewById<LinearLayout>(R.id.ll_weizhi_nom)
        val locationClickHandler = LocationClickHandler(activity)
        // As with the watermark row, the entire layout is the click target, with the common 2 s
        // window.
        RxView.clicks(locationLayout)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { locationClickHandler.onEventClick() }
    }
}
