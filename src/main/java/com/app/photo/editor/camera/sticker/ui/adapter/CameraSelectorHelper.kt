/*
 * Renders TextColorBean items into item_selector rows, tinting the card with the bean's color
 * string and showing the selector icon for the selected one.
 */
package com.app.photo.editor.camera.sticker.ui.adapter

import android.graphics.Color
import androidx.cardview.widget.CardView
import com.milavan.hzsc.camera.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.app.photo.editor.camera.sticker.ui.bean.TextColorBean

class TextColorAdapter: BaseQuickAdapter<TextColorBean, BaseViewHolder>(R.layout.item_selector){
    override fun convert(holder: BaseViewHolder, item: TextColorBean) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        holder.getView<CardView>(R.id.cardView).setCardBackgroundColor(Color.parseColor(item.color))
        // The no-arg TextColorBean constructor sets false, so only the primary constructor can
        // pass null here.
        holder.setVisible(R.id.iv_camera_selector,item.isSelected!!)
    }

}
