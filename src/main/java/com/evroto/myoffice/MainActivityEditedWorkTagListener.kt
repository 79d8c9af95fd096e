/*
 * Logs to Crashlytics whether writing an edited work finished, naming the work by the snapshot
 * key. A failure is logged at error level without its exception.
 */
package com.evroto.myoffice

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot

class MainActivityEditedWorkTagListener(private val snapshot: DataSnapshot) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) Crashlytics.log(
                Log.INFO,
                "MainActivity => Changing_Work_Tag",
                "Edit is Finish For Work_ID : ${snapshot.key}"
        )
        else Crashlytics.log(
                Log.ERROR,
                "MainActivity => Changing_Work_Tag",
                "Can't Edit Work_ID : ${snapshot.key}"
        )
    }
}
