package app.shared.common.text

object StringUtil {
    /** A builder that starts with prefix (file names, log lines). */
    @JvmStatic
    fun buildName(prefix: String): StringBuilder = StringBuilder(prefix)
}
