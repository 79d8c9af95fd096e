/*
 * Shows the task entries saved in the "Tasks" shared preferences as a vertical list, and lets
 * admins delete them from Firebase. Setup_Data turns each saved key/value pair into a Note and
 * loads lawyer names from Lawyers_DB, then hands both lists to Tasks_Adapter. To delete a task,
 * the adapter first removes it under the office's Tasks node. After that it writes a "Deleted"
 * marker under each lawyer's Tasks node, and only when every lawyer write has answered does it
 * drop the local preference entry and the row. The activity and the adapter share the same list
 * objects, so a row the adapter removes also leaves Tasks_List.
 */
package com.evroto.myoffice

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.crashlytics.android.Crashlytics
import com.google.firebase.database.FirebaseDatabase
import com.evroto.myoffice.Database.Lawyers_DB

import kotlinx.android.synthetic.main.activity_tasks.*

import java.util.concurrent.atomic.AtomicReference

@Suppress("PrivatePropertyName", "LocalVariableName")
class Tasks : AppCompatActivity() {
    /**
     * Filled by Setup_Data and passed to the adapter as the same object, so the adapter's removeAt
     * calls shrink this list too.
     */
    val Tasks_List = ArrayList<Note>()
    var Tasks_Adapter_Obj : Tasks_Adapter? = null
    /**
     * Lawyer names from the local database; each name becomes a path segment when a deleted task
     * is marked per lawyer.
     */
    val Lawyers_Names = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tasks)
        setSupportActionBar(Tasks_Toolbar)
        Tasks_Toolbar.setNavigationOnClickListener { finish() }
        // Must run after setContentView because it sets visibility and adapters on views from that
        // layout.
        Setup_Data()
    }

    fun Setup_Data() {
        // Cleared first so calling Setup_Data again rebuilds the lists instead of appending
        // duplicates.
        Tasks_List.clear()
        Lawyers_Names.clear()
        val sharedPreferences =
            getSharedPreferences("Tasks", Context.MODE_PRIVATE)
         // Works on a snapshot map of every saved entry: the key becomes Note.key and the value's
         // toString becomes the text, e.g. "k1" -> "Call client" gives Note("k1", "Call client").
         sharedPreferences.all.also {
             for (data in Lawyers_DB(this).Get_All_Lawyer()){
                 Lawyers_Names.add(data.Lawyer_Name)
             }

             for ((key, value) in it) {
                 Tasks_List.add(Note(key,value.toString()))
            }

            Crashlytics.log(Log.INFO,"Tasks => onCreate","Tasks_Count : ${Tasks_List.size}")
            Crashlytics.log(Log.INFO,"Tasks => onCreate","Office_Lawyer_Count : ${Lawyers_Names.size}")

             // The map and Tasks_List have the same size here, so an empty store shows only the
             // no-data view and leaves no adapter or layout manager attached.
             if (it.isEmpty()) {
                 Tasks_recyclerView.visibility = View.GONE
                 Tasks_Nodata.visibility = View.VISIBLE
             }else{
                 Tasks_recyclerView.visibility = View.VISIBLE
                 Tasks_Nodata.visibility = View.GONE
                 Tasks_recyclerView.layoutManager = LinearLayoutManager(
                     this, LinearLayoutManager.VERTICAL, false
                 )

                 Tasks_Adapter_Obj =
                     Tasks_Adapter(
                         Tasks_List,
                         this,
                         Lawyers_Names
                     )

                 Tasks_recyclerView.adapter = Tasks_Adapter_Obj
             }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The add item appears only when Account_Powers returns true for "Admin"; the !! throws if
        // it returns null, and returning true still shows the (empty) menu for other users.
        if (Account_Powers(this,"Admin")!!){
            menuInflater.inflate(R.menu.tasks_menu,menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // A new AtomicReference starting at 0 is made on every menu selection and handed to the
        // add-task click listener.
        val Counter = AtomicReference<Int?>(0)
        if (item.itemId == R.id.tasks_menu_add){
            if (isNetworkConnected(this)) {
                val Dialog = My_Dialog(this, R.layout.tasks_dialog)
                Dialog.findViewById<Button>(R.id.Tasks_Dialog_Button)
                    .setOnClickListener(TasksAddTaskClickListener(this, Dialog, Counter))
                Dialog.setCancelable(true)
                Dialog.setCanceledOnTouchOutside(true)
                Dialog.show()
            }else MDialog(this,"عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء")
        }
        // Every selection, the add item included, is also passed on to the superclass.
        return super.onOptionsItemSelected(item)
    }

    class Tasks_Adapter(
        var list: ArrayList<Note>,
        var context: Context,
        val Lawyer_List: ArrayList<String>
    ) :
        RecyclerView.Adapter<Tasks_Adapter.ViewHolder>() {

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val Note: TextView = view.findViewById(R.id.Tasks_Ticket_textView) as TextView
            val Button_Delete: ImageButton = view.findViewById(R.id.Tasks_Ticket_ImageButton) as ImageButton
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view: View =
                LayoutInflater.from(parent.context).inflate(R.layout.tasks_ticket, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: ViewHolder, @SuppressLint("RecyclerView") position: Int) {
            val note = list[position]
            holder.Note.text = note.Value

            // The office code forms the Firebase paths for both the main task node and each
            // lawyer's copy.
            val Office = Office_Code(context)
            // Counts the answered per-lawyer deletions; the item is removed once every lawyer has answered
            var Counter = 0
            // Only when Get_Admin is true does the delete button get the deletion logic; otherwise
            // it just shows a message.
            if (Get_Admin(context)){
                Crashlytics.log(Log.INFO,"Tasks_Adapter => onBindViewHolder", "The User is Admin")
                holder.Button_Delete.setOnClickListener {
                    if (isNetworkConnected(context)){
                        val dialog = progressdialog(context,"جاري الحذف")
                        dialog.show()
                        // The main office entry is removed first; lawyer markers are written only
                        // after this succeeds.
                        FirebaseDatabase.getInstance().getReference("Offices/$Office/Tasks").child(note.key).removeValue().addOnCompleteListener {
                            if (it.isSuccessful) {
                                Crashlytics.log(Log.INFO, "Tasks_Adapter => onBindViewHolder", "Task : ${note.key} Removed Successfully From the Main Office Data of Office : $Office")
                                // With no lawyers no per-lawyer callback would ever fire, so the
                                // deletion finishes here, and the loop below then runs zero times.
                                if (Lawyer_List.isEmpty()) {
                                    context.getSharedPreferences("Tasks", Context.MODE_PRIVATE).edit()
                                        .remove(note.key).apply()
                                    list.removeAt(position)
                                    notifyItemRemoved(position)
                                    // Rebinding all remaining rows refreshes the position each
                                    // row's click listener captured, since positions after the
                                    // removed row have shifted.
                                    notifyItemRangeChanged(0, list.size)
                                    MDialog(context, "تم حذف المهمة بنجاح")
                                    dialog.dismiss()
                                }
                                for (Lawyer in Lawyer_List){
                                    // Sets the child to the string "Deleted" rather than removing
                                    // it.
                                    FirebaseDatabase.getInstance().getReference("Offices/$Office/Lawyers/$Lawyer/Tasks").child(note.key).setValue("Deleted")
                                        .addOnCompleteListener {
                                            // Counted on success and on failure alike, so one
                                            // failed lawyer write still lets the row go; with 3
                                            // lawyers, whichever callback arrives third makes
                                            // Counter 3 and ends the deletion.
                                            Counter ++
                                            if (it.isSuccessful) Crashlytics.log(
                                                Log.INFO,
                                                "Tasks_Adapter => onBindViewHolder",
                                                "Task Successfully Removed From $Lawyer"
                                            )
                                            else Crashlytics.log(Log.ERROR,"Tasks_Adapter => onBindViewHolder","Task UnSuccessfully Removed From $Lawyer => ${it.exception!!.message}")
                                            if (Counter == Lawyer_List.size){
                                                context.getSharedPreferences("Tasks", Context.MODE_PRIVATE).edit().remove(note.key).apply()
                                                list.removeAt(position)
                                                notifyItemRemoved(position)
                                                notifyItemRangeChanged(0, list.size)
                                                MDialog(context, "تم حذف المهمة بنجاح")
                                                dialog.dismiss()
                                            }
                                        }
                                }
                            } else {
                                // When the main removal fails, the lawyer nodes, the saved
                                // preference and the list are all left untouched.
                                Crashlytics.log(Log.ERROR,"Tasks_Adapter => onBindViewHolder","Can't Remove The Task From Main Data For Office : $Office => ${it.exception!!.message}")
                                MDialog(context,"حدث خطأ اثناء حذف المهمة برجاء المُحاولة في وقت ﻻحق")
                                dialog.dismiss()
                            }
                        }
                    }else  MDialog(context, "عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء")
                }
            }
            else {
                holder.Button_Delete.setOnClickListener {
                    Crashlytics.log(Log.INFO,"Tasks_Adapter => onBindViewHolder", "The User is't Admin")
                    MDialog(
                        context,
                        "عفواً هذا الحساب لا يملك الصلحيات للقيام بهذا الاجراء"
                    )
                }
            }
        }

    }

    /**
     * key is both the shared-preferences key and the Firebase child name; Value is the text shown
     * in the row.
     */
    class Note( val key : String, val Value : String)
}
