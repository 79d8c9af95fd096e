/*
 * Runs as a started Android service that listens to the signed-in lawyer's balance and actions in
 * the Firebase Realtime Database and raises a notification when either changes. Each start command
 * reads the locally known actions from the intent, removes any listeners left from an earlier
 * start, then registers the balance and actions listeners. Their handles are kept in Watchers so
 * Stop_Watchers can detach them. The balance listener compares the database value with the stored
 * balance and writes the new value to shared preferences. The actions listener checks each child
 * against the local list and against the last value kept in Handled_Actions to decide whether an
 * action is new, finished or edited.
 */
package com.evroto.myoffice

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.util.Log
import android.widget.Toast

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.evroto.myoffice.Database.Actions_Data

import java.sql.Timestamp

class Notification_Service : Service() {
    /**
     * Holds the parcelable list from the latest start command; Actions_Watcher matches database
     * keys against it, so an action whose ID is not in this list is treated as new.
     */
    var Local_Actions_Data : ArrayList<Actions_Data>? = null
    // the value of each action's tag already handled, so a tag is notified once
    val Handled_Actions = HashMap<String?, Any?>()
    // the listeners of the running watchers, removed at a new start and at destroy
    val Watchers = HashMap<DatabaseReference, ValueEventListener>()

    /**
     * Builds the path Offices/<code>/Lawyers/<name>/Balance from the office code and account name.
     * The last known balance lives in a local captured by the listener, seeded from Get_Balance
     * and replaced after each change, so later updates are compared with the latest value rather
     * than the value at start.
     */
    fun Balance_Watcher(){
        val officeCode = Office_Code(this)
        val accountName = Account_Data(this,"Name")

        var balance =  Get_Balance(this)

        val reference = FirebaseDatabase.getInstance()
                    .getReference("Offices/$officeCode/Lawyers/$accountName/Balance")
        // The handle returned by addValueEventListener is stored under its reference so
        // Stop_Watchers can detach it; Firebase also calls onDataChange once with the current
        // value right after registration.
        Watchers[reference] = reference.addValueEventListener(object : ValueEventListener{
                    override fun onCancelled(error: DatabaseError) {
                        Log.e("Notification_Service==>","onCancelled==>  Error : Cant Get Data => ${error.message}")
                    }

                    // A missing or non-integer value gives null, and nothing happens. Example: a
                    // stored balance of 100 and a database value of 150 notifies and stores 150; a
                    // second delivery of 150 is then skipped because balance is already 150.
                    override fun onDataChange(p0: DataSnapshot) {

                        // Get Balance
                        val newBalance = p0.value.toString().toIntOrNull()
                        // Compare Db with local
                        if (newBalance != null && (balance == null || newBalance!=balance)){
                            Notify("حدث تغيير في الرصيد","لقد تم تغير رصيدك من $balance جنية الي $newBalance جنية",
                                    "BALANCE", this@Notification_Service)
                            // Persists the new balance in the Account_Data preferences under
                            // Balance; apply writes asynchronously.
                            getSharedPreferences("Account_Data", Context.MODE_PRIVATE).edit()
                                    .putInt("Balance",newBalance)
                                    .apply()
                            // Updating the captured value makes the next comparison relative to
                            // this change.
                            balance = newBalance
                        }
                    }
                })
    }

