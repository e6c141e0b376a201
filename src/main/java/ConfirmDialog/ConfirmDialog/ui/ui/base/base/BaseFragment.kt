/*
 * Lazily sets up a fragment's views and data the first time its view exists while the fragment is
 * not hidden. Resume, view creation and unhiding all go through one guarded check. The isLoaded
 * flag, cleared when the view is destroyed, makes setup run once per view instance.
 */
package ConfirmDialog.ConfirmDialog.ui.ui.base.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BaseFragment : Fragment() {
    /**
     * True once setup has run for the current view; subclasses can read it.
     */
    var isLoaded = false

    abstract fun setLayoutResId(): Int
    /**
     * Subclasses may override this to add steps; by default view setup runs before data setup.
     */
    open fun onFragmentFirstVisible() {
        initFView()
        initFData()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(setLayoutResId(), container, false)
    }

    override fun onResume() {
        super.onResume()
        tryLoadIfVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) tryLoadIfVisible()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        tryLoadIfVisible()
    }

    // Runs the first-visible setup once, as soon as the view exists and is not hidden
    private fun tryLoadIfVisible() {
        if (!isLoaded && !isHidden && view != null) {
            onFragmentFirstVisible()
            isLoaded = true
        }
    }

    override fun onDestroyView() {
        isLoaded = false
        super.onDestroyView()
    }

    abstract fun initFView()

    abstract fun initFData()
}
