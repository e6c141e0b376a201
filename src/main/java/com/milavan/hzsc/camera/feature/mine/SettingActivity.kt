/*
 * Shows the settings screen as a side drawer: a tap on the mask beside it closes the screen, and
 * each row opens a screen or starts an action. initV sizes the drawer and sets up the
 * filing-record link, and initD fills in the version label and wires every row to a click handler
 * throttled to one click per two seconds. The update check runs in a main-thread coroutine whose
 * Job is kept in requestJob and cancelled in onDestroy. clearUserRunnable turns off push, resets
 * the agreement flag and finishes every activity on the shared stack. onCreate and finish set
 * custom enter and exit transitions.
 */
package com.milavan.hzsc.camera.feature.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.jakewharton.rxbinding.view.RxView
import com.umeng.analytics.MobclickAgent
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.app.QTMyApplication
import com.milavan.hzsc.camera.bean.QTUpdateRequest
import com.milavan.hzsc.camera.feature.base.QTBaseActivity
import com.milavan.hzsc.camera.feature.webview.H5Activity
import common.util.AppInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.lib.common.base.ui.widget.dialog.UpdateDialog
import app.main.feature.core.ui.user.dialog.CancelAccountDialog
import app.main.feature.core.ui.user.dialog.RevokeAgreementDialog
import app.camera.module.common.util.invokeAction
import app.camera.module.common.util.showToast
import com.milavan.hzsc.camera.utils.StatusBarUtils
import lib.base.core.common.util.ActivityStackManager
import lib.base.core.common.util.SharedPrefsUtils
import app.camera.core.common.util.ClickActions
import lib.base.core.common.util.SpHelper
import java.util.concurrent.TimeUnit

class SettingActivity : QTBaseActivity() {
    var unregisterDialog: CancelAccountDialog? = null
    var revokeAgreementDialog: RevokeAgreementDialog? = null

    // 关闭推送、重置协议状态并结束所有页面
    val clearUserRunnable = Runnable {
        // Passing null drops every pending callback and message on this handler, including any
        // further post of this runnable.
        mainHandler.removeCallbacksAndMessages(null)
        if (SpHelper.instance == null) {
            // Creates the shared helper from the application context when none exists yet, so the
            // non-null assertion below holds.
            SpHelper.instance = SpHelper(QTMyApplication.getInstance().applicationContext)
        }
        val spHelper = SpHelper.instance!!
        val value: Any = false
        // The value is a Boolean, so the simple name is "Boolean" and only the putBoolean branch
        // runs; the other branches handle values of other types.
        val simpleName = value.javaClass.simpleName
        val editor = spHelper.preferences.edit()
        when (simpleName) {
            "String" -> editor.putString("isPush", value as String)
            "Integer" -> editor.putInt("isPush", value as Int)
            "Boolean" -> editor.putBoolean("isPush", value as Boolean)
            "Float" -> editor.putFloat("isPush", value as Float)
            "Long" -> editor.putLong("isPush", value as Long)
        }
        // commit writes synchronously, so "isPush" is stored before the app_config edit, which
        // apply writes asynchronously.
        editor.commit()

        SharedPrefsUtils.getSharedPreferences("app_config").sp.edit()
            .putBoolean("agreement_status", false).apply()

        // 依次结束栈中所有页面
        val stackManager = ActivityStackManager.getInstance()
        // Each pass takes the top activity, removes it from the stack and finishes it, so the
        // stack shrinks by one until it is empty. For example, a stack [Main, Setting] finishes
        // Setting first, then Main, and then returns.
        while (true) {
            val activity: Activity? = if (stackManager.activityStack.isEmpty()) {
                null
            } else {
                stackManager.activityStack.lastElement()
            }
            if (activity == null) {
                stackManager.activityStack.clear()
                return@Runnable
            }
            if (stackManager.activityStack.contains(activity)) {
                stackManager.activityStack.remove(activity)
                activity.finish()
            }
        }
    }
    var confirmUnregisterDialog: CancelAccountDialog? = null

    override fun finish() {
        super.finish()
        // Passes 0 for the incoming animation and a fixed resource id for the outgoing one, so
        // closing plays only an exit animation.
        overridePendingTransition(0, 2130772000)
    }

    override fun getAppTheme(): Int {
        return 2131755287
    }

