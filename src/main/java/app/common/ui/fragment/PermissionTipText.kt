package app.common.ui.fragment

/** Text helpers for the permission tips. */
object PermissionTipText {
    @JvmStatic
    fun buildTipPrefix(prefix: String): StringBuilder = StringBuilder(prefix)
}
