/*
 * Finishes a reply to an action by pushing it to the server in a strict chain, and only then
 * writing it to local storage. onComplete runs after a first task started by the caller. Each
 * later write starts only from the success callback of the one before: the lawyer balance, then
 * the work node, then the work's action node, then a copy of the work and the action under each
 * office lawyer. Any failed step goes through failed, which dismisses prog and shows a dialog
 * whose dismissal finishes the activity. The local writes run right away when officeLawyers is
 * empty, and otherwise when the shared counter reaches the lawyer count.
 */
package com.evroto.myoffice

import android.app.Dialog
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Lawyer_Data
import com.evroto.myoffice.Database.Lawyers_DB
import com.evroto.myoffice.Database.Payment_DB
import com.evroto.myoffice.Database.Payment_Data
import java.util.concurrent.atomic.AtomicReference

/**
 * Every value to write is computed by the caller and passed in. counter must hold a non-null
 * number before the first lawyer chain finishes, because it is read with !! and compared against
 * officeLawyers.size.
 */
internal class ActionReplyFragmentReplyCompleteListener(private val adapter: Action_Reply_Fragment.Actions_Reply_Adapter, private val lawyersRef: DatabaseReference, private val lawyerName: String, private val newBalance: Int, private val worksRef: DatabaseReference, private val workUpdate: HashMap<String, Any>, private val dataAction: Actions_Data, private val actionUpdate: HashMap<String, Any>, private val officeLawyers: ArrayList<Lawyer_Data>, private val cost: Int, private val result: String, private val newCaseCost: Int, private val dataPayment: Payment_Data, private val lawyerDbObj: Lawyers_DB, private val position: Int, private val prog: Dialog, private val counter: AtomicReference<Int?>) : OnCompleteListener<Void> {

    // A failed remote step ends the reply with the error message; nothing is saved locally
    private fun failed(task: Task<Void>): Boolean {
        // Returning the failure flag lets every callback stop with a single if. On failure prog is
        // dismissed before the dialog appears, and dismissing that dialog finishes the whole
        // activity instead of returning to the list.
        if (!task.isSuccessful) {
            prog.dismiss()
            MDialog(adapter.Context, "\u062d\u062f\u062b \u062e\u0637\u0623").setOnDismissListener { adapter.Context.finish() }
        }
        return !task.isSuccessful
    }

