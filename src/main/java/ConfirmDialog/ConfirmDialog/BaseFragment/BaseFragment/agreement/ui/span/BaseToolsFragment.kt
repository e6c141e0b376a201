/*
 * Builds a tools screen from one fixed layout and sends taps on six tool card images to their own
 * handlers. onCreateView inflates the layout; onViewCreated then calls
 * StatusBarUtils.setLightStatusBar with true and wires each card. Each card's clicks go through a
 * two-second throttleFirst and then to ClickActions.onClick with that card's handler. Every
 * handler gets the fragment cast to ToolsFragment.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.agreement.ui.span

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.jakewharton.rxbinding.view.RxView
import com.milavan.hzsc.camera.R
import java.util.concurrent.TimeUnit
import app.camera.core.common.util.ClickActions
import com.milavan.hzsc.camera.utils.StatusBarUtils
import app.camera.ui.main.home.tools.page.FormatClickHandler
import app.main.feature.tools.home.page.fragment.PaintClickHandler
import app.main.feature.tools.home.page.fragment.StickerClickHandler
import app.camera.ui.main.home.tools.page.StitchClickHandler
import app.camera.ui.main.home.tools.page.TextClickHandler
import app.camera.ui.main.home.tools.page.ToolsFragment
import app.main.feature.tools.home.page.fragment.WatermarkClickHandler

abstract class BaseToolsFragment : Fragment() {
    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself; attaching it here too would add it twice.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // layout resource id
        return inflater.inflate(2131492938, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This works only when the concrete subclass is ToolsFragment; any other subclass throws
        // ClassCastException here before any card is wired.
        val fragment = this as ToolsFragment

        // The fragment is attached by the time onViewCreated runs, so requireActivity returns the
        // host activity here.
        fragment.requireActivity().let {
            StatusBarUtils.setLightStatusBar(it, true)
        }

        // Each card ignores further taps for two seconds after a click
        val stitchImage = fragment.requireView().findViewById<ImageView>(R.id.card_image_stitch)
        val stitchEvent: ClickActions.OnEvent = StitchClickHandler(fragment)
        // throttleFirst keeps the first tap and drops later ones until two seconds have passed
        // since it: taps at 0 s, 1.5 s and 2.1 s give handler calls at 0 s and 2.1 s only.
        RxView.clicks(stitchImage)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(stitchEvent, it) }

        // Each card has its own throttled stream, so a stitch tap does not block a paint tap made
        // right after it.
        val paintImage = fragment.requireView().findViewById<ImageView>(R.id.card_image_paint)
        val paintEvent: ClickActions.OnEvent = PaintClickHandler(fragment)
        RxView.clicks(paintImage)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(paintEvent, it) }

        val textImage = fragment.requireView().findViewById<ImageView>(R.id.card_image_text)
        val textEvent: ClickActions.OnEvent = TextClickHandler(fragment)
        RxView.clicks(textImage)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(textEvent, it) }

        val stickerImage = fragment.requireView().findViewById<ImageView>(R.id.card_image_sticker)
        val stickerEvent: ClickActions.OnEvent = StickerClickHandler(fragment)
        RxView.clicks(stickerImage)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(stickerEvent, it) }

        // Each handler is built once here and reused for every tap that gets through the throttle.
        val watermarkImage = fragment.requireView().findViewById<ImageView>(R.id.card_image_watermark)
        val watermarkEvent: ClickActions.OnEvent = WatermarkClickHandler(fragment)
        RxView.clicks(watermarkImage)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(watermarkEvent, it) }

        val formatImage = fragment.requireView().findViewById<ImageView>(R.id.card_image_format)
        val formatEvent: ClickActions.OnEvent = FormatClickHandler(fragment)
        RxView.clicks(formatImage)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(formatEvent, it) }
    }
}
