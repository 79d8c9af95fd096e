/*
 * Handles completion of the task that sets an office's owner. On success it logs the owner, marks
 * the office in Offices_List as no longer new, and passes itself to the next completion listener.
 * On failure it logs the error, closes the progress dialog and shows an error dialog that finishes
 * the activity.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.content.DialogInterface
import android.util.Log

import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.FirebaseDatabase

class OfficeOwnerListener(val activity: MainActivity, val uid :String, val prog : Dialog): OnCompleteListener<Void> {
    override fun onComplete(it: Task<Void>) {
        if (it.isSuccessful){

            // Log
            Crashlytics.log(Log.INFO,"MainActivity => Set_Office_Owner","the Owner Of ${activity.getLocal_Office_Code()} is $uid")

            // Mark this office as no longer new
            FirebaseDatabase.getInstance().getReference("Offices_List/" + activity.getLocal_Office_Code())
                    .child("New_Office")
                    .setValue(false)
                    .addOnCompleteListener(MainActivitySetOfficeOwnerCompleteListener(this))
        } else {// => Can't Set The Office Owner

            // Log
            Crashlytics.log(Log.ERROR,"MainActivity => Set_Office_Owner","Can't Set The Office Owner For ${activity.getLocal_Office_Code()} => ${it.exception!!.message}")

            // The progress dialog is closed before the error dialog appears, so the two are never
            // on screen together.
            prog.dismiss()

            // Inform The User About The Error
            MDialog(activity,"حدث خطأ في انشاء المكتب برجاء المُحاولة في وقت \uFEFBحق")
                    .setOnDismissListener(object : DialogInterface.OnDismissListener{// Close the activity once the error is dismissed
                        override fun onDismiss(di: DialogInterface?) {
                            // Finishing on dismissal ends the activity only after the user has
                            // closed the error.
                            activity.finish()
                        }
                    })
        }
    }
}
