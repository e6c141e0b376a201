/*
 * Clicks each card on the tools tab, which is tab index 2, and checks which activity it starts.
 * The three cards that share SelectPictureActivity must pass camera_type 6, 7 and 8, in card
 * order. The shared test clock is put back in the finally block, so later tests get the normal
 * clock even when an assertion fails here.
 */
package com.milavan.hzsc.camera.feature.imagetools

import android.view.View
import com.milavan.hzsc.camera.feature.TabTestSupport
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.imagetools.format.PhotoFormatListActivity
import com.milavan.hzsc.camera.feature.imagetools.mark.WatermarkCameraActivity
import com.milavan.hzsc.camera.feature.imagetools.picker.SelectPictureActivity
import com.milavan.hzsc.camera.feature.imagetools.stitch.ChoosePictureActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ToolsTabTest {
    @Test
    fun eachCardOpensItsTool() {
        installMediaStore()
        TabTestSupport.useTestClock()
        try {
            val host = TabTestSupport.startAt(2).get()
            val cards = listOf(
                R.id.card_image_stitch to ChoosePictureActivity::class.java,
                R.id.card_image_paint to SelectPictureActivity::class.java,
                R.id.card_image_text to SelectPictureActivity::class.java,
                R.id.card_image_sticker to SelectPictureActivity::class.java,
                R.id.card_image_watermark to WatermarkCameraActivity::class.java,
                R.id.card_image_format to PhotoFormatListActivity::class.java,
            )
            val types = mutableListOf<Int>()
            for ((card, screen) in cards) {
                // Called before every click because the cards are clicked one right after another.
                TabTestSupport.passThrottle()
                host.findViewById<View>(card).performClick()
                TabTestSupport.idle()
                // nextStartedActivity removes the intent it returns, so each pass of the loop sees
                // only the screen its own card opened.
                val started = shadowOf(host).nextStartedActivity
                assertEquals(screen.name, started.component!!.className)
                // Defaults to 0, so a card that omits the extra shows up as 0 and fails the list
                // check below.
                if (screen == SelectPictureActivity::class.java) types.add(started.getIntExtra("camera_type", 0))
            }
            // Paint, text and sticker, in the order the cards are listed above.
            assertEquals(listOf(6, 7, 8), types)
        } finally {
            TabTestSupport.resetClock()
        }
    }
}