    /**
     * Listens on Offices/<code>/Lawyers/<name>/Actions. Each delivery carries the whole Actions
     * node, so every child is examined and Handled_Actions filters out the ones that have not
     * changed.
     */
    fun Actions_Watcher(actionsData: ArrayList<Actions_Data>?){
        val officeCode = Office_Code(this)
        val accountName = Account_Data(this,"Name")

        val reference = FirebaseDatabase.getInstance()
                .getReference("Offices/$officeCode/Lawyers/$accountName/Actions")
        Watchers[reference] = reference.addValueEventListener(object : ValueEventListener{
                    override fun onCancelled(error: DatabaseError) {
                        Log.e("Notification_Service==>","onCancelled==>  Error : Cant Get Data => ${error.message}")
                    }

                    override fun onDataChange(p0: DataSnapshot) {

                        // get IDs
                        val iDs = ArrayList<String?>()
                        // Collects each local Action_ID so that a database key can be mapped to
                        // its index in actionsData; the list is rebuilt on every delivery.
                        actionsData!!.forEach {
                            iDs.add(it.Action_ID)
                        }

                        // title, body and tag are shared across iterations and reset for each
                        // child; a notification is sent only when all three end up non-empty.
                        var title : String? = null
                        var body : String? = null
                        var tag : String? = null

                        // put stores the child's current value and returns the previous one; if
                        // they are equal, the child is unchanged since the last delivery and is
                        // skipped. On the first delivery the map is empty, so every child with a
                        // value is processed.
                        p0.children.forEach { action ->
                            if (Handled_Actions.put(action.key, action.value) == action.value) return@forEach
                            // Clearing these stops a child that builds no message from resending
                            // the previous child's text.
                            title = null
                            body = null
                            tag = null
                            // A key found in the local list is an existing action; any other key
                            // is a new action unless its value is the string Removed.
                            if (iDs.contains(action.key)){
                                // if Action is on the list => Changed

                                // check if the action finished or not
                                try {

                                    // The finished message needs both Result and Cost. If either
                                    // is absent, the !! throws and control moves to the catch
                                    // block, which handles the action as edited instead.
                                    val actionResult = action.child("Result").getValue(String::class.java)!!
                                    val actionCost = action.child("Cost").getValue(Int::class.java)!!
                                    // The lawyer and request shown come from the local copy at the
                                    // matching index, not from the database.
                                    val actionLocalData = actionsData!![iDs.indexOf(action.key)]

                                    // => if it finished
                                    // => Notify the user if the action finished
                                    tag = "OTHER_ACTIONS"

                                    title = "تم اتمام الاجراء"
                                    body = "تم انجاز العمل المُوكل الي ${actionLocalData.Lawyer}\n" +
                                            "وموضوعة : ${actionLocalData.Request}\n" +
                                            "والنتيجة هي : $actionResult\n" +
                                            "بتكلفة : $actionCost"

                                } catch (e : Exception) {

                                    // if the action didn't finish
                                    // The action was modified
                                    // NOTE: if this user is the lawyer of the action
                                    // he's the one who should be notified
                                    // Otherwise nothing is reported

                                    val actionLocalData = actionsData!![iDs.indexOf(action.key)]
                                    // Timestamp.toString gives yyyy-mm-dd hh:mm:ss.f in the
                                    // default time zone; keeping the part before the space and
                                    // replacing dashes gives yyyy/mm/dd.
                                    val actionStampToDate = Timestamp(actionLocalData.Date!!).toString()
                                    val actionDate = actionStampToDate.split(" ")[0].replace("-","/")


                                    // only notify the lawyer who had an action changed
                                    if (actionLocalData.Lawyer == accountName){

                                        // changes gains one line for each recognised child key;
                                        // keys other than the six listed add nothing.
                                        var changes = ""

                                        var isChanged = false

                                        // Walks the action's children in snapshot order, so the
                                        // change lines follow that order; each matched key
                                        // re-reads its own child and requires it to be non-null.
                                        action.children.forEach {
                                            // get Changes
                                            when(it.key){
                                                "Lawyer" -> {
                                                    changes += "\nالمحامي الموُكل الية العمل اصبح  " + action.child("Lawyer").getValue(String::class.java)!!
                                                    isChanged = true
                                                }

                                                "Place" -> {
                                                    changes += "\nالمكان اصبح  " + action.child("Place").getValue(String::class.java)!!
                                                    isChanged = true
                                                }

                                                "Request" -> {
                                                    changes += "\nالمطلوب اصبح  " + action.child("Request").getValue(String::class.java)!!
                                                    isChanged = true
                                                }

                                                "Date" -> {
                                                    // The new date is formatted the same way as
                                                    // actionDate, giving yyyy/mm/dd.
                                                    changes += "\nالتاريخ اصبح  " + Timestamp(action.child("Date").getValue(Long::class.java)!!).toString().split(" ")[0].replace("-","/")
                                                    isChanged = true
                                                }

                                                "Note" -> {
                                                    changes += "\nالملاحظات اصبحت  " + action.child("Note").getValue(String::class.java)!!
                                                    isChanged = true
                                                }

                                                "Result" -> {
                                                    changes += "\nالنتيجة اصبحت  " + action.child("Result").getValue(String::class.java)!!
                                                    isChanged = true
                                                }

                                            }

                                        }

                                        // A MY_ACTIONS message is built only when at least one
                                        // recognised field is present; the header uses the local
                                        // Place, date and Request, while the listed changes show
                                        // the database values.
                                        if (isChanged){
                                            title = "تم تعديل عمل"

                                            tag = "MY_ACTIONS"

                                            body = "لقد تم تعديل العمل الخاص بك والخاص بحكمة : ${actionLocalData.Place}\nو المُحدد لة تاريخ : $actionDate\n" +
                                                    "و المطلوب فية : ${actionLocalData.Request}\n" +
                                                    "التعديلات :-" + changes
                                        }
                                    }

                                    // if not => Return
                                }

                            } else if ("${action.value}" != "Removed") {
                                // if Action is not on the list => New

                                val actionLawyer = action.child("Lawyer").getValue(String::class.java) ?: return@forEach
                                // A new action missing Lawyer, Place, Request or Date is skipped.
                                // Its value is already recorded in Handled_Actions, so it is
                                // examined again only after that value changes.
                                val actionPlace = action.child("Place").getValue(String::class.java) ?: return@forEach
                                val actionRequest = action.child("Request").getValue(String::class.java) ?: return@forEach
                                val actionDate = action.child("Date").getValue(Long::class.java) ?: return@forEach
                                val actionDateString = Timestamp(actionDate).toString().split(" ")[0].replace("-","/")

                                // Comparing Lawyer with the account name picks the tag: MY_ACTIONS
                                // for the user's own work, OTHER_ACTIONS for work given to someone
                                // else.
                                if (actionLawyer == accountName){

                                    // => Notify the user about the new action has been added to his account
                                    tag = "MY_ACTIONS"

                                    body = "لقد تم اضافة عمل جديد لك\n" +
                                            "بمحكمة : $actionPlace \n" +
                                            "تاريخ تنفيذ العمل : $actionDateString\n" +
                                            "المطلوب : $actionRequest"
                                } else {
                                    // => Notify the user that an action has been delegated to someone else
                                    tag = "OTHER_ACTIONS"

                                    body = "لقد تم توكيل عمل جديد لــــ" + actionLawyer + "\n" +
                                            "بمحكمة : $actionPlace\n" +
                                            "تاريخ تنفيذ العمل : $actionDateString\n" +
                                            "المطلوب : $actionRequest"
                                }

                                // Both new-action cases share this title, so all three values are
                                // set by the end of the branch.
                                title = "اجراء جديد"
                            }
                        // A branch that left any value null, such as an edit to another lawyer's
                        // action or an edit with no recognised fields, sends nothing.
                        if (!title.isNullOrEmpty() && !body.isNullOrEmpty() && !tag.isNullOrEmpty())
                            Notify(title!!,body!!,tag!!,this@Notification_Service)
                        }
                    }
                })
    }

    /**
     * Detaches every stored listener and empties the map. Handled_Actions is kept, so values
     * already seen stay filtered after a restart on the same instance.
     */
    fun Stop_Watchers(){
        Watchers.forEach { (reference, listener) -> reference.removeEventListener(listener) }
        Watchers.clear()
    }

    /**
     * Returning null means the service cannot be bound; it is used only through start commands.
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // The starting intent must carry extras, and the action list is read from the key
        // Actions_Data; with START_REDELIVER_INTENT, a restarted service receives the last intent
        // again.
        Local_Actions_Data = intent!!.extras!!.getParcelableArrayList("Actions_Data")

        // Removing earlier listeners first stops repeated start commands from stacking duplicate
        // listeners on the same paths.
        Stop_Watchers()
        Balance_Watcher()
        Actions_Watcher(Local_Actions_Data)

        // Asks the system to recreate the service after it is killed and to redeliver the last
        // intent.
        return START_REDELIVER_INTENT
    }

    override fun onDestroy() {
        Toast.makeText(this,"onDestroy",Toast.LENGTH_LONG).show()
        // Detaches the listeners so no callbacks arrive after the service is gone.
        Stop_Watchers()
    }
}
