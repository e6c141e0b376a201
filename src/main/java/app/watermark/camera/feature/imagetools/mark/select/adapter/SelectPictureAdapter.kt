/*
 * Shows a grid where type 0 items use one layout and type 1 items show a picture with a selection
 * flag, with the bean's type choosing the layout. Taps on the three registered views arrive as
 * child clicks, and getSelectedPath reads the selection back from the adapter's data.
 */
package app.watermark.camera.feature.imagetools.mark.select.adapter

import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavan.hzsc.camera.R
import app.watermark.camera.feature.imagetools.mark.select.model.SelectPictureBean

class SelectPictureAdapter(list: MutableList<SelectPictureBean>?) : BaseMultiItemQuickAdapter<SelectPictureBean, BaseViewHolder>(list) {


    init {
        addItemType(0, R.layout.layout_mark_listitem_camera)
        addItemType(1, R.layout.layout_mark_listitem_picture)

        addChildClickViewIds(R.id.iv_mark_photo,R.id.iv_photo,R.id.iv_flag)
    }

    /**
     * Only type 1 rows are bound here; type 0 rows keep their layout as inflated.
     */
    override fun convert(holder: BaseViewHolder, item: SelectPictureBean) {
        when(holder.itemViewType){
            1 -> {//图片
                val iv_photo = holder.getView<ImageView>(R.id.iv_photo)
                val iv_flag = holder.getView<ImageView>(R.id.iv_flag)
                Glide.with(context)
                    .load(item.path)
                    .apply(
                        RequestOptions()
                            .centerCrop()
                            .placeholder(R.mipmap.glide_error_img)
                            .error(R.mipmap.glide_error_img))
                    .into(iv_photo)

                // The flag stays visible in both states; only its icon shows the selection.
                if (item.isSelected){
                    iv_flag.setImageResource(R.mipmap.ic_mark_select_selected)
                    iv_flag.visibility = View.VISIBLE
                }else{
                    iv_flag.setImageResource(R.mipmap.ic_mark_select_default)
                    iv_flag.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Returns the path of the first selected type 1 item, so any later selected items are ignored;
     * returns null when none is selected.
     */
    fun getSelectedPath():String?{
        for (bean in data) {
            if (bean.type == 1){
                if (bean.isSelected){
                    return bean.path
                }
            }
        }
        return null
    }
}
