/*
 * Handles a one-time read of the office's task list for MainActivity. On data, it stores every
 * child in the "Tasks" preferences file, closes the progress dialog and goes on to
 * Get_Lawyer_Payments. On cancellation, it logs the error, closes the dialog, and finishes the
 * activity once the error message is dismissed.
 */
package com.evroto.myoffice

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener

class MainActivityGetOfficeTasksListener
constructor(
    private val mainActivity: MainActivity,
    private val Prog: Dialog
) : ValueEventListener {
    override fun onCancelled(error: DatabaseError) {
        Crashlytics.log(
            Log.INFO, "MainActivity => onCancelled",
            "Cant Get Office Tasks => ${error.message}"
        )
        Prog.dismiss()
        // The activity is finished only when the user dismisses the message, not at once.
        MDialog(mainActivity, "حدث خطأ برجاء المُحاولة في وقت لاحق")
            .setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(di: DialogInterface?) {
                    mainActivity.finish()
                }
            })
    }

    override fun onDataChange(p0: DataSnapshot) {
        var it = p0.children.iterator()
        while (it.hasNext()) {
            val Task = it.next()
            val Task_SharedPreferences = mainActivity.getSharedPreferences("Tasks", Activity.MODE_PRIVATE)
            val editor = Task_SharedPreferences.edit()
            // The child's key becomes the preference key and its value's string form the text, so
            // child t1 holding "Buy stamps" is saved as t1 to Buy stamps. A key that is already
            // stored is overwritten.
            editor.putString(Task.key.toString(), Task.value.toString()).apply()
        }
        Prog.dismiss()
        // Payments are requested only after every task has been written, so the next load step
        // never starts with tasks half stored.
        mainActivity.Get_Lawyer_Payments()
    }
}
