// Stand-in for Firebase Realtime Database (not served by any reachable registry): one in-memory
// tree per process. FirebaseDatabase.getInstance().getReference("/").removeValue() resets it
// (data, value listeners and the accounts of the com.google.firebase.auth stand-in).
package com.google.firebase.database

class FirebaseDatabase private constructor() {

    fun getReference(path: String): DatabaseReference = DatabaseReference(Store.split(path))

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}
