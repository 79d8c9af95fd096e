/*
 * Copies an office's whole work tree from one Firebase read into the local databases. Each child
 * is a work: its fields are read, it is saved through Add_Work_Local, and then every child under
 * its Actions node is saved through Add_Action_Local. Each save's outcome is only logged. After
 * all works are processed, progress is dismissed and the activity moves on to fetching office
 * tasks. A cancelled read is reported as missing access and closes the activity.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.content.DialogInterface
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.evroto.myoffice.Database.Actions_DB
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Work_Data
import com.evroto.myoffice.Database.Works_DB

class MainActivityGetOfficeDataListener

constructor(
    private val mainActivity: MainActivity,
    private val Work_DB_Obj: Works_DB,
    private val Action_DB_Obj: Actions_DB,
    private val Prog: Dialog
) : ValueEventListener {
    override fun onCancelled(error: DatabaseError) {
        Crashlytics.log(
            Log.INFO,
            "MainActivity => Get_Office_Data=> onCancelled",
            "Cant Get Office Data  => ${error.message}"
        )
        Prog.dismiss()
        // The activity finishes only when the user dismisses the message.
        MDialog(mainActivity, "لا تملك صلاحيات الدخول").setOnDismissListener(object :
            DialogInterface.OnDismissListener {
            override fun onDismiss(di: DialogInterface?) {
                mainActivity.finish()
            }
        })
    }

    override fun onDataChange(p0: DataSnapshot) {
        // Works are visited in snapshot order; each work's actions are saved right after the work
        // itself.
        var it = p0.children.iterator()
        while (it.hasNext()) {
            val Work = it.next()
            Crashlytics.log(
                Log.INFO,
                "MainActivity => Get_Office_Data=> onDataChange",
                "Add_New_Work with ID : ${Work.key}"
            )

            // Every work field is read with !!, so a work missing any of these children, or
            // holding the wrong type, throws and stops the import part-way through.
            val client = Work.child("Client").getValue(String::class.java)!!
            val x = Work.child("X").getValue(String::class.java)!!
            val cost = Work.child("Cost").getValue(Int::class.java)!!
            val place = Work.child("Place").getValue(String::class.java)!!
            val number = Work.child("Number").getValue(String::class.java)!!
            val subject = Work.child("Subject").getValue(String::class.java)!!
            val kind = Work.child("Kind").getValue(String::class.java)!!
            val status = Work.child("Status").getValue(Boolean::class.java)!!
            val notes = Work.child("Notes").getValue(String::class.java)!!

            // The work ID stored locally is the Firebase key of the work node, not a field inside
            // it.
            val n = Work_DB_Obj.Add_Work_Local(
                Work_Data(
                    Client = client,
                    X = x,
                    Cost = cost,
                    Place = place,
                    Number = number,
                    Subject = subject,
                    Kind = kind,
                    Notes = notes,
                    Status = status,
                    Work_ID = Work.key.toString()
                )
            )
            // Only a result of -1 is treated as a failed local insert, and it is logged without
            // stopping the loop.
            if (n == -1L) Crashlytics.log(
                Log.INFO,
                "MainActivity => Get_Office_Data=> onDataChange",
                "Cant Add The New Work in Local SQL"
            )
            else Crashlytics.log(
                Log.INFO,
                "MainActivity => Get_Office_Data=> onDataChange",
                "New Work Save Successfully in Local SQL"
            )


            // A work without an Actions child yields no children, so the inner loop simply does
            // not run.
            val Actions = Work.child("Actions")
            var Action_it = Actions.children.iterator()
            while (Action_it.hasNext()) {
                val Action = Action_it.next()
                Crashlytics.log(
                    Log.INFO, "MainActivity => Get_Office_Data=> onDataChange",
                    "Add New Action With ID: ${Action.key}"
                )

                // Each action has its own Work_ID field read from the node, rather than taking the
                // key of the enclosing work; every field again uses !!.
                val date = Action.child("Date").getValue(Long::class.java)!!
                val cost = Action.child("Cost").getValue(Int::class.java)!!
                val Work_ID = Action.child("Work_ID").getValue(String::class.java)!!
                val place = Action.child("Place").getValue(String::class.java)!!
                val lawyer = Action.child("Lawyer").getValue(String::class.java)!!
                val Note = Action.child("Note").getValue(String::class.java)!!
                val request = Action.child("Request").getValue(String::class.java)!!
                val result = Action.child("Result").getValue(String::class.java)!!
                val ID = Action.key.toString()

                // The action ID saved locally is the action node's key.
                val n = Action_DB_Obj.Add_Action_Local(
                    Actions_Data(
                        Date = date,
                        Cost = cost,
                        Work_ID = Work_ID,
                        Place = place,
                        Lawyer = lawyer,
                        Note = Note,
                        Request = request,
                        Result = result,
                        Action_ID = ID
                    )
                )
                if (n == -1L)
                    Crashlytics.log(
                        Log.INFO,
                        "MainActivity => Get_Office_Data=> onDataChange",
                        "Can't Save the Action in Local SQL"
                    )
                else
                    Crashlytics.log(
                        Log.INFO, "MainActivity => Get_Office_Data=> onDataChange",
                        "New Action Has Been Added in Local SQL"
                    )
            }
        }
        // Tasks are requested only after every work and action in the snapshot has been passed to
        // the local databases.
        Prog.dismiss()
        mainActivity.Get_Office_Tasks()
    }
}
