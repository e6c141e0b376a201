/*
 * Binds each item, cast to WaterMarkTypeBean, to a row whose TextView shows the title and whose
 * background, text colour and weight depend on the bean's isSelect flag.
 */
package app.camera.feature.home.adapter

import android.graphics.Color
import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.bean.WaterMarkTypeBean

/**
 * Lists watermark types and highlights the selected one.
 */
class SubTypeAdapter : BaseQuickAdapter<Any, BaseViewHolder>(
    2131492951) {
    override fun convert(holder: BaseViewHolder, item: Any) {
        // Any item that is not a WaterMarkTypeBean makes this cast throw ClassCastException.
        val data = (item as WaterMarkTypeBean)
        val view = holder.getView<TextView>(R.id.tv)
        view.text = data.title
        // Both branches set all three properties because a recycled holder keeps the styling of
        // the row it showed before.
        if (data.isSelect) {
            view.setBackgroundResource(2131165416)
            view.setTextColor(Color.WHITE)
            view.setTypeface(null, Typeface.BOLD)
        } else {
            view.setBackgroundResource(2131165415)
            view.setTextColor(Color.parseColor("#666666"))
            view.setTypeface(null, Typeface.NORMAL)
        }
    }
}
