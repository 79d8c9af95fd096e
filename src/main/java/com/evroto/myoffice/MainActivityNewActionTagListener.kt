/*
 * Logs, at info or error level, whether removing the action tag from Firebase succeeded. As a
 * stateless object, one instance serves every removal call.
 */
package com.evroto.myoffice

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

object MainActivityNewActionTagListener : OnCompleteListener<Void> {
    override fun onComplete(it_delete: Task<Void>) {
        if (it_delete.isSuccessful) Crashlytics.log(
            Log.INFO,
            "MainActivity => Changing_Action_Tag",
            "Action added successfully And Tag is Removed From FB"
        )
        else Crashlytics.log(
            Log.ERROR,
            "MainActivity => Changing_Action_Tag",
            "Action Added Successfully And Acn't Remove Tag From FB"
        )
    }
}
