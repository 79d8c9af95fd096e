/*
 * Continues adding a work after the first Firebase write for it completes. On success the
 * generated key is stored as Work_ID in the local data and the work is saved to the local
 * database. A saved work is then copied to every lawyer's Works node, and each reply is handled by
 * WorksDBAddWorkLawyerCompleteListener with a counter starting at 0. If the local save fails, the
 * work is removed from Firebase again; a failed first write only shows an error.
 */
package com.evroto.myoffice.Database

import android.app.Dialog
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.evroto.myoffice.MDialog
import java.util.concurrent.atomic.AtomicReference

class WorksDBAddWorkCompleteListener(val db: Works_DB, val data: Work_Data, val reference: DatabaseReference, val progress: Dialog, val officeCode:String):
    OnCompleteListener<Void> {
    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            data.Local_Work_Data.put("Work_ID", reference.key.toString())
            Log.d("Works_DB==>", "Add_Work_FB==> Work_ID : ${data.Work_ID}")
            val wID = db.Add_Work_Local(data)
            // A result of -1 from Add_Work_Local is treated as a failed local insert.
            if (wID != (-1).toLong()) {
                val lDB = Lawyers_DB(db.context)
                val lawyerIDs = ArrayList<String>()
                lDB.Get_All_Lawyer().forEach {
                    lawyerIDs.add(it.Lawyer_Name)
                }
                // With no lawyers nothing is copied, so success is reported here and the loop
                // below does nothing.
                if (lawyerIDs.isEmpty()) {
                    progress.dismiss()
                    MDialog(db.context, "تم اضافة العمل بنجاح").setOnDismissListener(WorksDBAddWorkFinishDismissListener(this))
                }
                val counter = AtomicReference<Int?>(0)
                // Each copy's listener receives the same counter and the full lawyerIDs list.
                lawyerIDs.forEach { lawyer ->
                    FirebaseDatabase.getInstance().getReference("Offices/${officeCode}/Lawyers/${lawyer}/Works")
                        .child(reference.key.toString()).updateChildren(data.FB_Work_Data).addOnCompleteListener(
                            WorksDBAddWorkLawyerCompleteListener(this, counter, lawyerIDs)
                        )
                }
            } else {//If Not Saved In Local DataBase Remove It from Firebase
                Log.e("Works_DB==>", "Add_Work_FB==>  Error : Cant Save Data in Local DB")
                FirebaseDatabase.getInstance().getReference("Offices/${officeCode}/Works/${reference.key}")
                    .removeValue().addOnCompleteListener(
                        WorksDBAddWorkRemovedCompleteListener(this)
                    )
            }
        } else {
            Log.e("Works_DB==>", "Add_Work_FB==>  Error : ${task.exception!!.message}")
            progress.dismiss()
            MDialog(db.context, "حدث خطأ اثناء اضافة العمل")
        }
    }
}
