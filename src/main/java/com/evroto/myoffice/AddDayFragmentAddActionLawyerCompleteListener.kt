/*
 * Per-lawyer callback for the first path of AddDayFragmentAddActionCompleteListener, used when the
 * action belongs to the signed-in account. It logs the outcome for one lawyer and bumps the outer
 * listener's shared Counter. When the count matches the outer Office_Lawyer size, it runs the
 * single local save, the dialog and the row removal. If that insert fails, it removes the outer
 * main-node entry instead.
 */
package com.evroto.myoffice

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.evroto.myoffice.Database.Actions_DB
import com.evroto.myoffice.Database.Lawyer_Data

class AddDayFragmentAddActionLawyerCompleteListener(
    private val outer: AddDayFragmentAddActionCompleteListener,
    private val lawyer: Lawyer_Data
) : OnCompleteListener<Void> {

    override fun onComplete(it: Task<Void>) {
        if (it.isSuccessful)
            Crashlytics.log(
                Log.INFO, "Add_Work_Adapter==>",
                "Add_Actions_FB==> Action Sent To Lawyer name : ${lawyer.Lawyer_Name}"
            )
        else
            Log.e(
                "Add_Work_Adapter==>",
                "Add_Actions_FB==>  Error : Can't Sent Action To Lawyer Name : ${lawyer.Lawyer_Name}"
            )

        // The count rises whether or not this lawyer's write succeeded, so one failed copy does
        // not hold up the local save.
        outer.Counter.set(outer.Counter.get()!! + 1)

        Crashlytics.log(
            Log.INFO,
            "Actions_DB => Add_Actions_FB",
            "Counter : ${outer.Counter.get()}"
        )
        Crashlytics.log(
            Log.INFO,
            "Actions_DB => Add_Actions_FB",
            "Office Lawyers Count = ${outer.Office_Lawyer.size}"
        )

        // Once every lawyer has been handled, save the action locally
        if (outer.Counter.get() == outer.Office_Lawyer.size) {
            // -1L is the failure value of Add_Action_Local.
            if (Actions_DB(outer.adapter.context).Add_Action_Local(outer.Data) != -1L) {

                Crashlytics.log(
                    Log.INFO,
                    "Add_Work_Adapter==>",
                    "Add_Actions_FB==> Action Saved Local Successfully"
                )

                MDialog(outer.adapter.context, "تم ارسال العمل بنجاح")

                outer.Prog.dismiss()

                outer.adapter.DeleteItem(outer.position)

            } else {
                Log.e("Add_Work_Adapter==>", "Add_Actions_FB==>  Error : Can't Save Action Locally")

                // Removes the office's main-node entry that the outer listener's task wrote.
                outer.FB.removeValue()

                MDialog(outer.adapter.context, "حدث خطأ برجاء المحاولة في وقت ﻻحق")

                outer.Prog.dismiss()
            }
        }
    }
}
