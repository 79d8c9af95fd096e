// Stand-in for Firebase Realtime Database (not served by any reachable registry): a location in the
// in-memory tree. Writes complete at once and return a finished Task.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseReference internal constructor(private val path: List<String>) {

    /** Last path segment, null at the root. */
    val key: String?
        get() = path.lastOrNull()

    fun child(path: String): DatabaseReference = DatabaseReference(this.path + Store.split(path))

    fun push(): DatabaseReference = DatabaseReference(path + Store.newKey())

    /** Int/Long/Boolean/String/Double or a Map of those; null removes. */
    fun setValue(value: Any?): Task<Void> {
        Store.write(listOf(path to value))
        return Tasks.forResult(null)
    }

    /** Keys may be paths ("a/b"); a null value removes that child. */
    fun updateChildren(update: Map<String, Any?>): Task<Void> {
        Store.write(update.map { (childPath, value) -> (path + Store.split(childPath)) to value })
        return Tasks.forResult(null)
    }

    fun removeValue(): Task<Void> = setValue(null)

    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        Store.readOnce(path, listener)
    }

    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        Store.listen(path, listener)
        return listener
    }

    fun removeEventListener(listener: ValueEventListener) {
        Store.unlisten(path, listener)
    }

    override fun toString(): String = "/" + path.joinToString("/")
}
