// Stand-in for Firebase Realtime Database (not served by any reachable registry): one in-memory
// tree per process. It starts in the state the office server is set up in,
// Offices_Data/Offices_Count = 0, and FirebaseDatabase.getInstance().getReference("/").removeValue()
// returns it to that state (and drops value listeners and the accounts of the com.google.firebase.auth stand-in).
package com.google.firebase.database

class FirebaseDatabase private constructor() {

    fun getReference(path: String): DatabaseReference = DatabaseReference(Store.split(path))

    companion object {
        private val instance = FirebaseDatabase()

        @JvmStatic
        fun getInstance(): FirebaseDatabase = instance
    }
}
