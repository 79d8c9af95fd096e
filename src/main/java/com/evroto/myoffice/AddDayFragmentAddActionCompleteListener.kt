/*
 * Handles the result of writing a new action to the office's main node (FB), copies the action
 * into lawyers' own Actions nodes, and then saves it to the local Actions_DB. If the action
 * belongs to the signed-in account, the copies go straight to each office lawyer. Each copy is
 * answered by an AddDayFragmentAddActionLawyerCompleteListener that reads this object's fields and
 * Counter, and with no office lawyers the action is saved locally at once. Otherwise the assigned
 * lawyer's node is written first, and only on success are the office lawyers written and counted
 * inline. The local save, the progress dismissal and the removal of the adapter row follow the
 * last copy, and a failed local save removes FB, and on the second path also the assignee's entry.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.util.Log

import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.evroto.myoffice.Database.Actions_DB
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Lawyer_Data

import java.util.concurrent.atomic.AtomicReference

/**
 * The fields are public so that the per-lawyer listener can read them. Counter is shared by every
 * lawyer callback of one send and must hold a non-null number, since it is read with !!.
 */
class AddDayFragmentAddActionCompleteListener(
    val adapter: Add_Day_Fragment.Add_Work_Adapter,
    val Data: Actions_Data,
    val Office_Lawyer: ArrayList<Lawyer_Data>,
    val Prog: Dialog,
    val position: Int,
    val FB: DatabaseReference,
    val Office_Code: String,
    val Counter: AtomicReference<Int?>

) :
    OnCompleteListener<Void?> {
    /**
     * A failed write to the main node stops everything before any lawyer is touched; see the else
     * branch at the end.
     */
    override fun onComplete(it: Task<Void?>) {
        if (it.isSuccessful) {

            /** -------------------------------------- Sent to The Office Lawyers ----------------------------------**/

            val AccountName = Account_Data(adapter.context, "Name")!!

            // Data.Lawyer decides the path. An action for the signed-in account needs no separate
            // write to an assignee's node.
            if (Data.Lawyer == AccountName) {

                // This is the only branch that saves without waiting for lawyer callbacks; the
                // loop below then has nothing to do.
                if (Office_Lawyer.isEmpty()) {

                    // Add_Action_Local returns -1 when the insert fails, which is checked next.
                    val res = Actions_DB(adapter.context).Add_Action_Local(Data)
                    if (res != (-1).toLong()) {
                        Crashlytics.log(
                            Log.INFO,
                            "Add_Work_Adapter==>",
                            "Add_Actions_FB==> Action Saved Local Successfully"
                        )
                        MDialog(adapter.context, "تم ارسال العمل بنجاح")
                        Prog.dismiss()
                        adapter.DeleteItem(position)
                    } else {
                        Log.e(
                            "Add_Work_Adapter==>",
                            "Add_Actions_FB==>  Error : Can\'t Save Action Locally"
                        )
                        // The action could not be stored locally, so the main-node entry that this
                        // listener's task wrote is deleted.
                        FB.removeValue()
                        MDialog(adapter.context, "حدث خطأ برجاء المحاولة في وقت ﻻحق")
                        Prog.dismiss()
                    }


                }

                //------------------------------------- Actions Sending -----------------------------------------------------


                for (data in Office_Lawyer) {


                    // The path for each office lawyer is
                    // Offices/<Office_Code>/Lawyers/<name>/Actions/<Action_ID>, and updateChildren
                    // merges FB_Actins_Data into it.
                    var fb = FirebaseDatabase.getInstance()
                        .getReference("Offices/$Office_Code/Lawyers/" + data.Lawyer_Name + "/Actions/" + Data.Action_ID)
                    fb.updateChildren(Data.FB_Actins_Data)
                        .addOnCompleteListener(
                            AddDayFragmentAddActionLawyerCompleteListener(this, data)
                        )
                }
            } else {


                // The assignee's copy must succeed before any office lawyer is written. Its
                // reference is kept so it can be removed if the local save fails.
                val FB_Lawyer = FirebaseDatabase.getInstance()
                    .getReference("Offices/$Office_Code/Lawyers/" + Data.Lawyer + "/Actions/" + Data.Action_ID)
                FB_Lawyer.updateChildren(Data.FB_Actins_Data)
                    .addOnCompleteListener { it ->
                        if (it.isSuccessful) {


                            // send The Action To The Office Lawyers
                            for (Lawyer in Office_Lawyer) {
                                var fb = FirebaseDatabase.getInstance()
                                    .getReference("Offices/$Office_Code/Lawyers/" + Lawyer.Lawyer_Name + "/Actions/" + Data.Action_ID)
                                fb.updateChildren(Data.FB_Actins_Data)
                                    .addOnCompleteListener {
                                        if (it.isSuccessful) {
                                            Crashlytics.log(
                                                Log.INFO,
                                                "Add_Work_Adapter==>",
                                                "Add_Actions_FB==> Action Sent To  Lawyer name : " + Lawyer.Lawyer_Name
                                            )
                                        } else {
                                            Log.e(
                                                "Add_Work_Adapter==>",
                                                "Add_Actions_FB==>  Error : Can\'t Sent Action To  Lawyer Name : " + Lawyer.Lawyer_Name
                                            )
                                        }

                                        // Every finished send counts, whether it succeeded or not.
                                        // For example, with 2 lawyers where one write fails, the
                                        // counter goes 1 then 2, and the local save still runs.
                                        Counter.set(Counter.get()!! + 1)
                                        Crashlytics.log(
                                            Log.INFO,
                                            "Actions_DB => Add_Actions_FB",
                                            "Counter : " + Counter.get()
                                        )
                                        Crashlytics.log(
                                            Log.INFO,
                                            "Actions_DB => Add_Actions_FB",
                                            "Office Lawyers Count = " + Office_Lawyer.size
                                        )
                                        // Only the last callback to finish sees the counter equal
                                        // the lawyer count, so the save and the dialog run once.
                                        if (Counter.get() == Office_Lawyer.size.toInt()) {
                                            /*---------------------------------------------Save Action Local ------------------------------------------------------*/

                                            val res = Actions_DB(adapter.context).Add_Action_Local(Data)
                                            if (res != (-1).toLong()) {
                                                Crashlytics.log(Log.INFO,"Add_Work_Adapter==>","Add_Actions_FB==> Action Saved Local Successfully")
                                                MDialog(adapter.context, "تم ارسال العمل بنجاح")
                                                Prog.dismiss()
                                                adapter.DeleteItem(position)
                                            } else {
                                                Log.e("Add_Work_Adapter==>","Add_Actions_FB==>  Error : Can\'t Save Action Locally")
                                                // Both remote entries written on this path, the main
                                                // node and the assignee's, are removed when the
                                                // local insert fails.
                                                FB.removeValue()
                                                FB_Lawyer.removeValue()
                                                MDialog(adapter.context, "حدث خطأ برجاء المحاولة في وقت ﻻحق")
                                                Prog.dismiss()
                                            }
                                        }
                                    }


                            }


                        } else {
                            // The assignee's write failed: the main-node entry is removed, and no
                            // office lawyer is written.
                            Log.e(
                                "Add_Work_Adapter==>",
                                "Add_Actions_FB==>  Error : Can\'t Sent The Action To the Lawyer => " + it.exception!!.message
                            )

                            FB.removeValue()
                            Prog.dismiss()
                            MDialog(adapter.context, "حدث خطأ برجاء المحاولة في وقت ﻻحق")
                        }

                    }
            }
        } else {

            // The main-node write itself failed, so there is nothing to remove. Only the progress
            // dialog is dismissed and an error dialog shown.
            Crashlytics.log(Log.INFO, "Actions_DB => Add_Actions_FB", "Can't Save Action in main Sector Of the Office ")
            Prog.dismiss()
            MDialog(adapter.context, "حدث خطأ برجاء المحاولة في وقت ﻻحق")
        }
    }
}
