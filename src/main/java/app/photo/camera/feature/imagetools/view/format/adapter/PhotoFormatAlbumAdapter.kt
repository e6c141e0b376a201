/*
 * Binds each PhotoFormatAlbumBean to an item_photo_album row for BaseQuickAdapter. convert loads
 * the bean's path into the image view through Glide, using one shared set of request options. It
 * then fills the name, format and time text views.
 */
package app.photo.camera.feature.imagetools.view.format.adapter

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.imagetools.format.bean.PhotoFormatAlbumBean

class PhotoFormatAlbumAdapter(private val mcontext: Context) :
    BaseQuickAdapter<PhotoFormatAlbumBean, BaseViewHolder>(R.layout.item_photo_album) {
    /**
     * Built once per adapter and reused for every row. Glide decodes at 162 by 162 pixels and
     * centre-crops, so a thumbnail's memory cost does not grow with the source image size.
     */
    private val requestOptions = RequestOptions()
        .override(54 * 3, 54 * 3)
        .centerCrop()
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

    override fun convert(holder: BaseViewHolder, item: PhotoFormatAlbumBean) {
        item.apply {
            holder.getView<ImageView>(R.id.image).let { imgView ->
                Glide
                    .with(mcontext)
                    .load(item.path)
                    .apply(requestOptions)
                    .into(imgView)
            }

            holder.setText(R.id.name, name)
            holder.setText(R.id.format, format)
            // A null time is written as empty text, so a recycled row never keeps the previous
            // item's time.
            holder.setText(R.id.time, time ?: "")
        }
    }
}
