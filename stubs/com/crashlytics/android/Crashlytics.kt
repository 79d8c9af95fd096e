// Stand-in for Crashlytics (Fabric, com.crashlytics.sdk.android:crashlytics; not served by any
// reachable registry): log lines go to logcat, and so does the user identifier.
package com.crashlytics.android

import android.util.Log

object Crashlytics {

    @JvmStatic
    fun log(priority: Int, tag: String, msg: String) {
        Log.println(priority, tag, msg)
    }

    @JvmStatic
    fun setUserIdentifier(id: String) {
        Log.i("Crashlytics", "User identifier : $id")
    }
}
