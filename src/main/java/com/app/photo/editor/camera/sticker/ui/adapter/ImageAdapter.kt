package com.app.photo.editor.camera.sticker.ui.adapter

import com.milavan.hzsc.camera.R
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class StickerAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.item_click_show_view) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        // Items must be Int resource ids; any other item type throws ClassCastException before convert runs.
        holder.setImageResource(2131296380,item)
    }
}
