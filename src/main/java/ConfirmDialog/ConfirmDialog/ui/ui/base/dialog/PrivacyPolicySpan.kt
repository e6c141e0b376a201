/*
 * Turns a run of text into a link that opens H5Activity for a page key and title, with the privacy
 * page as the default.
 */
package ConfirmDialog.ConfirmDialog.ui.ui.base.dialog

import android.content.Intent
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.milavan.hzsc.camera.feature.webview.H5Activity

class PrivacyPolicySpan(
    val mDialog: AgreementDialog,
    val color: Int,
    private val url: String = "privacy_agreement",
    private val title: String = "隐私政策"
) : ClickableSpan() {

    /**
     * Opens H5Activity with the dialog's context, passing the page key (privacy by default), title and type as
     * extras.
     */
    override fun onClick(view: View) {
        val ctx = mDialog.context
        val intent = Intent()
        intent.putExtra("url", url)
        intent.putExtra("title", title)
        intent.putExtra("type", 1)
        intent.setClass(ctx, H5Activity::class.java)
        ctx.startActivity(intent)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        // Paints the link in the given color and removes the underline that ClickableSpan draws by
        // default.
        ds.color = color
        ds.isUnderlineText = false
    }
}
