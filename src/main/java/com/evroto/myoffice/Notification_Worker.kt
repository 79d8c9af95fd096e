/*
 * Runs as a background WorkManager job that compares the lawyer's locally stored balance and
 * actions with the Firebase realtime database and posts a notification for each difference it
 * finds. doWork loads the local actions first, then starts two single-value Firebase reads, and
 * blocks on a two-count latch until both listeners have counted down. The balance listener
 * compares the online balance with the stored one and saves any new value. The actions listener
 * walks every child of the lawyer's Actions node and sorts each into removed, known (completed or
 * edited) or new.
 */
package com.evroto.myoffice

import android.content.Context
import android.util.Log

import androidx.work.Worker
import androidx.work.WorkerParameters

import com.crashlytics.android.Crashlytics
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Mod_Actions_DB

import java.sql.Timestamp
import java.util.concurrent.CountDownLatch

class Notification_Worker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    // Firebase answers on the main thread: each watcher counts down once its answer is handled
    private val Watchers_Done = CountDownLatch(2)

    /**
     * Runs on WorkManager's background thread, so awaiting here does not block the main thread
     * where the listeners must run. Success is returned even when a read was cancelled, because
     * onCancelled also counts down.
     */
    override fun doWork(): Result {
        // Read once, before the listeners start, so Actions_Watcher compares against a single
        // fixed local snapshot.
        val Actions_Array = Mod_Actions_DB(applicationContext).Get_All_Actions()
        Crashlytics.log(Log.INFO, "Notification_Worker => doWork", "Actions Count : ${Actions_Array.size}")
        Balance_Watcher()
        Actions_Watcher(Actions_Array)
        Watchers_Done.await()
        return Result.success()
    }

    /**
     * Holds one action's fields. Every field is read-only except Action_ID.
     */
    class Action_Data_Worker(val Work_ID: String, val Date: Long, val Cost: Int, val Place: String, val Lawyer: String, val Note: String, val Request: String, val Result: String, var Action_ID: String)

    fun Balance_Watcher() {
        Log.d("Work==>", "Balance_Watcher==> Start")
        val Office_ID = Office_Code(applicationContext)
        val Lawyer_Name = Account_Data(applicationContext, "Name")
        val Lawyer_Balance = Get_Balance(applicationContext)
        Log.d("Work==>", "Balance_Watcher==> Lawyer balance : $Lawyer_Balance")
        /**
         * The path is built from the office code and the stored lawyer name, so both must already
         * be saved for the read to reach the right node.
         */
        FirebaseDatabase.getInstance().getReference("Offices/$Office_ID/Lawyers/$Lawyer_Name/Balance").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) { Log.e("Notification_Service==>", "onCancelled==>  Error : Cant Get Data => ${p0.message}"); Watchers_Done.countDown() }
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A missing node gives a null value, which becomes the text "null" and parses to
                // null. A fractional number such as 250.5 also fails the parse, so neither case
                // produces a notification.
                val OnLine_Balance = dataSnapshot.value.toString().toIntOrNull()
                // Notifies when the online value is readable and either no local balance exists or
                // the two differ. For example, local 100 and online 150 notifies and stores 150; a
                // later run with both at 150 stays silent.
                if (OnLine_Balance != null && ((Lawyer_Balance == null) || (OnLine_Balance != Lawyer_Balance))) {
                    val Notification_Changed = "لقد تم تغير رصيدك من $Lawyer_Balance جنية الي $OnLine_Balance جنية"
                    Notify("حدث تغيير في الرصيد", Notification_Changed, "BALANCE",applicationContext)
                    // apply() writes asynchronously, so the notification does not wait for the
                    // preference write.
                    applicationContext.getSharedPreferences("Account_Data",0).edit().putInt("Balance", OnLine_Balance).apply()
                }
                Watchers_Done.countDown()
            }
        })
    }

    fun Actions_Watcher(Actions_Array : ArrayList<Actions_Data>) {
        val Office_ID = Office_Code(applicationContext)
        val Lawyer_Name = Account_Data(applicationContext, "Name")
        FirebaseDatabase.getInstance().getReference("Offices/$Office_ID/Lawyers/$Lawyer_Name/Actions").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(p0: DatabaseError) { Log.e("Notification_Service==>", "onCancelled==>  Error : Cant Get Data => ${p0.message}"); Watchers_Done.countDown() }
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The ID list is built in the same order as Actions_Array, so indexOf on an ID
                // gives that action's index in Actions_Array.
                val Actions_Array_Id = java.util.ArrayList<String>()
                Actions_Array.forEach { Actions_Array_Id.add(it.Action_ID) }
                for (Work_Data in dataSnapshot.children) {
                    // A child whose whole value is the text "Removed" marks a deletion and is only
                    // logged.
                    if ("${Work_Data.value}" !="Removed") {
                        // An ID that is already stored locally is treated as a completed or edited
                        // action. Any other ID is treated as a newly added one.
                        if (Actions_Array_Id.contains(Work_Data.key)) {
                            // A missing Result or Cost means the known action was edited rather than completed
                            try {
                                // A missing Result or Cost makes `!!` throw here, and the catch
                                // below handles the child as an edit.
                                val Result = Work_Data.child("Result").getValue(String::class.java)!!
                                val Cost = Work_Data.child("Cost").getValue(Int::class.java)!!
                                val Completed_Action_Data = Actions_Array[Actions_Array_Id.indexOf(Work_Data.key)]
                                val Action_Result = "تم انجاز العمل المُوكل الي ${Completed_Action_Data.Lawyer}\nوموضوعة : ${Completed_Action_Data.Request}\nوالنتيجة هي : $Result\nبتكلفة : $Cost"
                                Notify("تم اتمام الاجراء",Action_Result,"OTHER_ACTIONS",applicationContext)
                            } catch (e: Exception) {
                                Log.d("Notification_Worker==>","onDataChange==> Work Change")
                                val Completed_Action_Data = Actions_Array[Actions_Array_Id.indexOf(Work_Data.key)]
                                val Date = Completed_Action_Data.Date
                                // Timestamp.toString gives "yyyy-mm-dd hh:mm:ss.f" in the device
                                // time zone, so this keeps only the date part and turns it into
                                // "yyyy/mm/dd".
                                val date = Timestamp(Date).toString().split(" ")[0].replace("-", "/")
                                Log.d("Notification_Worker==>","onDataChange==> Completed_Action_Data.Lawyer : ${Completed_Action_Data.Lawyer}")
                                Log.d("Notification_Worker==>","onDataChange==> Lawyer_Name : $Lawyer_Name")
                                // Edit notices are sent only for actions whose local copy is
                                // assigned to this lawyer.
                                if (Completed_Action_Data.Lawyer == Lawyer_Name) {
                                    var Text = "لقد تم تعديل العمل الخاص بك والخاص بحكمة : ${Completed_Action_Data.Place}\nو المُحدد لة تاريخ : $date\nو المطلوب فية : ${Completed_Action_Data.Request}\nالتعديلات :-"
                                    var Text_Build : Boolean = false
                                    // Each of the six listed keys found on the server is added
                                    // with its current server value, whether or not it differs
                                    // from the local copy. Cost and any unlisted keys are ignored.
                                    for (Work_Edit in Work_Data.children) {
                                        when (Work_Edit.key) {
                                            "Lawyer" -> {
                                                val Lawyer = Work_Data.child("Lawyer").getValue(String::class.java)!!
                                                Text = "$Text\nالمحامي الموُكل الية العمل اصبح  $Lawyer"
                                                Text_Build = true
                                            }
                                            "Place" -> {
                                                val Place = Work_Data.child("Place").getValue(String::class.java)!!
                                                Text = "$Text\nالمكان اصبح  $Place"
                                                Text_Build = true
                                            }
                                            "Date" -> {
                                                val Add_Date = Work_Data.child("Date").getValue(Long::class.java)!!
                                                // Uses the same conversion as above: server
                                                // milliseconds become a "yyyy/mm/dd" date.
                                                val Add_date = Timestamp(Add_Date).toString().split(" ")[0].replace("-", "/")
                                                Text = "$Text\nالتاريخ اصبح  $Add_date"
                                                Text_Build = true
                                            }
                                            "Request" -> {
                                                val Request = Work_Data.child("Request").getValue(String::class.java)!!
                                                Text = "$Text\nالمطلوب اصبح  $Request"
                                                Text_Build = true
                                            }
                                            "Note" -> {
                                                val Note = Work_Data.child("Note").getValue(String::class.java)!!
                                                Text = "$Text\nالملاحظات اصبحت  $Note"
                                                Text_Build = true
                                            }
                                            "Result" -> {
                                                val Result = Work_Data.child("Result").getValue(String::class.java)!!
                                                Text = "$Text\nالنتيجة اصبحت  $Result"
                                                Text_Build = true
                                            }
                                        }
                                    }
                                    // If none of the listed keys is present, the text holds only
                                    // its header and no notification is sent.
                                    if (Text_Build) {
                                        Notify("تم تعديل عمل",Text,"MY_ACTIONS",applicationContext)
                                    }
                                }
                            }
                        } else {
                            // A child missing any of these four fields is skipped by `continue`,
                            // and the loop moves on to the next child without notifying.
                            val Lawyer = Work_Data.child("Lawyer").getValue(String::class.java) ?: continue
                            val Place = Work_Data.child("Place").getValue(String::class.java) ?: continue
                            val Request = Work_Data.child("Request").getValue(String::class.java) ?: continue
                            // Date is read as epoch milliseconds, which is what the Timestamp
                            // constructor expects.
                            val Date = Work_Data.child("Date").getValue(Long::class.java) ?: continue
                            val date = Timestamp(Date).toString().split(" ")[0].replace("-", "/")
                            // Actions assigned to this lawyer go to the MY_ACTIONS channel, and
                            // actions for other lawyers go to OTHER_ACTIONS.
                            if (Lawyer == Lawyer_Name) {
                                var Text = "لقد تم اضافة عمل جديد لك\nبمحكمة : $Place \nتاريخ تنفيذ العمل : $date\nالمطلوب : $Request"
                                Notify("اجراء جديد",Text,"MY_ACTIONS",applicationContext)
                            } else {
                                var Text = "لقد تم توكيل عمل جديد ل\u0640\u0640\u0640\u0640$Lawyer\nبمحكمة : $Place\nتاريخ تنفيذ العمل : $date\nالمطلوب : $Request"
                                Notify("اجراء جديد",Text,"OTHER_ACTIONS",applicationContext)
                            }
                        }
                    } else { Crashlytics.log(Log.INFO, "Notification_Worker => onDataChange", "This is Remove Order From FB") }
                }
                // Reached after the loop even when the Actions node has no children, so the latch
                // still gets this listener's count.
                Watchers_Done.countDown()
            }
        })
    }
}
