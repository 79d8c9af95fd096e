/*
 * Runs after the office-level Firebase update of a String field of an action. On success it pushes
 * childUpdate to the action under each office lawyer's node. Through the shared counter it waits
 * for all of those pushes to answer before saving key and value locally with Edit_Action_Local.
 * That final step dismisses the progress dialog, shows the outcome and calls
 * notifyItemChanged(position). If the office update failed, the user sees an error and nothing
 * else is written.
 */
package com.evroto.myoffice.Database

import android.app.Dialog
import android.util.Log
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.FirebaseDatabase
import com.evroto.myoffice.Calender_Fragment
import com.evroto.myoffice.MDialog
import com.evroto.myoffice.Office_Code
import java.util.concurrent.atomic.AtomicReference

internal class ActionsDBEditActionStringCompleteListener(val db:Actions_DB, val officeLawyers:ArrayList<Lawyer_Data>, val key:String,val value:String,val actionData:Actions_Data, val prog:Dialog, val recycler: Calender_Fragment.Calender_Fragment_Adapter, val position:Int,val childUpdate:HashMap<String,Any>,val counter: AtomicReference<Int?>): OnCompleteListener<Void>{
    override fun onComplete(it: Task<Void>) {
        if(it.isSuccessful) {
            // With an empty lawyer list the loop below never runs, so without this branch the
            // local save would never happen.
            if (officeLawyers.isEmpty()) {
                val update_result = db.Edit_Action_Local(key, value, actionData.Action_ID)
                if (update_result != 0) {
                    Log.d("Actions_DB==>", "Edit_Action_FB==> Update in Local is Successful")
                    prog.dismiss()
                    MDialog(db.context, "تم تعديل البيان بنجاح")
                    recycler.notifyItemChanged(position)
                } else {
                    Log.e("Actions_DB==>", "Edit_Action_FB==>  Error : Cant Save Edit in Local")
                    prog.dismiss()
                    MDialog(db.context, "حدث خطأ اثناء التعديل")
                }
            }
            // Replies may arrive in any order, and each one, successful or not, adds 1 to counter
            // (null counts as 0). With four lawyers only the fourth reply sees counter equal to 4
            // and runs the local save, so a reused counter that does not start at 0 or null breaks
            // that match.
            for (lawyer in officeLawyers) {
                FirebaseDatabase.getInstance()
                    .getReference("Offices/${Office_Code(db.context)}/Lawyers/${lawyer.Lawyer_Name}/Actions/${actionData.Action_ID}")
                    .updateChildren(childUpdate).addOnCompleteListener { task ->
                        counter.set((counter.get() ?: 0) + 1)
                        if(task.isSuccessful)
                            Log.d("Actions_DB==>", "Edit_Action_FB==> Edit Sent Successfully To Lawyer name : ${lawyer.Lawyer_Name}")
                        else
                            Log.e("Actions_DB==>", "Edit_Action_FB==>  Error : Can't Sent Action To Admin Lawyer Name : ${lawyer.Lawyer_Name}")
                        // once every lawyer's copy has answered, save the edit locally
                        if(counter.get() == officeLawyers.size){
                            // The lawyer sends do not decide this result; only a non-zero return
                            // from the local edit counts as success.
                            val update_result=db.Edit_Action_Local(key,value,actionData.Action_ID)
                            if(update_result!=0){
                                Log.d("Actions_DB==>", "Edit_Action_FB==> Update in Local is Successful")
                                prog.dismiss()
                                MDialog(db.context,"تم تعديل البيان بنجاح")
                                recycler.notifyItemChanged(position)
                            }else{
                                Log.e("Actions_DB==>", "Edit_Action_FB==>  Error : Cant Save Edit in Local")
                                prog.dismiss()
                                MDialog(db.context,"حدث خطأ اثناء التعديل")
                            }
                        }
                    }
            }
        }else{
            Log.e("Actions_DB==>", "Edit_Action_FB==>  Error : Cant Save Edit in FB")
            MDialog(db.context, "حدث خطأ اثناء التعديل")
            prog.dismiss()
        }
    }

}
