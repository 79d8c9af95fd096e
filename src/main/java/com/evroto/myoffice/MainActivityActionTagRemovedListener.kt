/*
 * Singleton completion callback that only logs to Crashlytics whether removing an action tag from
 * Firebase succeeded. It keeps no state, so the one object can be passed to every such removal.
 */
package com.evroto.myoffice

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

object MainActivityActionTagRemovedListener : OnCompleteListener<Void> {
    override fun onComplete(it: Task<Void>) {
        if (it.isSuccessful) Crashlytics.log(
                Log.INFO,
                "MainActivity => Changing_Action_Tag",
                "Action Tag Removed Successfully From FB"
        )
        else Crashlytics.log(
                Log.INFO,
                "MainActivity => Changing_Action_Tag",
                "can't Remove Action Tag From FB"
        )
    }
}
