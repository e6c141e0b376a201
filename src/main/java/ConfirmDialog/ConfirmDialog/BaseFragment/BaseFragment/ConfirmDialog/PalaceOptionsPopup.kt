/*
 * Shows a focusable popup of six option views and reports the tapped one to listener as a number
 * from 1 to 6. The constructor inflates the layout, makes it the window content and sizes the
 * window to wrap it. It then looks up the six views and wires each one to dismiss the popup and
 * notify listener.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ConfirmDialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import com.milavan.hzsc.camera.R

class PalaceOptionsPopup(ctx: Context) : PopupWindow(ctx) {
    /**
     * Receives the 1-based position of the tapped option, following the order option1 to option6
     * rather than any view id.
     */
    interface OnOptionSelectedListener {
        fun onOptionSelected(option: Int)
    }

    /**
     * Read only when a tap happens, so it can be set after construction; while it is null a tap
     * just dismisses the popup.
     */
    @JvmField
    var listener: OnOptionSelectedListener? = null
    @JvmField
    var contentView: View? = null
    @JvmField
    var option1: CheckedTextView? = null
    @JvmField
    var option2: CheckedTextView? = null
    @JvmField
    var option3: CheckedTextView? = null
    @JvmField
    var option4: CheckedTextView? = null
    @JvmField
    var option5: CheckedTextView? = null
    @JvmField
    var option6: CheckedTextView? = null

    init {
        contentView = LayoutInflater.from(ctx).inflate(R.layout.camera_encoder_surfaces_inflater, null, false)
        setContentView(contentView)

        setAnimationStyle(android.R.style.Animation_Dialog)

        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable plus outside-touchable, with a background set, lets a tap outside the window
        // or Back dismiss the popup.
        isTouchable = true
        isFocusable = true
        isOutsideTouchable = true
        // popup background drawable
        setBackgroundDrawable(ContextCompat.getDrawable(ctx, 2131165367))

        // A lookup yields null if the id is not in the inflated layout, and the safe call below
        // then leaves that option without a click handler.
        option1 = contentView?.findViewById(R.id.adhoc_newsFragment_list)
        option2 = contentView?.findViewById(R.id.adhoc_pageFragment_list)
        option3 = contentView?.findViewById(R.id.adhoc_navigationFragment_list)
        option4 = contentView?.findViewById(R.id.adhoc_galleryFragment_list)
        option5 = contentView?.findViewById(R.id.master_videoListFragment_list)
        option6 = contentView?.findViewById(R.id.index_adapterFragment_listview)

        // Set click listeners to handle the options
        option1?.setOnClickListener {
            // Dismissing before the callback means the listener always sees the popup already
            // closed.
            dismiss()
            listener?.onOptionSelected(1)
        }
        option2?.setOnClickListener {
            dismiss()
            listener?.onOptionSelected(2)
        }
        option3?.setOnClickListener {
            dismiss()
            listener?.onOptionSelected(3)
        }
        option4?.setOnClickListener {
            dismiss()
            listener?.onOptionSelected(4)
        }
        option5?.setOnClickListener {
            dismiss()
            listener?.onOptionSelected(5)
        }
        option6?.setOnClickListener {
            dismiss()
            listener?.onOptionSelected(6)
        }
    }
}
