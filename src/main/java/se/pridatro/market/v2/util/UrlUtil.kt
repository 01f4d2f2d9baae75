package se.pridatro.market.v2.util

/**
 * URL string helpers.
 */
object UrlUtil {

    /**
     * Adds a query parameter such as "prefetch=true" before any fragment:
     * "https://a.example/p" gives "https://a.example/p?prefetch=true",
     * "https://a.example/p?x=1#top" gives "https://a.example/p?x=1&prefetch=true#top".
     */
    fun appendQueryParam(uri: String, param: String): String {
        val hashIndex = uri.indexOf('#')
        val base = if (hashIndex >= 0) uri.substring(0, hashIndex) else uri
        val fragment = if (hashIndex >= 0) uri.substring(hashIndex) else ""
        val separator = when {
            !base.contains('?') -> "?"
            base.endsWith("?") || base.endsWith("&") -> ""
            else -> "&"
        }
        return base + separator + param + fragment
    }
}
