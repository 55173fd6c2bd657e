/*
 * Holds string-keyed values, by default in a thread-safe ConcurrentHashMap.
 */
package app.properties

import java.util.concurrent.ConcurrentHashMap

data class Properties(val data: MutableMap<String, Any> = ConcurrentHashMap()) {

    /**
     * A null value fails the cast to Any and throws.
     */
    fun <T> put(key: String, value: T) { data.put(key, value as Any) }
}
