/*
 * Passes a row's swipe-open event to the adapter's deleteListener with that row's bean id; close
 * and slide events are ignored.
 */
package app.client.camera.module.feature.countdown.adapter

import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.milavan.hzsc.camera.feature.countdown.bean.CountdownBean

/**
 * 侧滑展开某一项时通知删除监听
 */
class CountdownSwipeListener(
    val adapter: CountdownAdapter, val bean: CountdownBean) : SwipeRevealLayout.SwipeListener {

    override fun onOpened(layout: SwipeRevealLayout?) {
        adapter.deleteListener?.onDelete(bean.id)
    }

    override fun onClosed(layout: SwipeRevealLayout?) {
    }

    override fun onSlide(layout: SwipeRevealLayout?, slideOffset: Float) {
    }
}
