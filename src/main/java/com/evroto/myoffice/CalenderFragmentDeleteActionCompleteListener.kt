package com.evroto.myoffice

import android.app.Dialog
import android.content.DialogInterface
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.FirebaseDatabase
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Lawyer_Data
import com.evroto.myoffice.Database.Lawyers_DB

/**
 * Listener for removing an action from the main data,
 * then sending the remove order to every office lawyer
 *
 * @param adapter the current adapter
 * @param actionItem the action object
 * @param position the position of the action in adapter
 * @param dialog progress dialog shown while removing
 */
internal class CalenderFragmentDeleteActionCompleteListener(private val adapter: Calender_Fragment.Calender_Fragment_Adapter,
                                   private val actionItem: Actions_Data,
                                   private val position: Int,
                                   private val dialog: Dialog) : OnCompleteListener<Void>
{
    /**
     * The action is removed from the main data first. Remove orders go to the lawyers only after
     * that succeeds.
     */
    override fun onComplete(task: Task<Void>)
    {
        if (task.isSuccessful)
        {
            Crashlytics.log(Log.INFO, "Calender_Fragment_Adapter => Delete_Action",
                    "The Action Removed Successfully From Main Data")

            // Get all office Lawyers
            val lawyerDb = Lawyers_DB(adapter.context)
            val officeLawyers: ArrayList<Lawyer_Data> = lawyerDb.Get_All_Lawyer()
            // A plain local var is enough here because completion callbacks run on the main
            // thread. The comparison must run after each increment.
            var counter = 0

            Crashlytics.log(Log.INFO, "Calender_Fragment_Adapter => Delete_Action",
                    "Office Lawyer Count : ${officeLawyers.size}")

            // With no lawyers the loop below never runs, so the done dialog is shown here instead.
            if (officeLawyers.isEmpty())
            {
                Crashlytics.log(Log.INFO, "Calender_Fragment_Adapter => Delete_Action",
                        "Remove Order Sent To All Office Lawyers")

                val mDialog = MDialog(adapter.context!!,
                        "تم حدف العمل بنجاح")

                // Remove The Action Locally When The Dialog Is Dismissed
                mDialog.setOnDismissListener(
                        object : DialogInterface.OnDismissListener
                        {
                            // The local removal and the list removal wait until the user closes
                            // the dialog.
                            override fun onDismiss(dialog: DialogInterface?)
                            {
                                // Then Remove The Action From The Local Data
                                val isActionRemovedFromLocal: Int = adapter.actionDbObj!!
                                        .Remove_Action_Local(actionItem.Action_ID)

                                // 0 means no local row was removed. This is only logged, and the
                                // item is still dropped from the list.
                                if (isActionRemovedFromLocal == 0)
                                    Crashlytics.log(Log.INFO, "Calender_Fragment_Adapter => Delete_Action",
                                            "Cant Remove Actions From Local SQL")

                                // Then I Need To Removed From The List Here
                                adapter.DeleteItem(position)
                            }
                        })

                // This dismisses the progress dialog passed in, not the dialog named in onDismiss
                // above.
                dialog.dismiss()
            }

            // Send The Remove Order To Every Office Lawyer
            for (data in officeLawyers)
            {
                Crashlytics.log(Log.INFO, "Calender_Fragment_Adapter => Delete_Action",
                        "Sending Remove Order To ${data.Lawyer_Name}")

                // REF To realTimeDatabase On Firebase
                val myRef = FirebaseDatabase.getInstance()
                        .getReference("Offices/${Office_Code(adapter.context)}" +
                                "/Lawyers/${data.Lawyer_Name}/" +
                                "Actions/${actionItem.Action_ID}")

                // Each lawyer's copy is overwritten with this string marker rather than deleted.
                val orderState = "Removed"
                // The counter moves before the result is checked, so a failed send still counts
                // toward completion. Failures are only logged.
                myRef.setValue(orderState).addOnCompleteListener(
                        OnCompleteListener<Void> { sendTask ->
                            // Once every lawyer has been answered, show the done dialog
                            counter++
                            if (counter == officeLawyers.size)
                            {
                                Crashlytics.log(Log.INFO, "Calender_Fragment_Adapter => Delete_Action",
                                        "Remove Order Sent To All Office Lawyers")

                                val doneDialog = MDialog(adapter.context!!,
                                        "تم حدف العمل بنجاح")

                                // Remove The Action Locally When The Dialog Is Dismissed
                                doneDialog.setOnDismissListener(
                                        object : DialogInterface.OnDismissListener
                                        {
                                            override fun onDismiss(dialog: DialogInterface?)
                                            {
                                                // Then Remove The Action From The Local Data
                                                val isActionRemovedFromLocal: Int = adapter.actionDbObj!!
                                                        .Remove_Action_Local(actionItem.Action_ID)

                                                if (isActionRemovedFromLocal == 0)
                                                    Crashlytics.log(Log.INFO, "Calender_Fragment_Adapter => Delete_Action",
                                                            "Cant Remove Actions From Local SQL")

                                                // Then I Need To Removed From The List Here
                                                adapter.DeleteItem(position)
                                            }
                                        })

                                // As above, this dismisses the progress dialog from the
                                // constructor.
                                dialog.dismiss()
                            }

                            if (sendTask.isSuccessful)
                            {
                                Crashlytics.log(Log.INFO, "Calender_Fragment_Adapter => Delete_Action",
                                        "Remove Order Sent Successfully To ${data.Lawyer_Name}")
                            }
                            else
                                Crashlytics.log(Log.INFO, "Calender_Fragment_Adapter => Delete_Action",
                                        "Remove Value Can't Sent To ${data.Lawyer_Name}")
                        })
            }
        }
        else
        {
            // Nothing was removed, so no orders are sent and the local data is left as it was.
            Crashlytics.log(Log.INFO, "Calender_Fragment_Adapter => Delete_Action",
                    "Can't Remove Action From the Main Data")

            MDialog(adapter.context!!,
                    "حدث خطأ برجاء المُحاولة في وقت لاحق")

            dialog.dismiss()
        }
    }

}
