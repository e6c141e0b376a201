/*
 * Binds each MarkMode to one cell, taking the image from its type, the text from its title and the
 * check from select.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.BaseFragment

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.bean.MarkMode

/** The watermark sheet's grid: each template's thumbnail and title, the selected one checked. */
class MarkSelectAdapter(private val ctx: Context) : BaseQuickAdapter<MarkMode, BaseViewHolder>(R.layout.item_mark_select) {
    @SuppressLint("DiscouragedApi")
    override fun convert(holder: BaseViewHolder, item: MarkMode) {
        // Resolved by name at bind time, e.g. type 7 looks up mipmap ic_mark_7; getIdentifier
        // returns 0 when none exists.
        holder.setImageResource(R.id.item_mark_img, ctx.resources.getIdentifier("ic_mark_${item.type}", "mipmap", ctx.packageName))
        holder.setText(R.id.item_mark_title, item.title)
        // GONE, not INVISIBLE, so the check view takes no space when unselected.
        holder.getView<View>(R.id.item_mark_check).visibility = if (item.select) View.VISIBLE else View.GONE
    }
}