    override fun initD() {
        // 获取版本号
        val packageInfo: PackageInfo = packageManager.getPackageInfo(this.packageName, 0)
        // Uses this app's own package info; a null versionName would make the label read "Vnull".
        findViewById<TextView>(R.id.tv_code).text = "V" + packageInfo.versionName
        // 更新版本
        val versionClick = object : ClickActions.OnEvent {
            override fun onEventClick() {
                MobclickAgent.onEvent(this@SettingActivity, "jcgx")

                //获取升级信息
                val requestBody = QTUpdateRequest()
                requestBody.appSource = "ymxj"
                requestBody.channelName = AppInfo.metaData("cpt_chl")

                requestBody.configKey = "version_message_info"
                // Without a network the request is never built into a coroutine and only a toast
                // is shown.
                if (AppInfo.isNetworkAvailable()) {
                    // The Job is kept so onDestroy can cancel it; each click replaces the stored
                    // reference with the newest job.
                    requestJob = CoroutineScope(Dispatchers.Main).launch {
                        this@SettingActivity.checkUpdate(requestBody)
                    }
                } else {
                    showToast("网络连接失败")
                }
            }
        }
        // throttleFirst lets the first click through and drops any others for two seconds. For
        // example, taps at 0 s, 1 s and 2.5 s trigger the handler at 0 s and 2.5 s.
        RxView.clicks(findViewById<LinearLayout>(R.id.cl_version))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(versionClick, it) }
        // 意见
        val opinionClick = object : ClickActions.OnEvent {
            override fun onEventClick() {
                this@SettingActivity.invokeAction(FeedbackMenuAction(this@SettingActivity))
            }
        }
        RxView.clicks(findViewById<LinearLayout>(R.id.cl_opinion))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(opinionClick, it) }

        // 关于我们
        val aboutClick = object : ClickActions.OnEvent {
            override fun onEventClick() {
                this@SettingActivity.invokeAction(AboutUsMenuAction(this@SettingActivity))
            }
        }
        RxView.clicks(findViewById<LinearLayout>(R.id.cl_about))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(aboutClick, it) }
        val agreementClick = object : ClickActions.OnEvent {
            override fun onEventClick() {
                this@SettingActivity.invokeAction(UserAgreementMenuAction(this@SettingActivity))
            }

        }
        RxView.clicks(findViewById<LinearLayout>(R.id.rl_xy))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(agreementClick, it) }

        val privacyClick = object : ClickActions.OnEvent {
            override fun onEventClick() {
                this@SettingActivity.invokeAction(PrivacyMenuAction(this@SettingActivity))
            }

        }
        RxView.clicks(findViewById<LinearLayout>(R.id.cl_privacy))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(privacyClick, it) }

        val deleteUserClick = object : ClickActions.OnEvent {
            override fun onEventClick() {
                this@SettingActivity.invokeAction(RevokeAgreementMenuAction(this@SettingActivity))
            }
        }
        RxView.clicks(findViewById<LinearLayout>(R.id.rl_delete_user))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(deleteUserClick, it) }

        // A missing metadata value becomes "", which contains no substring, so the unregister row
        // stays visible.
        var channel = AppInfo.metaData("cpt_chl") ?: ""

        if (channel.contains("vivo")){
            findViewById<LinearLayout>(R.id.rl_account_unregist).visibility = View.GONE
        }

        val unregistClick = object : ClickActions.OnEvent {
            override fun onEventClick() {
                this@SettingActivity.invokeAction(UnregisterAccountMenuAction(this@SettingActivity))
            }
        }
        RxView.clicks(findViewById<LinearLayout>(R.id.rl_account_unregist))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(unregistClick, it) }

    }

    override fun initImmersionBar() {
        ImmersionBar.with(this)
            .transparentStatusBar()
            .transparentNavigationBar()
            .statusBarDarkFont(true)
            .init()
    }

    override fun initV(savedInstanceState: Bundle?) {
        AppInfo.put("isFirst1", true)

        val rlTop = findViewById<LinearLayout>(R.id.rl_top)
        StatusBarUtils.setTopPadding(this,rlTop)

        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR


        val drawerLayout = findViewById<LinearLayout>(R.id.ll_setting_drawer)
        val lp = findViewById<LinearLayout>(R.id.ll_setting_drawer).layoutParams
        // The drawer takes 82% of the screen width, truncated to an integer. For example, 1080 px
        // gives 885.6, which becomes 885.
        lp.width = (resources.displayMetrics.widthPixels * 0.82f).toInt()
        drawerLayout.layoutParams = lp

        // The mask fills the area beside the drawer, so tapping outside the drawer closes the
        // screen.
        findViewById<View>(R.id.v_setting_mask).setOnClickListener {
            finish()
        }
        // The empty listener makes the drawer clickable, so taps inside it are consumed and do not
        // reach the views behind it.
        findViewById<LinearLayout>(R.id.ll_setting_drawer).setOnClickListener {

        }

        // OR-ing in the underline flag keeps the paint's other flags set.
        findViewById<TextView>(R.id.tv_setting_bah).paint.flags =
            findViewById<TextView>(R.id.tv_setting_bah).paint.flags or Paint.UNDERLINE_TEXT_FLAG
        val recordClick = object : ClickActions.OnEvent {
            override fun onEventClick() {
                val context: Context = this@SettingActivity
                val intent = Intent()
                intent.putExtra("url", "https://beian.miit.gov.cn/#/Integrated/recordQuery")
                intent.putExtra("title", "备案")
                intent.putExtra("type", 0)
                // H5Activity receives the page address, a title and type 0 as extras.
                intent.setClass(context, H5Activity::class.java)
                context.startActivity(intent)
            }

        }
        RxView.clicks(findViewById<TextView>(R.id.tv_setting_bah))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(recordClick, it) }
    }

    override fun setLayoutId(): Int {
        return 2131492901
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only an enter animation is set here; finish sets the matching exit animation.
        overridePendingTransition(2130771999, 0)
    }

    /**
     * 活动销毁时清除相关连接
     */
    override fun onDestroy() {
        super.onDestroy()

        // Cancels a running update check so it does not continue after the activity is gone; the
        // safe call skips this when no check was started.
        requestJob?.cancel()
    }

    override fun onPause() {
        super.onPause()
        AppInfo.put("isFirst", true)
    }


    var updateDialog: UpdateDialog? = null


    var requestJob: Job? = null



    /**
     * Bound to the main looper, so anything posted here runs on the UI thread.
     */
    var mainHandler: Handler = Handler(Looper.getMainLooper())

}
