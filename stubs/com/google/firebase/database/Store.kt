// Stand-in for Firebase Realtime Database (not served by any reachable registry): the process-wide
// in-memory tree behind FirebaseDatabase, with its value listeners. Not part of the Firebase API.
// It starts, and returns when its root is removed, in the state the office server is set up in:
// Offices_Data/Offices_Count = 0 (no office made yet).
package com.google.firebase.database

import android.os.Handler
import android.os.Looper

internal object Store {
    private const val KEY_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz"

    private class Watch(val path: List<String>, val listener: ValueEventListener)

    private val lock = Any()

    /** Leaves are Long, Double, Boolean or String; inner nodes non-empty MutableMaps; null = empty. */
    private var root: Any? = setUp()
    private val watches = ArrayList<Watch>()
    private var lastKeyTime = 0L
    private var keyCount = 0L

    /** The office server's set-up state: the number of offices made so far, 0. */
    private fun setUp(): Any? = linkedMapOf<String, Any>("Offices_Data" to linkedMapOf<String, Any>("Offices_Count" to 0L))

    fun split(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }

    /** 8 characters of time, then 12 of a counter: later keys sort after earlier ones. */
    fun newKey(): String = synchronized(lock) {
        lastKeyTime = maxOf(lastKeyTime, System.currentTimeMillis())
        keyCount++
        encode(lastKeyTime, 8) + encode(keyCount, 12)
    }

    private fun encode(number: Long, width: Int): String {
        val out = CharArray(width)
        var rest = number
        for (i in width - 1 downTo 0) {
            out[i] = KEY_CHARS[(rest and 63).toInt()]
            rest = rest ushr 6
        }
        return String(out)
    }

    fun readOnce(path: List<String>, listener: ValueEventListener) {
        val snapshot = synchronized(lock) { snapshotAt(path) }
        deliver(listener, snapshot)
    }

    fun listen(path: List<String>, listener: ValueEventListener) {
        val snapshot = synchronized(lock) {
            watches.add(Watch(path, listener))
            snapshotAt(path)
        }
        deliver(listener, snapshot)
    }

    fun unlisten(path: List<String>, listener: ValueEventListener) {
        synchronized(lock) { watches.removeAll { it.path == path && it.listener === listener } }
    }

    fun write(changes: List<Pair<List<String>, Any?>>) {
        val normalized = changes.map { (path, value) -> path to normalize(value) }
        val events = ArrayList<Pair<ValueEventListener, DataSnapshot>>()
        synchronized(lock) {
            // Unlike Firebase, which would notify listeners of the empty tree, watchers here are
            // dropped without a call.
            if (normalized.size == 1 && normalized[0].first.isEmpty() && normalized[0].second == null) {
                // Removing the root resets the whole stand-in backend.
                root = setUp()
                watches.clear()
                com.google.firebase.auth.Accounts.clear()
                return
            }
            val touched = watches.filter { w -> normalized.any { (path, _) -> related(w.path, path) } }
            val before = touched.map { copy(valueAt(it.path)) }
            for ((path, value) in normalized) {
                root = put(root, path, 0, value)
            }
            touched.forEachIndexed { i, w ->
                val after = copy(valueAt(w.path))
                if (after != before[i]) events.add(w.listener to DataSnapshot(w.path.lastOrNull(), after))
            }
        }
        for ((listener, snapshot) in events) deliver(listener, snapshot)
    }

    private fun deliver(listener: ValueEventListener, snapshot: DataSnapshot) {
        Handler(Looper.getMainLooper()).post { listener.onDataChange(snapshot) }
    }

    private fun related(a: List<String>, b: List<String>): Boolean {
        val n = minOf(a.size, b.size)
        return a.subList(0, n) == b.subList(0, n)
    }

    private fun snapshotAt(path: List<String>) = DataSnapshot(path.lastOrNull(), copy(valueAt(path)))

    private fun valueAt(path: List<String>): Any? {
        var node = root
        for (segment in path) node = (node as? Map<*, *>)?.get(segment) ?: return null
        return node
    }

    @Suppress("UNCHECKED_CAST")
    private fun put(node: Any?, path: List<String>, i: Int, value: Any?): Any? {
        if (i == path.size) return value
        val map = node as? MutableMap<String, Any> ?: LinkedHashMap()
        val child = put(map[path[i]], path, i + 1, value)
        if (child == null) map.remove(path[i]) else map[path[i]] = child
        return if (map.isEmpty()) null else map
    }

    /** The value as stored: numbers as Long (Double only when fractional), maps as nodes, no empty nodes. */
    private fun normalize(value: Any?): Any? = when (value) {
        null -> null
        is String, is Boolean -> value
        is Int, is Long, is Short, is Byte -> (value as Number).toLong()
        is Double, is Float -> {
            val d = (value as Number).toDouble()
            if (d == Math.rint(d) && Math.abs(d) < 9.0E18) d.toLong() else d
        }
        is Map<*, *> -> {
            val map = LinkedHashMap<String, Any>()
            for ((k, v) in value) {
                val child = normalize(v)
                if (child != null) map[k.toString()] = child
            }
            if (map.isEmpty()) null else map
        }
        else -> throw IllegalArgumentException("Cannot store a value of type ${value.javaClass.name}")
    }

    /** A read-only deep copy, children in Firebase key order. */
    private fun copy(node: Any?): Any? {
        if (node !is Map<*, *>) return node
        val out = LinkedHashMap<String, Any?>()
        for (k in node.keys.map { it as String }.sortedWith(KEY_ORDER)) out[k] = copy(node[k])
        return java.util.Collections.unmodifiableMap(out)
    }

    private val INT_KEY = Regex("0|-?[1-9][0-9]{0,9}")

    private fun intKey(key: String): Int? = if (INT_KEY.matches(key)) key.toIntOrNull() else null

    /** Keys that are 32-bit integers first, numerically; then the rest as strings. */
    private val KEY_ORDER = Comparator<String> { a, b ->
        val x = intKey(a)
        val y = intKey(b)
        when {
            x != null && y != null -> x.compareTo(y)
            x != null -> -1
            y != null -> 1
            else -> a.compareTo(b)
        }
    }
}
