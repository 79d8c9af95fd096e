// Stand-in for Firebase Authentication (not served by any reachable registry): a signed-up account.
package com.google.firebase.auth

class FirebaseUser internal constructor(val uid: String)
