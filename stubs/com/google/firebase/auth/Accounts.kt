// Stand-in for Firebase Authentication (not served by any reachable registry): the process-wide
// account store behind FirebaseAuth. Not part of the Firebase API.
package com.google.firebase.auth

import java.util.UUID

internal object Accounts {
    private class Account(val user: FirebaseUser, val password: String)

    private val accounts = HashMap<String, Account>()

    /** The new user, or null when the e-mail is taken. */
    @Synchronized
    fun create(email: String, password: String): FirebaseUser? {
        /**
         * No password-length or e-mail format check, unlike Firebase Authentication.
         */
        if (accounts.containsKey(email.lowercase())) return null
        val user = FirebaseUser(UUID.randomUUID().toString().replace("-", "").substring(0, 28))
        accounts[email.lowercase()] = Account(user, password)
        return user
    }

    /** The user, or null for an unknown e-mail or a wrong password. */
    @Synchronized
    fun signIn(email: String, password: String): FirebaseUser? {
        val account = accounts[email.lowercase()] ?: return null
        return if (account.password == password) account.user else null
    }

    @Synchronized
    fun clear() {
        accounts.clear()
    }
}
