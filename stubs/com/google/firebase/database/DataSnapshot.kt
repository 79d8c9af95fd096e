// Stand-in for Firebase Realtime Database (not served by any reachable registry): an immutable copy
// of the data at one location (leaves are Long, Double, Boolean or String; inner nodes read-only Maps).
package com.google.firebase.database

class DataSnapshot internal constructor(val key: String?, private val data: Any?) {

    /** The data: a leaf value, a Map of the children, or null when nothing is there. */
    val value: Any?
        get() = data

    val children: Iterable<DataSnapshot>
        get() {
            val node = data as? Map<*, *> ?: return emptyList()
            return node.map { (childKey, childData) -> DataSnapshot(childKey as String, childData) }
        }

    fun child(path: String): DataSnapshot {
        var childKey = key
        var node = data
        for (segment in Store.split(path)) {
            childKey = segment
            node = (node as? Map<*, *>)?.get(segment)
        }
        return DataSnapshot(childKey, node)
    }

    /** The data converted to [valueType] (Int, Long, Boolean, String); null when nothing is there. */
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(valueType: Class<T>): T? {
        val v = data ?: return null
        val converted: Any = when (valueType) {
            Int::class.java, Int::class.javaObjectType -> (v as? Number)?.toInt()
            Long::class.java, Long::class.javaObjectType -> (v as? Number)?.toLong()
            Double::class.java, Double::class.javaObjectType -> (v as? Number)?.toDouble()
            Boolean::class.java, Boolean::class.javaObjectType -> v as? Boolean
            String::class.java -> v as? String
            else -> if (valueType.isInstance(v)) v else null
        } ?: throw IllegalStateException(
            "Failed to convert value of type ${v.javaClass.name} to ${valueType.name} at $key")
        return converted as T
    }

    override fun toString(): String = "DataSnapshot { key = $key, value = $data }"
}
