/*
 * Binds each WaterMarkTypeBean of a mutable list to a row, showing its title and coloring that
 * text by the item's selection flag.
 */
package app.core.ui.screen.feature.adapter

import android.graphics.Color
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.bean.WaterMarkTypeBean

// 2131492945: item layout resource id
class StylePopupAdapter(list: MutableList<WaterMarkTypeBean>?) :
    BaseQuickAdapter<WaterMarkTypeBean, BaseViewHolder>(2131492945, list) {

    override fun convert(holder: BaseViewHolder, item: WaterMarkTypeBean) {
        holder.setText(R.id.item_menu_select_tv, item.title)
        // The color follows isSelect on every bind, so a flag change shows only after the row is
        // bound again.
        holder.setTextColor(
            R.id.item_menu_select_tv,
            if (item.isSelect) Color.parseColor("#5B9FE8") else Color.parseColor("#333333")
        )
    }
}
