// Stand-in for Firebase Realtime Database (not served by any reachable registry): a read failure.
// The in-memory tree never fails, so nothing here creates one; the app only reads message and code.
package com.google.firebase.database

class DatabaseError(val code: Int, val message: String) {
    override fun toString(): String = "DatabaseError: $message"
}
