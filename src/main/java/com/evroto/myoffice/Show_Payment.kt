/*
 * Lists payment records for one lawyer or for the whole local store in a RecyclerView, choosing
 * the source in onCreate. With a Lawyer_Name extra it reads once from the Firebase path
 * Offices/<office code>/Payments/<name> and appends each child to FB_Data_List. If the extras
 * bundle is absent, it reads every row from Payment_DB instead. In both cases an empty result
 * shows the no-data view and hides the list, otherwise the nested adapter is attached. Each row's
 * buttons open the work's details screen, or a dialog built from the local Works_DB and Actions_DB
 * records for that payment.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.crashlytics.android.Crashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.evroto.myoffice.Database.Actions_DB
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Payment_DB
import com.evroto.myoffice.Database.Payment_Data
import com.evroto.myoffice.Database.Work_Data
import com.evroto.myoffice.Database.Works_DB
import kotlinx.android.synthetic.main.activity_show__payment.*
import java.sql.Timestamp

/**
 * Screen state: FB_Data_List is filled only by the Firebase path; the local path builds its own
 * list and leaves this field untouched.
 */
class Show_Payment : AppCompatActivity() {

    // new Array List For FB Data
    val FB_Data_List = ArrayList<Payment_Data>()

    // Init Recycler View Adapter
    class Show_Payment_Adapter(
        var locallist: ArrayList<Payment_Data>,
        val context: AppCompatActivity
    ) :
        RecyclerView.Adapter<Show_Payment_Adapter.ViewHolder>() {

        // Looks up every row view once per inflated payment_ticket, so onBindViewHolder only
        // assigns text and listeners.
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val Date: TextView = view.findViewById(R.id.Payment_Ticket_TextView_Date)
            val Place: TextView = view.findViewById(R.id.Payment_Ticket_TextView_Place)
            val Balance: TextView = view.findViewById(R.id.Payment_Ticket_TextView_Balance)
            val Cost: TextView = view.findViewById(R.id.Payment_Ticket_TextView_Cost)
            val New_Balance: TextView = view.findViewById(R.id.Payment_Ticket_TextView_New_Balance)
            val Work_details: Button = view.findViewById(R.id.Payment_Ticket_Button_Work_INFO)
            val Action_Details: Button = view.findViewById(R.id.Payment_Ticket_Button_Action_INFO)
        }

        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only so layout params resolve.
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.payment_ticket, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return locallist.size
        }

        // Rebinds a recycled holder, so every field and both listeners are overwritten each time
        // to avoid stale values from a previous position.
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val item = locallist[position]
            // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f" in the device time zone; keeping
            // the part before the space and swapping dashes turns "2021-03-15 10:20:00.0" into
            // "2021/03/15".
            holder.Date.text = Timestamp(item.Date).toString().split(" ")[0].replace("-", "/")
            holder.Place.text = item.Place
            holder.Balance.text = item.Balance.toString()
            holder.Cost.text = item.Cost.toString()
            holder.New_Balance.text = item.New_Balance.toString()

            // Passes only the work id under the key "Work_id"; Work_Details must read that exact
            // key.
            holder.Work_details.setOnClickListener {
                val intent = Intent(context, Work_Details::class.java)
                intent.putExtra("Work_id", item.Work_ID)
                context.startActivity(intent)
            }

            holder.Action_Details.setOnClickListener {
                // Both records are read from the local databases on click, not from the payment
                // row, so the dialog reflects whatever the local store holds for these ids at that
                // moment.
                val Workinfo: Work_Data = Works_DB(context).Get_Work_By_ID(item.Work_ID)
                val Actioninfo: Actions_Data =
                    Actions_DB(context).Get_Action_By_Action_ID(item.Action_ID)

                // Display dialog
                val dialog = Dialog(context, R.style.NoTitleDialog2)
                // The dialog reuses the calendar ticket layout, mixing client and subject from the
                // work with the action's own fields.
                dialog.setContentView(R.layout.show_calendar_ticket)
                dialog.findViewById<TextView>(R.id.Show_Calendar_Ticket_TextView_Client).text =
                    Workinfo.Client
                dialog.findViewById<TextView>(R.id.Show_Calendar_Ticket_TextView_Cost).text =
                    Actioninfo.Cost.toString()
                dialog.findViewById<TextView>(R.id.Show_Calendar_Ticket_TextView_Date).text =
                    Timestamp(Actioninfo.Date).toString().split(" ")[0].replace("-", "/")
                dialog.findViewById<TextView>(R.id.Show_Calendar_Ticket_TextView_Note).text =
                    Actioninfo.Note
                dialog.findViewById<TextView>(R.id.Show_Calendar_Ticket_TextView_Place).text =
                    Actioninfo.Place
                dialog.findViewById<TextView>(R.id.Show_Calendar_Ticket_TextView_Request).text =
                    Actioninfo.Request
                dialog.findViewById<TextView>(R.id.Show_Calendar_Ticket_TextView_Result).text =
                    Actioninfo.Result
                dialog.findViewById<TextView>(R.id.Show_Calendar_Ticket_TextView_Subject).text =
                    Workinfo.Subject
                // Back press or a tap outside closes the dialog; nothing else dismisses it.
                dialog.setCancelable(true)
                dialog.setCanceledOnTouchOutside(true)
                dialog.show()
            }
        }
    }

    /**
     * intent.extras!! throws when the activity is started with no extras, which sends control to
     * the catch block and the local table. A bundle without Lawyer_Name still reaches Firebase,
     * because toString on the null result yields the text "null".
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show__payment)

        // Init Toolbar & Back Button
        val toolbar: Toolbar = findViewById(R.id.Show_Payment_Toolbar)
        // The toolbar's navigation icon simply finishes the activity; no result is returned.
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener {
            finish()
        }

        // Any exception thrown synchronously in this block, not only missing extras, falls back to
        // the local list.
        try {
            // Check Is Lawyer
            val lawyername: String = intent.extras!!.getString("Lawyer_Name").toString()
            Crashlytics.log(
                Log.INFO,
                "Show_Payment => onCreate",
                "Lawyer Name From Bundle : $lawyername"
            )

            // Get Data From Firebase DB
            Get_Data_From_FB(lawyername)

        } catch (e: Exception) {

            // Reads all local payment rows without filtering by lawyer.
            val RList: ArrayList<Payment_Data> =
                Payment_DB(this@Show_Payment).Get_All()
            Crashlytics.log(
                Log.INFO,
                "Show_Payment => onCreate",
                "Payment Record Count : ${RList.size}"
            )

            // INVISIBLE keeps the list's space in the layout while the no-data view is shown.
            if (RList.isEmpty()) {
                Show_Payment_Nodata.visibility = View.VISIBLE
                Show_Payment_RecyclerView.visibility = View.INVISIBLE
            } else {
                // With rows present, the visibility attributes are left as set in the layout.
                val customAdapter = Show_Payment_Adapter(RList, this@Show_Payment)
                Show_Payment_RecyclerView.layoutManager =
                    LinearLayoutManager(
                        this, LinearLayoutManager.VERTICAL, false
                    )
                Show_Payment_RecyclerView.adapter = customAdapter
            }
        }

    }

    // Get Data From FB Para : Lawyer Name ID
    fun Get_Data_From_FB(lawyername: String) {
        // Offline, only a message dialog appears and no list or no-data view is set up.
        if (isNetworkConnected(this@Show_Payment)) {

            // Display Progress Dialog
            val progress: Dialog = progressdialog(this@Show_Payment, "جاري تحميل المصاريف")
            // The progress dialog is dismissed in each branch of onDataChange and in onCancelled,
            // so it closes however the read ends.
            progress.show()

            // Office_Code supplies the office segment; for example lawyer "Ali" with office "A1"
            // reads Offices/A1/Payments/Ali.
            val fpath = "Offices/" + Office_Code(this@Show_Payment) + "/Payments/$lawyername"
            // A single-value listener delivers one snapshot and then detaches, so later database
            // changes do not refresh the list.
            FirebaseDatabase.getInstance().getReference(fpath).addListenerForSingleValueEvent(
                object : ValueEventListener {
                    override fun onDataChange(Datasnapshot: DataSnapshot) {

                        // Counts children as they are added, so it equals the number of entries
                        // appended by this call.
                        var recordcount = 0
                        // Every child must hold all seven fields with matching types; a missing or
                        // mistyped one makes getValue return null and the !! throw inside the
                        // callback.
                        for (postSnapshot in Datasnapshot.children) {
                            recordcount += 1
                            // The child's key becomes the Payment_Data id, passed third in the
                            // constructor.
                            val pahid: String = postSnapshot.key.toString()
                            val actionid: String =
                                postSnapshot.child("Action_ID").getValue(String::class.java)!!
                            val newbalance: Int =
                                postSnapshot.child("New_Balance").getValue(Int::class.java)!!
                            val workid: String =
                                postSnapshot.child("Work_ID").getValue(String::class.java)!!
                            val place: String =
                                postSnapshot.child("Place").getValue(String::class.java)!!
                            val balance: Int =
                                postSnapshot.child("Balance").getValue(Int::class.java)!!
                            val date: Long =
                                postSnapshot.child("Date").getValue(Long::class.java)!!
                            val cost: Int = postSnapshot.child("Cost").getValue(Int::class.java)!!

                            // Nothing here clears the list, so a second call on the same activity
                            // appends to earlier entries.
                            FB_Data_List.add(
                                Payment_Data(
                                    actionid,
                                    workid,
                                    pahid,
                                    date,
                                    cost,
                                    balance,
                                    newbalance,
                                    place
                                )
                            )
                        }

                        Crashlytics.log(
                            Log.INFO,
                            "Show_Payment => onDataChange",
                            "The Data Retrieve Successfully With $recordcount Record"
                        )

                        // The branch depends on this call's count, not on the list's total size.
                        if (recordcount == 0) {

                            Show_Payment_Nodata.visibility = View.VISIBLE
                            Show_Payment_RecyclerView.visibility = View.INVISIBLE

                            progress.dismiss()

                        } else {
                            // The adapter keeps a reference to FB_Data_List rather than a copy of
                            // its entries.
                            val customAdapter =
                                Show_Payment_Adapter(FB_Data_List, this@Show_Payment)
                            Show_Payment_RecyclerView.layoutManager =
                                LinearLayoutManager(
                                    this@Show_Payment,
                                    LinearLayoutManager.VERTICAL,
                                    false
                                )
                            Show_Payment_RecyclerView.adapter = customAdapter

                            progress.dismiss()
                        }

                    }

                    // A failed read only logs and closes the progress dialog; neither the list nor
                    // the no-data view is changed.
                    override fun onCancelled(dbError: DatabaseError) {
                        Crashlytics.log(
                            Log.INFO,
                            "Show_Payment => onCancelled",
                            "Can't Get Payment Records For $lawyername => ${dbError.message}"
                        )
                        progress.dismiss()
                    }
                }
            )
        } else {
            // The offline message is passed as a literal string rather than a string resource.
            MDialog(this@Show_Payment,
                "عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء"
            )
        }
    }

}
