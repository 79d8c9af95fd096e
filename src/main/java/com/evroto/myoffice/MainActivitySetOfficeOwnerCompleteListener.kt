/*
 * Handles the result of the New_Office status write for the office. On success it closes the
 * progress dialog from OfficeOwnerListener and calls Set_Admin_Account_Data with the owner's UID,
 * which continues setup. On failure it closes progress and shows an error whose dismissal finishes
 * the activity.
 */
package com.evroto.myoffice

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class MainActivitySetOfficeOwnerCompleteListener(val outer: OfficeOwnerListener) : OnCompleteListener<Void>
{
    override fun onComplete(task: Task<Void>)
    {
        if (task.isSuccessful)
        {
            Crashlytics.log(Log.INFO, "MainActivity => Set_Office_Owner", "New_Office Status is Changed For ${outer.activity.getLocal_Office_Code()} To false")
            //Save Data To FB
            outer.prog.dismiss()
            // The owner record is written only after the status change succeeds.
            outer.activity.Set_Admin_Account_Data(outer.uid)
        }
        else
        {
            Crashlytics.log(Log.ERROR, "MainActivity => Set_Office_Owner", "Can't Change the New_Office Status For ${outer.activity.getLocal_Office_Code()} => ${task.exception!!.message}")
            outer.prog.dismiss()
            MDialog(outer.activity, "حدث خطأ في انشاء المكتب برجاء المُحاولة في وقت ﻻحق").setOnDismissListener { outer.activity.finish() }
        }
    }
}
