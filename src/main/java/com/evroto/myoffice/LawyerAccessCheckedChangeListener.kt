/*
 * Toggles a lawyer's access from a switch in the access list adapter. When online, it writes the
 * new value first to the lawyer's own Access node, then to the office Access_List under the
 * lawyer's UID. Only after both writes succeed does it update the in-memory item and the local
 * lawyer database. When offline, it shows a no-connection message and restores the switch from the
 * stored value. The errorCase reference is shared state consulted on each failure path.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.util.Log
import android.widget.CompoundButton

import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.FirebaseDatabase
import com.evroto.myoffice.Database.Lawyer_Data

import java.util.concurrent.atomic.AtomicReference

class LawyerAccessCheckedChangeListener(
    private val adapter: Lawyer_Access.Lawyer_Access_adapter,
    private val prog: Dialog,
    private val item: Lawyer_Data,
    private val errorCase: AtomicReference<Boolean?>,
    private val position: Int,
    private val holder: Lawyer_Access.Lawyer_Access_adapter.ViewHolder
) : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // The network check happens before any write, so an offline toggle never reaches Firebase
        // or the local database.
        if (isNetworkConnected(adapter.context)) {
            // The progress dialog stays up until the first write answers, and is dismissed on both
            // its branches.
            prog.show()
            // First update the lawyer's own record, then mirror the value into the office access list
            FirebaseDatabase.getInstance()
                .getReference("Offices/" + Office_Code(adapter.context) + "/Lawyers/" + item.Lawyer_Name)
                .child("Access").setValue(isChecked)
                .addOnCompleteListener(object : OnCompleteListener<Void?> {
                    override fun onComplete(it: Task<Void?>) {
                        if (it.isSuccessful) {
                            // Progress is closed as soon as the lawyer node is written, so the
                            // Access_List write that follows runs without a visible progress
                            // dialog.
                            prog.dismiss()
                            Crashlytics.log(Log.INFO, "Lawyer_Access_adapter => onCheckedChanged", "Change Successfully The Access Power in Lawyer Tag")
                            // The office Access_List is keyed by the lawyer's UID, while the first
                            // write used the lawyer's name as the path segment.
                            FirebaseDatabase.getInstance()
                                .getReference("Offices/" + Office_Code(adapter.context) + "/Access_List")
                                .child(item.UID).setValue(isChecked)
                                .addOnCompleteListener(object : OnCompleteListener<Void?> {
                                    override fun onComplete(task: Task<Void?>) {
                                        if (task.isSuccessful) {
                                            // The map and the Access field are changed only here,
                                            // after both remote writes have succeeded, so a
                                            // failure leaves item.Access at its old value.
                                            item.Local_Lawyer_Data.put("Access", isChecked)
                                            item.Access = isChecked
                                            // A nonzero result from Edit_Lawyer is treated as a
                                            // saved local row; zero is only logged, with no
                                            // message to the user.
                                            if (adapter.lawyerDB.Edit_Lawyer(item) != 0) {
                                                MDialog(
                                                    adapter.context,
                                                    "تم تعديل الصلاحيات بنجاح"
                                                )
                                                Crashlytics.log(Log.INFO, "Lawyer_Access_adapter => onCheckedChanged", "Change Successfully The Access Power in Local SQL")
                                            } else {
                                                Crashlytics.log(Log.INFO, "Lawyer_Access_adapter => onCheckedChanged", "Can't Change The Access Power in Local SQL")
                                            }
                                        } else {
                                            // The !! on the exception assumes a failed task always
                                            // carries one.
                                            Crashlytics.log(Log.INFO, "Lawyer_Access_adapter => onCheckedChanged", "Cant Change Access Status in Access List => " + task.exception!!.message)
                                            prog.dismiss()
                                            if (errorCase.get() == true) {
                                                MDialog(
                                                    adapter.context,
                                                    "حدث خطأ برجاء المُحاولة في وقت لاحق"
                                                )
                                                // Asks the adapter to rebind this row; item.Access
                                                // was not changed on this failure path.
                                                adapter.notifyItemChanged(position)
                                            } else {
                                                errorCase.set(true)
                                            }
                                            errorCase.set(false)
                                        }
                                    }
                                })
                        } else {
                            // The lawyer node write failed, so the Access_List write is never
                            // attempted.
                            Crashlytics.log(Log.INFO, "Lawyer_Access_adapter => onCheckedChanged", "Can't Change The Access Power in Lawyer Tag => " + it.exception!!.message)
                            prog.dismiss()
                            if (errorCase.get() == true) {
                                MDialog(
                                    adapter.context,
                                    "حدث خطأ برجاء المُحاولة في وقت لاحق"
                                )
                                adapter.notifyItemChanged(position)
                            } else {
                                errorCase.set(true)
                            }
                            errorCase.set(false)
                        }
                    }
                })
        } else {
            // No connection: nothing is written anywhere.
            MDialog(
                adapter.context,
                "عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء"
            )
            // Puts the switch back to the stored access value, since the user's toggle was not
            // saved.
            holder.access.isChecked = item.Access
        }
    }

}
