package app.lib.common.base.version

object VersionUtils {
    // True when the server's dotted version is newer than the current one, compared part by part
    // as numbers ("1.0.10" > "1.0.9"); missing parts count as 0, a part's non-digits are ignored.
    @JvmStatic
    fun needsUpdate(current: String, server: String): Boolean {
        val a = current.split(".").map { part -> part.filter { it.isDigit() }.toIntOrNull() ?: 0 }
        val b = server.split(".").map { part -> part.filter { it.isDigit() }.toIntOrNull() ?: 0 }
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0 }
            val y = b.getOrElse(i) { 0 }
            if (x != y) return y > x
        }
        return false
    }
}
