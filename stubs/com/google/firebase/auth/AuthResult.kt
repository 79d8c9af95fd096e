// Stand-in for Firebase Authentication (not served by any reachable registry): the result of a
// successful sign-up or sign-in.
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser?)
