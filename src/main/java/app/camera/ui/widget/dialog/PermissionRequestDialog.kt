/*
 * Shows a full-width dialog pinned to the top of the screen that explains why a permission is
 * being requested. onCreate sets the layout and window geometry, and show() fills the title, body
 * text and image according to permissionType.
 */
package app.camera.ui.widget.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.milavan.hzsc.camera.R

class PermissionRequestDialog(mContext: Context, var permissionType: Int) : Dialog(mContext) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(2131492934)
        window!!.setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        window!!.setGravity(Gravity.TOP)
        // Replaces the semi-opaque background set above with a fully transparent drawable, so this
        // transparent one is the background the window keeps.
        window!!.setBackgroundDrawable(ColorDrawable(0))
    }


    override fun show() {
        // super.show() runs first because on first display it triggers onCreate, which installs
        // the layout; before that, findViewById would find none of these views.
        super.show()
        if (permissionType == 1) {
            findViewById<TextView>(R.id.tv_title).text = "相机权限使用说明"
            findViewById<TextView>(R.id.tv_content).text = "用于拍摄图片和视频，请开启权限，方便您继续使用功能"
            findViewById<ImageView>(R.id.im_image).setImageResource(2131558499)
        } else if (permissionType == 2 || permissionType == 4) {
            findViewById<TextView>(R.id.tv_title).text = "存储权限使用说明"
            findViewById<TextView>(R.id.tv_content).text = "用于保存图片到相册，请开启存储权限"
            findViewById<ImageView>(R.id.im_image).setImageResource(2131558500)
        } else if (permissionType == 3) {
            findViewById<TextView>(R.id.tv_title).text = "位置权限使用说明"
            findViewById<TextView>(R.id.tv_content).text = "基于您的位置信息提供打卡水印设置，请开启权限"
            findViewById<ImageView>(R.id.im_image).setImageResource(2131558501)
        }

    }
}
