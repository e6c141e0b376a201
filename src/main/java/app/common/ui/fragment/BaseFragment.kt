package app.common.ui.fragment

/** Text helpers for the permission tips. */
object BaseFragment {
    @JvmStatic
    fun buildTipPrefix(prefix: String): StringBuilder = StringBuilder(prefix)
}
