/*
 * Continues the edit of one Boolean field of a work after the office-level write completes. On
 * success it pushes fbData to every lawyer's copy of the work and counts each answer in the shared
 * counter. Only after the last answer does it write the key/value locally, dismiss progress and
 * show the success message. A failed office write skips all lawyer and local writes.
 */
package com.evroto.myoffice.Database

import android.app.Dialog
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.FirebaseDatabase
import com.evroto.myoffice.MDialog
import java.util.concurrent.atomic.AtomicReference

class WorksDBEditWorkBooleanCompleteListener(
    val db: Works_DB,
    val localLawyerList: ArrayList<String>,
    val officeCode: String,
    val workId: String,
    val fbData: HashMap<String, Any>,
    val counter: AtomicReference<Int?>,
    val key: String,
    val value: Boolean,
    val progress: Dialog
) : OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            // With no lawyers, no per-lawyer answer would ever arrive to run the count check, so
            // the local edit and the success dialog happen here; the loop below then does nothing.
            if (localLawyerList.isEmpty()) {
                db.Edit_Work_Local(key, value, workId)
                progress.dismiss()
                MDialog(db.context, "تم تعديل البيانات بنجاح")
            }
            localLawyerList.forEach { lawyer ->
                FirebaseDatabase.getInstance()
                    .getReference("Offices/${officeCode}/Lawyers/${lawyer}/Works/$workId")
                    .updateChildren(fbData).addOnCompleteListener {
                        // counter must already hold a non-null Int, or the !! throws. Failed
                        // answers are counted as well, so one unreachable copy does not stop the
                        // edit from finishing.
                        counter.set(counter.get()!! + 1)
                        if (it.isSuccessful) {
                            Log.d("Works_DB==>", "Edit_Work_FB==> Data Changed in $lawyer")
                        } else {
                            Log.e("Works_DB==>", "Edit_Work_FB==> Data can't Changed in $lawyer")
                        }
                        // Finish once every lawyer's copy has answered
                        if (counter.get() == localLawyerList.size) {
                            // For example, with 2 lawyers the first answer sets the counter to 1
                            // and waits, and the second sets it to 2 and reaches here. The local
                            // copy is updated even if a lawyer's write failed.
                            db.Edit_Work_Local(key, value, workId)
                            progress.dismiss()
                            MDialog(db.context, "تم تعديل البيانات بنجاح")
                        }
                    }
            }
        } else {
            // The office write failed, so neither the lawyers' copies nor the local database are
            // touched.
            progress.dismiss()
            MDialog(db.context, "حدث خطأ برجاء المُحاولة في وقت ﻻحق")
        }
    }
}
