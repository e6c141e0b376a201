/*
 * Shows a dialog whose only content is one message text, inflated from a layout in onCreateView
 * and filled in onViewCreated. The text comes from messageResId, falling back to a default
 * progress string when it is null.
 */
package app.camera.module.common.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.milavan.hzsc.camera.R

import androidx.fragment.app.DialogFragment

class MessageDialogFragment : DialogFragment() {
    
    /**
     * Must be set before the view is created; null selects the default progress string.
     */
    var messageResId : kotlin.Int? = null
    /**
     * Read only in onAttach, so setting it after attachment does nothing.
     */
    var dismissOnAttach = false
    
    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        if (dismissOnAttach) {
            dismiss()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
            inflater.inflate(
                    R.layout.dialog_hold_on,
                    container,
                    false
            )

    override fun onDestroyView() {
        super.onDestroyView()
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<TextView>(R.id.tvMessage).text = getString(messageResId ?: R.string.txt_default_progress)
    }
}
