/*
 * Binds each TextColorBean to a paint-color row: the card is tinted with the parsed color and the
 * selector icon shows when isSelected is true.
 */
package com.app.photo.editor.camera.sticker.ui.adapter

import android.graphics.Color
import androidx.cardview.widget.CardView
import com.milavan.hzsc.camera.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.app.photo.editor.camera.sticker.ui.bean.TextColorBean

class PaintColorAdapter: BaseQuickAdapter<TextColorBean, BaseViewHolder>(2131493030) {
    /**
     * Runs on every bind, so a recycled row always takes its color and selector state from the
     * current item.
     */
    override fun convert(holder: BaseViewHolder, item: TextColorBean) {
        // Same rules as TextColorAdapter: a TextColorBean item, a parseable color and a
        // non-null visible.
        holder.getView<CardView>(R.id.cardView).setCardBackgroundColor(Color.parseColor(item.color))
        holder.setVisible(R.id.iv_camera_selector,item.isSelected!!)
    }

}
