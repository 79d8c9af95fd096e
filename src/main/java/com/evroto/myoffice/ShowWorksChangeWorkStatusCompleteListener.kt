/*
 * Continues a work-status change after the office's main copy has been written. It pushes the same
 * fields to each listed lawyer's copy of the work. Only when all of them have answered does it
 * edit the local database, close the progress dialog, archive the row and offer an undo snackbar.
 * If the main write fails, it stops with an error dialog and leaves local data and the list
 * untouched. The counter is shared with the caller and counts lawyer replies of either outcome.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.database.FirebaseDatabase
import java.util.concurrent.atomic.AtomicReference

/**
 * KEY and Value are the field and its new value for the local edit, FB_Data carries the same
 * change as Firebase children, and archivedItemIndex is the adapter row archived once everything
 * has answered.
 */
internal class ShowWorksChangeWorkStatusCompleteListener(
        val works: Show_Works,
        val Local_Lawyer_list: ArrayList<String>,
        val KEY: String,
        val Value: Boolean,
        val Work_ID: String,
        val Prog: Dialog,
        val archivedItemIndex: Int,
        val Office_Code: String,
        val FB_Data: HashMap<String, Any>,
        val counter: AtomicReference<Int?>) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            Crashlytics.log(Log.INFO, "Show_Works => Change_Work_Status", "Changing is Done In Main Office Data")
            Crashlytics.log(Log.INFO, "Show_Works => Change_Work_Status", "Start Sending Changing To Office Lawyer Their Count is : " + Local_Lawyer_list.size)
            // With no lawyers no reply would ever arrive, so the finishing steps run here
            // directly.
            if (Local_Lawyer_list.isEmpty()) {
                Crashlytics.log(Log.INFO, "Show_Works => Change_Work_Status", "Changing Process is Complete")
                works.WorkDB!!.Edit_Work_Local(KEY, Value, Work_ID)
                Prog.dismiss()
                works.Recycler_Adabter!!.Archive(archivedItemIndex)
                val snackbar: Snackbar = snackbar(works.findViewById<ConstraintLayout>(R.id.Show_Work_ConstrainLayout), "التراجع عن الاجراء")
                // Undo calls Change_Work_Status again with the opposite value for the same work
                // and row.
                snackbar.setAction("تراجع", ShowWorksUndoWorkStatusClickListener(this))
                snackbar.show()
            }
            for (lawyer in Local_Lawyer_list) {
                Crashlytics.log(Log.INFO, "Show_Works => Change_Work_Status", "Sent Changing To $lawyer")
                val data = FirebaseDatabase.getInstance().getReference("Offices/$Office_Code/Lawyers/$lawyer/Works/$Work_ID")
                data
                        .updateChildren(FB_Data)
                        .addOnCompleteListener { lawyerTask ->
                            counter.set(counter.get()!! + 1)
                            if (lawyerTask.isSuccessful) {
                                Crashlytics.log(Log.INFO, "Show_Works => Change_Work_Status", "Changing Successfully Send To $lawyer")
                            } else {
                                Crashlytics.log(Log.INFO, "Show_Works => Change_Work_Status", "Fails in Sending Changing To " + lawyer + " => " + lawyerTask.exception!!.message)
                            }
                            // Finish once every lawyer copy has reported back
                            if (counter.get() == Local_Lawyer_list.size || Local_Lawyer_list.isEmpty()) {
                                Crashlytics.log(Log.INFO, "Show_Works => Change_Work_Status", "Changing Process is Complete")
                                works.WorkDB!!.Edit_Work_Local(KEY, Value, Work_ID)
                                Prog.dismiss()
                                works.Recycler_Adabter!!.Archive(archivedItemIndex)


                                val snackbar: Snackbar = snackbar(works.findViewById<ConstraintLayout>(R.id.Show_Work_ConstrainLayout), "التراجع عن الاجراء")
                                snackbar.setAction("تراجع") {
                                    // Example: with two lawyers and a counter starting at 0, the
                                    // first reply brings it to 1 and only logs, the second brings
                                    // it to 2 and runs the local edit, archive and snackbar.
                                    works.Change_Work_Status("Status", !Value, Work_ID, archivedItemIndex)
                                }
                                snackbar.show()
                            }
                        }
            }
        } else {
            Prog.dismiss()
            Crashlytics.log(Log.ERROR, "Show_Works => Change_Work_Status", "Changing Status Fails => " + task.exception!!.message)
            MDialog(works, "حدث خطأ برجاء المُحاولة في وقت ﻻحق")
        }
    }


}
