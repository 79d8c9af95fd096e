// Stand-in for Firebase Realtime Database (not served by any reachable registry): the callback the app implements.
package com.google.firebase.database

interface ValueEventListener {
    fun onDataChange(snapshot: DataSnapshot)
    fun onCancelled(error: DatabaseError)
}
