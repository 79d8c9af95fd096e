/*
 * Handles one read of the office's lawyer nodes. It hands the child whose key equals Lawyer_Name
 * to the activity's own-tag check, along with the local work, action and lawyer stores and the
 * known ID lists. Every other child goes to the activity's office-lawyer update. A cancelled read
 * is treated as missing access and closes the activity.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.evroto.myoffice.Database.Actions_DB
import com.evroto.myoffice.Database.Lawyers_DB
import com.evroto.myoffice.Database.Works_DB

class MainActivityCheckNewDataListener(
        val activity: MainActivity,
        val Prog: Dialog,
        val Lawyer_Name: String,
        val Local_Work_DB: Works_DB,
        val Local_Action_DB: Actions_DB,
        val Local_Work_IDs: ArrayList<String>,
        val Local_Actoins_IDs: ArrayList<String>,
        val Local_Lawyers_DB: Lawyers_DB,
        val Local_Lawyer_list: ArrayList<String>
) : ValueEventListener {
    override fun onCancelled(error: DatabaseError) {
        Crashlytics.log(
                Log.ERROR,
                "MainActivity => onCancelled",
                "Can't Update Office Data => ${error.message}"
        )
        Prog.dismiss()
        // The activity is finished only after the user dismisses the message, so it stays open
        // while the dialog is shown.
        MDialog(activity, "لا تملك صلاحيات الدخول").setOnDismissListener {
            activity.finish()
        }
    }

    override fun onDataChange(data: DataSnapshot) {
        // Each child is routed by its key alone, so the current lawyer's node and the other
        // lawyers' nodes are processed in a single pass in snapshot order.
        data.children.forEach {

            if (it.key == Lawyer_Name) activity.Check_New_Data_My_Tag(
                    it,
                    Local_Work_DB,
                    Local_Action_DB,
                    Local_Work_IDs,
                    Local_Actoins_IDs,
                    Local_Lawyers_DB
            )
            else activity.Update_Office_Lawyers(Local_Lawyer_list, it, Local_Lawyers_DB)
        }
        // Progress is dismissed after the whole loop, once every child has been handed to the
        // activity.
        Prog.dismiss()
    }

}
