/*
 * Binds each item, cast to MarkMode, to a row that shows its title and an image background.
 */
package app.camera.feature.home.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.bean.MarkMode

class WaterMarkAdapter : BaseQuickAdapter<Any, BaseViewHolder>(
    2131492950) {
    override fun convert(holder: BaseViewHolder, item: Any) {
        val bean = item as MarkMode
        // The bean's url field is passed as a drawable resource id, not as a link.
        holder.setBackgroundResource(R.id.img, bean.url)
        holder.setText(R.id.tv, bean.title)
    }


}
