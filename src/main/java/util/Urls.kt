package util

import java.net.URLEncoder

/** [url] without its `_t` cache-bust parameters (the fragment is kept). */
fun cleanUrl(url: String): String {
    val hashAt = url.indexOf('#').let { if (it < 0) url.length else it }
    val base = url.substring(0, hashAt)
    val queryAt = base.indexOf('?')
    // With no query the URL comes back unchanged, fragment included.
    if (queryAt < 0) return url
    // Empty pieces from "&&" or a trailing '&' go too; e.g. "a?_t=1&b=2#f" becomes "a?b=2#f".
    val kept = base.substring(queryAt + 1).split('&').filter { it.isNotEmpty() && it.substringBefore('=') != "_t" }
    val query = if (kept.isEmpty()) "" else kept.joinToString("&", "?")
    return base.substring(0, queryAt) + query + url.substring(hashAt)
}

/** [url] with `key=value` (URL-encoded) added to its query, before any fragment. */
fun appendQueryParam(url: String, key: String, value: String): String {
    val hashAt = url.indexOf('#').let { if (it < 0) url.length else it }
    val base = url.substring(0, hashAt)
    val separator = when {
        '?' !in base -> "?"
        // A base ending in '?' or '&' already ends with a separator.
        base.endsWith('?') || base.endsWith('&') -> ""
        else -> "&"
    }
    return base + separator + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value, "UTF-8") +
        url.substring(hashAt)
}
