package app.lib.common.base.ui.widget.dialog

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.mine.SettingActivity
import app.core.ui.view.dialog.common.base.BaseDialog

// The app-update dialog: the new version and its notes; "立即更新" opens the download address.
// A forced update (mustUpdate "1" or "true") has no cancel and can't be closed with back.
class UpdateDialog(
    private val activity: SettingActivity,
    private val versionId: String,
    private val versionBody: String,
    private val downloadUrl: String,
    private val mustUpdate: String
) : BaseDialog(activity) {

    val forced: Boolean get() = mustUpdate == "1" || mustUpdate.equals("true", ignoreCase = true)

    override fun getLayoutId(): Int = R.layout.dialog_update

    override fun getWidthRatio(): Float = 0.8f

    override fun initView() {
        setCancelable(!forced)
        findViewById<TextView>(R.id.tv_update_version).text = "发现新版本 V$versionId"
        findViewById<TextView>(R.id.tv_update_body).text = versionBody
        findViewById<TextView>(R.id.tv_update_cancel).apply {
            visibility = if (forced) View.GONE else View.VISIBLE
            setOnClickListener { dismiss() }
        }
        findViewById<TextView>(R.id.tv_update_sure).setOnClickListener {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            if (!forced) dismiss()
        }
    }
}
