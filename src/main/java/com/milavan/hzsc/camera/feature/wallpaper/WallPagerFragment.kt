/*
 * Shows the wallpaper category screen. Once the view exists, it pads the top bar below the status
 * bar, switches to dark status-bar icons, and wires six category images. A tap, throttled by
 * RxView, opens WallpaperListActivity with the category label as the "wallpaper_type" extra.
 */
package com.milavan.hzsc.camera.feature.wallpaper

import android.content.Intent
import android.view.View
import ConfirmDialog.ConfirmDialog.ui.ui.base.base.BaseFragment
import app.camera.core.common.util.ClickActions
import com.milavan.hzsc.camera.utils.StatusBarUtils
import com.jakewharton.rxbinding.view.RxView
import com.milavan.hzsc.camera.R
import java.util.concurrent.TimeUnit

class WallPagerFragment : BaseFragment() {

    override fun initFData() {
    }

    override fun setLayoutResId() = R.layout.activity_wall_page

    override fun initFView() {
        StatusBarUtils.setTopPadding(requireActivity(), requireView().findViewById(R.id.wall_page_rl_top))

        //状态栏使用深色图标
        val window = requireActivity().window
        // OR-ing keeps flags already set; a plain
        // assignment would clear them.
        window.decorView.systemUiVisibility =
                window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR


        // Labels are literal strings, so adding a category needs a view id in the layout and a
        // matching actionTo call here.
        actionTo(requireView().findViewById(R.id.iv_katong), "卡通动漫")
        actionTo(requireView().findViewById(R.id.iv_sun_moon), "日月星辰")
        actionTo(requireView().findViewById(R.id.iv_flower), "花花世界")
        actionTo(requireView().findViewById(R.id.iv_geometry), "几何抽象")
        actionTo(requireView().findViewById(R.id.iv_girl), "男神女神")
        actionTo(requireView().findViewById(R.id.iv_decoration), "摆件静物")

    }

    /**
     * Each tap goes through throttleFirst before ClickActions.onClick, which gets onEvent and the
     * click item; the label is sent unchanged.
     */
    private fun actionTo(view: View, name: String) {
        val onEvent = object : ClickActions.OnEvent {
            override fun onEventClick() {
                startActivity(
                    Intent(requireActivity(), WallpaperListActivity::class.java)
                        .putExtra("wallpaper_type", name)
                )
            }

        }
        //2秒内只响应第一次点击
        RxView.clicks(view)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(onEvent, it) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
