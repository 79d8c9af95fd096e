/*
 * Logs to Crashlytics whether writing an edited action succeeded, tagging the entry with the
 * action ID taken from the snapshot key. A failure also logs the exception message.
 */
package com.evroto.myoffice

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot

class MainActivityEditedActionTagListener(private val snapshot: DataSnapshot) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        // The failure branch uses !! on the exception, so it assumes a failed task always carries
        // one.
        if (task.isSuccessful) Crashlytics.log(
            Log.INFO,
            "MainActivity => Changing_Action_Tag",
            "the Action is Edit Successfully With Action_ID : ${snapshot.key}"
        )
        else Crashlytics.log(
            Log.INFO,
            "MainActivity => Changing_Action_Tag",
            "the Action is Edit UnSuccessfully With Action_ID : ${snapshot.key} => ${task.exception!!.message}"
        )
    }
}
