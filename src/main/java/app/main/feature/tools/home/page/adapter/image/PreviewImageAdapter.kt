/*
 * Shows a list of image sources in a RecyclerView, one image per row. setNewInstance replaces the
 * whole list and redraws every row. onCreateViewHolder inflates the row layout, and
 * onBindViewHolder has Glide load the string at that position into the row's image view.
 */
package app.main.feature.tools.home.page.adapter.image

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.milavan.hzsc.camera.R

class PreviewImageAdapter(val context: Context) :
    RecyclerView.Adapter<PreviewImageAdapter.ViewHolder>() {

    /**
     * Starts empty, so no rows are shown until setNewInstance is called.
     */
    private var pages: List<String> = ArrayList()

    override fun getItemCount(): Int {
        return pages.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        Glide.with(context)
            .load(pages[position])
            .into(holder.imageView)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflate = LayoutInflater.from(context)
            .inflate(R.layout.featureb_imgtool_preview_image_item, parent, false)
        return ViewHolder(inflate)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun setNewInstance(pages: List<String>) {
        // Keeps a reference to the caller's list rather than a copy.
        this.pages = pages
        // Rebinds every row, because no per-item change is worked out.
        notifyDataSetChanged()
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(R.id.iv_preview_image)
    }
}
