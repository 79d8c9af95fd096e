// Stand-in for Firebase Authentication (not served by any reachable registry): e-mail/password
// accounts kept in memory, one set per process. Removing the root of the Realtime Database
// stand-in (FirebaseDatabase.getInstance().getReference("/").removeValue()) clears them too.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        if (password.length < 6) {
            return Tasks.forException(Exception("Password too short: at least 6 characters are needed"))
        }
        val user = Accounts.create(email, password)
            ?: return Tasks.forException(Exception("An account with the e-mail $email exists already"))
        return Tasks.forResult(AuthResult(user))
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> {
        val user = Accounts.signIn(email, password)
            ?: return Tasks.forException(Exception("Unknown e-mail or wrong password"))
        return Tasks.forResult(AuthResult(user))
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
