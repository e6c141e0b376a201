/*
 * Binds each wallpaper row by sizing its image from the row's position, loading the item's url
 * center-cropped with Glide, clipping the image to rounded corners and forwarding throttled taps
 * to the then callback. The tapped item is looked up from the holder's position at tap time, not
 * captured when the row is bound.
 */
package com.milavan.hzsc.camera.feature.wallpaper

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.ImageView
import common.util.AppInfo
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jakewharton.rxbinding.view.RxView
import com.milavan.hzsc.camera.R
import app.camera.core.common.util.ClickActions
import java.util.concurrent.TimeUnit

/**
 * Adapter for the wallpaper list; the items at positions 4 and 7 are shown taller.
 */
class WallpaperListAdapter : BaseQuickAdapter<WallPaperBean, BaseViewHolder>(R.layout.item_wall_paper) {
    /**
     * Receives the tapped item; while it is null, taps do nothing.
     */
    var then: ((WallPaperBean) -> Unit)? = null
    companion object {
        const val SHORT_HEIGHT_DP = 200f
        const val TALL_HEIGHT_DP = 415f
    }

    override fun convert(holder: BaseViewHolder, item: WallPaperBean) {
        val imageView = holder.getView<ImageView>(R.id.iv_wallpaper)
        val position = holder.adapterPosition
        // A negative position means the holder is not attached to a row, so binding stops here.
        if (position < 0) return

        val targetDp = if (position == 4 || position == 7) TALL_HEIGHT_DP else SHORT_HEIGHT_DP
        val heightPx = AppInfo.dp2px(targetDp).toInt()

        val lp = imageView.layoutParams
        // Height is reassigned on every bind because recycled views keep their old size; a view
        // reused from position 4 at position 5 drops from 415dp back to 200dp.
        lp.height = heightPx
        imageView.layoutParams = lp

        Glide.with(imageView)
            .load(item.url)
            .centerCrop()
            .into(imageView)

        applyRoundCorners(imageView, 8f)

        val listener = object : ClickActions.OnEvent {
            override fun onEventClick() {
                // Re-read when tapped, so the item passed matches the row the holder shows now.
                val pos = holder.adapterPosition
                if (pos >= 0) {
                    then?.invoke(getItem(pos))
                }
            }
        }
        // Ignore repeated clicks within two seconds
        RxView.clicks(imageView)
            .throttleFirst(2L, TimeUnit.SECONDS)
            .subscribe { listener.onEventClick() }
    }

    private fun applyRoundCorners(view: ImageView, radiusDp: Float) {
        view.outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(v: View, outline: Outline) {
                // Corner radius and bounds are read when the outline is requested, so they follow
                // the view's current size.
                val radius = AppInfo.dp2px(radiusDp)
                outline.setRoundRect(0, 0, v.width, v.height, radius.toFloat())
            }
        }
        // Without clipping, the outline would not cut the drawn image to rounded corners.
        view.clipToOutline = true
    }
}
