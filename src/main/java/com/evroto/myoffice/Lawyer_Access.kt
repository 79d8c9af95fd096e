/*
 * Lists the office's lawyers from the local Lawyers_DB in a vertical RecyclerView, where each row
 * lets the user toggle admin and access rights and open a payments screen. onCreate sets up the
 * toolbar and then calls Setup_Lawyer_Data, which either shows an empty-state view or attaches the
 * adapter. An admin-switch change writes to two Firebase Realtime Database paths one after the
 * other. Only when both writes succeed does it update the in-memory item and the local database
 * row. Access-switch changes go through LawyerAccessCheckedChangeListener, which receives the same
 * progress dialog, item, errorCase flag, position and holder.
 */
package com.evroto.myoffice

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.FirebaseDatabase
import com.evroto.myoffice.Database.Lawyer_Data
import com.evroto.myoffice.Database.Lawyers_DB

import kotlinx.android.synthetic.main.activity_lawyer_access.*
import kotlinx.android.synthetic.main.lawyer_access_ticket.view.*

import java.util.concurrent.atomic.AtomicReference

class Lawyer_Access : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lawyer_access)

        setSupportActionBar(Lawyer_Access_Toolbar)

        // The navigation icon closes this activity instead of navigating up to a parent.
        Lawyer_Access_Toolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View) {
                finish()
            }
        })
        Setup_Lawyer_Data()
    }


    //NOTE: Setup RecyclerView Adapter, Lawyer Count
    fun Setup_Lawyer_Data() {
        // The list is read only from the local database, not from Firebase. The same Lawyers_DB
        // instance is passed to the adapter, so later admin edits are written through it.
        val lawyer_List_DB = Lawyers_DB(this)
        val locallist = lawyer_List_DB.Get_All_Lawyer()

        // With no lawyers, the RecyclerView gets neither a layout manager nor an adapter; only the
        // no-data view is made visible.
        if (locallist.isEmpty()) {
            Lawyer_Access_Nodata.visibility = View.VISIBLE
        } else {
            Crashlytics.log(Log.INFO, "Lawyer_Access => Setup_Lawyer_Data", "Lawyer_List_Count  = " + locallist.size)
            val adapter = Lawyer_Access_adapter(locallist, this, lawyer_List_DB)
            val layoutmanger = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
            Lawyer_Access_RecyclerView.layoutManager = layoutmanger
            Lawyer_Access_RecyclerView.adapter = adapter
        }
    }



    /**
     * The activity is kept as context because the dialogs and startActivity calls need it. Items
     * in locallist are changed in place after a successful admin change, so a later re-bind shows
     * the new state.
     */
    class Lawyer_Access_adapter(var locallist: ArrayList<Lawyer_Data>, val context: AppCompatActivity, val lawyerDB : Lawyers_DB) : RecyclerView.Adapter<Lawyer_Access_adapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.lawyer_access_ticket, parent, false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return locallist.size
        }

        /**
         * Looks up each row's views once through synthetic properties, so binding does not search
         * the view tree again.
         */
        class ViewHolder(inflated: View) : RecyclerView.ViewHolder(inflated) {
            val name = inflated.Lawyer_Access_Ticket_TextView_LawyerName
            val balance = inflated.Lawyer_Access_Ticket_TextView_Balance
            val admin = inflated.Lawyer_Access_Ticket_Switch_Admin
            val access = inflated.Lawyer_Access_Ticket_Switch_Access
            val payment = inflated.Lawyer_Access_Ticket_Button_LawyerPayments

        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            var item = locallist[position]

            holder.name.text = item.Lawyer_Name
            holder.balance.text = item.Balance.toString()
            // errorCase is created on each bind and shared by both switch callbacks of this row.
            // It starts true, and every failed write leaves it false. So only the first failure
            // after a bind shows the message and re-binds the row.
            val errorCase = AtomicReference<Boolean?>(true)

            // One progress dialog is made per bind; it is shown while a write is in flight and
            // dismissed on each completion path.
            val dialog = progressdialog(context,"جاري تعديل الصلاحيات")


            //NOTE: when admin power is change
            holder.admin.setOnCheckedChangeListener(null)
            // The listener was detached just before this line because a recycled holder still
            // carries the previous item's listener. Setting isChecked with that listener attached
            // would start a write for the wrong lawyer.
            holder.admin.isChecked = item.ADMIN
            // Example: item.ADMIN is false and the user turns the switch on, so isChecked is true.
            // If both remote writes succeed, item.ADMIN becomes true and Edit_Lawyer saves it. If
            // the first write fails while errorCase is true, a message is shown and the row
            // re-binds with ADMIN still false.
            holder.admin.setOnCheckedChangeListener { buttonView, isChecked ->

                if (isNetworkConnected(context)) {
                    dialog.show()
                    Crashlytics.log(Log.INFO, "Lawyer_Access_adapter => onCheckedChanged", "Change The Admin Power for " + item.Lawyer_Name + " To " + isChecked)
                    // The first write sets Offices/<office code>/Lawyers/<lawyer name>/Admin,
                    // keyed by the lawyer's name.
                    FirebaseDatabase.getInstance().getReference("Offices/" + Office_Code(context) + "/Lawyers/" + item.Lawyer_Name).child("Admin")
                            .setValue(isChecked)
                            .addOnCompleteListener(object : OnCompleteListener<Void> {
                                override fun onComplete(task: Task<Void>) {
                                    if (task.isSuccessful) {
                                        Crashlytics.log(Log.INFO, "Lawyer_Access_adapter => onCheckedChanged", "Change Successfully The Admin Power in Lawyer Tag")
                                        // The second write runs only after the first succeeds,
                                        // keyed by UID under Admin_List. If it fails, the Lawyers
                                        // entry already holds the new value.
                                        FirebaseDatabase.getInstance().getReference("Offices/" + Office_Code(context) + "/Admin_List").child(item.UID)
                                                .setValue(isChecked)
                                                .addOnCompleteListener(object : OnCompleteListener<Void> {
                                                    override fun onComplete(task: Task<Void>) {
                                                        if (task.isSuccessful) {
                                                            // Local state changes only here, once both remote
                                                            // writes have succeeded. The Local_Lawyer_Data map
                                                            // and the ADMIN field are both set, so the two
                                                            // agree.
                                                            dialog.dismiss()
                                                            item.Local_Lawyer_Data.put("ADMIN", isChecked)
                                                            item.ADMIN = isChecked
                                                            Crashlytics.log(Log.INFO, "Lawyer_Access_adapter => onCheckedChanged", "Change Successfully The Admin Power in Admin List")
                                                            // A result of 0 from Edit_Lawyer takes the else
                                                            // branch. That branch only logs, so no success
                                                            // message is shown.
                                                            val staus = lawyerDB.Edit_Lawyer(item)
                                                            if (staus != 0) {
                                                                Crashlytics.log(Log.INFO, "Lawyer_Access_adapter => onCheckedChanged", "Change Successfully The Admin Power in Local SQL")
                                                                MDialog(context, "تم تعديل الصلاحيات بنجاح")
                                                            } else {
                                                                Crashlytics.log(Log.INFO, "Lawyer_Access_adapter => onCheckedChanged", "Can't Change The Admin Power in Local SQL")
                                                            }
                                                        } else {
                                                            Crashlytics.log(Log.INFO, "Lawyer_Access_adapter => onCheckedChanged", "Can't Change The Admin Power in Admin List => " + task.exception!!.message)
                                                            dialog.dismiss()
                                                            if (errorCase.get() == true) {
                                                                MDialog(context, "حدث خطأ برجاء المُحاولة في وقت لاحق")
                                                                // Re-binding resets the switch to item.ADMIN, which
                                                                // this failure path did not change, so the switch
                                                                // shows the stored value again.
                                                                notifyItemChanged(position)
                                                            } else {
                                                                errorCase.set(true)
                                                            }
                                                            errorCase.set(false)
                                                        }
                                                    }
                                                })
                                    } else {
                                        // task.exception!! relies on a failed task always carrying
                                        // an exception.
                                        Crashlytics.log(Log.INFO, "Lawyer_Access_adapter => onCheckedChanged", "Can't Change The Admin Power in Lawyer Tag => " + task.exception!!.message)
                                        dialog.dismiss()
                                        if (errorCase.get() == true) {
                                            MDialog(context, "حدث خطأ برجاء المُحاولة في وقت لاحق")
                                            notifyItemChanged(position)
                                        } else {
                                            errorCase.set(true)
                                        }
                                        errorCase.set(false)
                                    }
                                }
                            })
                } else {
                    MDialog(context, "عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء")
                    // When offline, no write is attempted and the switch is set back to the stored
                    // value.
                    holder.admin.isChecked = item.ADMIN
                }
            }



            //NOTE: when access power is changed
            holder.access.setOnCheckedChangeListener(null)
            holder.access.isChecked = item.Access
            // The access-switch logic lives in a separate listener class. It receives this
            // adapter, the shared errorCase and the position, which is enough to call
            // notifyItemChanged the same way the admin path does.
            holder.access.setOnCheckedChangeListener(LawyerAccessCheckedChangeListener(this, dialog, item, errorCase, position, holder))

            //NOTE: button for showing lawyer payments
            holder.payment.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // The payments screen receives only the lawyer's name, under the "Lawyer_Name"
                    // extra.
                    if (isNetworkConnected(context)) {
                        val intent = Intent(context, Show_Payment::class.java)
                        intent.putExtra("Lawyer_Name", item.Lawyer_Name)
                        context.startActivity(intent)
                    } else {
                        MDialog(context , "عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء" )
                    }
                }
            })
        }
    }



}
