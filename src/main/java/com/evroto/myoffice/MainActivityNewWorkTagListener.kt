/*
 * Logs whether removing the new-work tag from Firebase succeeded, and adds the task's exception
 * message on failure. Being a stateless object, one instance serves every removal call.
 */
package com.evroto.myoffice

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

object MainActivityNewWorkTagListener : OnCompleteListener<Void> {
    override fun onComplete(it_delete: Task<Void>) {
        if (it_delete.isSuccessful) Crashlytics.log(
                Log.INFO,
                "MainActivity => Changing_Work_Tag",
                "New Work Added And Tag Removed From FB"
        )
        else Crashlytics.log(
                Log.ERROR,
                "MainActivity => Changing_Work_Tag",
                "New Work Added And Tag Don't Removed From FB" +
                        " => ${it_delete.exception!!.message} "
        )
    }
}