    /**
     * it is the caller's first remote task; nothing below starts unless it succeeded.
     */
    override fun onComplete(it: Task<Void>) {
        if (failed(it)) return
        // The balance node is overwritten with newBalance as the caller computed it; it is not
        // incremented on the server.
        lawyersRef.child("$lawyerName/Balance").setValue(newBalance).addOnCompleteListener {
            if (failed(it)) return@addOnCompleteListener
            // updateChildren merges workUpdate into the existing work node, so keys missing from
            // the map keep their server values. The same map is reused for each office lawyer's
            // copy below.
            worksRef.updateChildren(workUpdate).addOnCompleteListener {
                if (failed(it)) return@addOnCompleteListener
                // The action sits under the work node at Actions/<Action_ID>. actionUpdate is also
                // reused for each lawyer's copy.
                worksRef.child("Actions/${dataAction.Action_ID}").updateChildren(actionUpdate).addOnCompleteListener {
                    if (failed(it)) return@addOnCompleteListener
                    // With an empty list the loop below has nothing to iterate, so this block is
                    // the only place where the local save and the result dialog happen.
                    if (officeLawyers.isEmpty()) {
                        // No office lawyers to sync: save the reply locally right away
                        val actionCostResult = adapter.ActionDB.Edit_Action_Local("Cost", cost, dataAction.Action_ID)
                        val actionResultResult = adapter.ActionDB.Edit_Action_Local("Result", result, dataAction.Action_ID)
                        val workCostResult = adapter.WorkDB.Edit_Work_Local("Cost", newCaseCost, dataAction.Work_ID)
                        val paymentResult = Payment_DB(adapter.Context).Add_Day_Local(dataPayment)
                        // The top-level Update_Lawyer_Balance reports a Boolean, while
                        // Lawyers_DB.Update_Lawyer_Balance reports an Int count, hence the mixed
                        // checks below.
                        val balanceSaved = Update_Lawyer_Balance(newBalance, adapter.Context)
                        val lawyerBalanceResult = lawyerDbObj.Update_Lawyer_Balance(newBalance)
                        // All six local writes above have already run. The when only picks which
                        // result to report, checked in order. If both the cost edit and the result
                        // edit returned 0, only the cost error is logged and shown.
                        when {
                            actionCostResult == 0 -> {
                                MDialog(adapter.Context, "\u062d\u062f\u062b \u062e\u0637\u0623").setOnDismissListener { adapter.Context.finish() }
                                // Priority 4 is the value of Log.INFO.
                                Crashlytics.log(4, "Actions_Reply_Adapter ==>", "Reply_Action==>  Error : Cant Save Cost to ActionDB")
                            }
                            actionResultResult == 0 -> {
                                MDialog(adapter.Context, "\u062d\u062f\u062b \u062e\u0637\u0623").setOnDismissListener { adapter.Context.finish() }
                                Crashlytics.log(4, "Actions_Reply_Adapter ==>", "Reply_Action==>  Error : Cant Save Result to ActionDB")
                            }
                            workCostResult == 0 -> {
                                MDialog(adapter.Context, "\u062d\u062f\u062b \u062e\u0637\u0623").setOnDismissListener { adapter.Context.finish() }
                                Crashlytics.log(4, "Actions_Reply_Adapter ==>", "Reply_Action==>  Error : Cant Save Cost to WorkDB")
                            }
                            // Add_Day_Local returns a row id as a Long, with -1 meaning the insert
                            // failed, so it is compared against -1 widened to Long.
                            paymentResult == (-1).toLong() -> {
                                MDialog(adapter.Context, "\u062d\u062f\u062b \u062e\u0637\u0623").setOnDismissListener { adapter.Context.finish() }
                                Crashlytics.log(4, "Actions_Reply_Adapter ==>", "Reply_Action==>  Error : Cant Add New Payment Record")
                            }
                            !balanceSaved -> {
                                MDialog(adapter.Context, "\u062d\u062f\u062b \u062e\u0637\u0623").setOnDismissListener { adapter.Context.finish() }
                                Crashlytics.log(4, "Actions_Reply_Adapter => Reply_Action", "Cant Sve New Balance in SharedPreferences")
                            }
                            lawyerBalanceResult == 0 -> {
                                MDialog(adapter.Context, "\u062d\u062f\u062b \u062e\u0637\u0623").setOnDismissListener { adapter.Context.finish() }
                                Crashlytics.log(4, "Actions_Reply_Adapter => Reply_Action", "Cant Update Lawyer Data in SQL")
                            }
                            else -> MDialog(adapter.Context, "\u062a\u0645 \u0627\u0631\u0633\u0627\u0644 \u0627\u0644\u0646\u062a\u064a\u062c\u0629 \u0628\u0646\u062c\u0627\u062d").setOnDismissListener { adapter.DeleteItem(position) }
                        }
                        // Runs after whichever dialog the when showed, whatever the outcome of the
                        // local save.
                        prog.dismiss()
                    }
                    // Each lawyer's two writes are chained, work first and then action. The chains
                    // of different lawyers run side by side and may finish in any order.
                    for (data in officeLawyers) {
                        lawyersRef.child("${data.Lawyer_Name}/Works/${dataAction.Work_ID}").updateChildren(workUpdate)
                            .addOnCompleteListener {
                                // A failure here returns before the counter moves. The count then
                                // cannot reach officeLawyers.size, so the local save below is
                                // skipped.
                                if (failed(it)) return@addOnCompleteListener
                                lawyersRef.child("${data.Lawyer_Name}/Actions/${dataAction.Action_ID}").updateChildren(actionUpdate).addOnCompleteListener {
                                    if (failed(it)) return@addOnCompleteListener
                                    // Task listeners added without an executor run on the main
                                    // thread, so other lawyers' callbacks do not interleave with
                                    // this get-then-set.
                                    counter.set(counter.get()!! + 1)
                                    // Save locally only after the last office lawyer has been updated
                                    if (counter.get() == officeLawyers.size) {
                                        // This is the same sequence as the empty-list branch. For
                                        // example, with three office lawyers and a counter that
                                        // starts at 0, the count goes 1, 2, 3, and only the third
                                        // finished chain gets here.
                                        val actionCostResult = adapter.ActionDB.Edit_Action_Local("Cost", cost, dataAction.Action_ID)
                                        val actionResultResult = adapter.ActionDB.Edit_Action_Local("Result", result, dataAction.Action_ID)
                                        val workCostResult = adapter.WorkDB.Edit_Work_Local("Cost", newCaseCost, dataAction.Work_ID)
                                        val paymentResult = Payment_DB(adapter.Context).Add_Day_Local(dataPayment)
                                        val balanceSaved = Update_Lawyer_Balance(newBalance, adapter.Context)
                                        val lawyerBalanceResult = lawyerDbObj.Update_Lawyer_Balance(newBalance)
                                        when {
                                            actionCostResult == 0 -> {
                                                MDialog(adapter.Context, "\u062d\u062f\u062b \u062e\u0637\u0623").setOnDismissListener { adapter.Context.finish() }
                                                Crashlytics.log(4, "Actions_Reply_Adapter ==>", "Reply_Action==>  Error : Cant Save Cost to ActionDB")
                                            }
                                            actionResultResult == 0 -> {
                                                MDialog(adapter.Context, "\u062d\u062f\u062b \u062e\u0637\u0623").setOnDismissListener { adapter.Context.finish() }
                                                Crashlytics.log(4, "Actions_Reply_Adapter ==>", "Reply_Action==>  Error : Cant Save Result to ActionDB")
                                            }
                                            workCostResult == 0 -> {
                                                MDialog(adapter.Context, "\u062d\u062f\u062b \u062e\u0637\u0623").setOnDismissListener { adapter.Context.finish() }
                                                Crashlytics.log(4, "Actions_Reply_Adapter ==>", "Reply_Action==>  Error : Cant Save Cost to WorkDB")
                                            }
                                            paymentResult == (-1).toLong() -> {
                                                MDialog(adapter.Context, "\u062d\u062f\u062b \u062e\u0637\u0623").setOnDismissListener { adapter.Context.finish() }
                                                Crashlytics.log(4, "Actions_Reply_Adapter ==>", "Reply_Action==>  Error : Cant Add New Payment Record")
                                            }
                                            !balanceSaved -> {
                                                MDialog(adapter.Context, "\u062d\u062f\u062b \u062e\u0637\u0623").setOnDismissListener { adapter.Context.finish() }
                                                Crashlytics.log(4, "Actions_Reply_Adapter => Reply_Action", "Cant Sve New Balance in SharedPreferences")
                                            }
                                            lawyerBalanceResult == 0 -> {
                                                MDialog(adapter.Context, "\u062d\u062f\u062b \u062e\u0637\u0623").setOnDismissListener { adapter.Context.finish() }
                                                Crashlytics.log(4, "Actions_Reply_Adapter => Reply_Action", "Cant Update Lawyer Data in SQL")
                                            }
                                            else -> MDialog(adapter.Context, "\u062a\u0645 \u0627\u0631\u0633\u0627\u0644 \u0627\u0644\u0646\u062a\u064a\u062c\u0629 \u0628\u0646\u062c\u0627\u062d").setOnDismissListener { adapter.DeleteItem(position) }
                                        }
                                        prog.dismiss()
                                    }
                                }
                            }
                    }
                }
            }
        }
    }
}
