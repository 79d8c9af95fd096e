package com.evroto.myoffice

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import com.evroto.myoffice.Database.Actions_Data
import java.util.concurrent.atomic.AtomicReference

/**
 * Listener for editing an action's assigned lawyer
 *
 * @param dialog dialog contains different choices of action's lawyer
 * @param dialogAdapter adapter for dialog choices
 * @param adapter the current adapter
 * @param officeLawyersNames a list has office's lawyers names
 * @param lawyerName new lawyer name
 * @param actionItem the action object
 * @param position the position of the action in adapter
 */
internal class CalenderFragmentEditActionLawyerClickListener(private val dialog: Dialog,
                                    private val dialogAdapter: Single_Choice_Dialog_adabter,
                                    private val adapter: Calender_Fragment.Calender_Fragment_Adapter,
                                    private val officeLawyersNames: ArrayList<*>,
                                    private val lawyerName: AtomicReference<String?>,
                                    private val actionItem: Actions_Data,
                                    private val position: Int) : View.OnClickListener
{
    // Takes the lawyer picked in the dialog; an empty or missing choice keeps the dialog open with
    // a toast.
    override fun onClick(v: View?)
    {
        lawyerName.set(dialogAdapter.selected)

        // Both null and an empty string count as no choice.
        if (lawyerName.get() == null || lawyerName.get()!!.isEmpty())
            Toast.makeText(dialog.context, "برجاء اختيار المحامي", Toast.LENGTH_LONG).show()

        else
        {
            // Then Dismiss The Dialog
            dialog.dismiss()

            // Check If the device connected to the internet
            val mContext = dialog.context

            // Offline, the dialog is closed but neither the list entry nor the remote record
            // changes; only a message is shown.
            if (isNetworkConnected(mContext))
            {
                // Logs the old lawyer from actionItem next to the chosen one.
                Crashlytics.log(Log.INFO, "Calender_Fragment_Adapter => Edit_Action_Lawyer",
                        "Change The Lawyer From ${actionItem.Lawyer} TO ${lawyerName.get()}")

                // Then I Need To Update Lawyer From  Data
                adapter.Action_Data_List[position].Lawyer = lawyerName.get()!!

                // Also I Need To Edit_Action The Data On The FirebaseDataBase
                adapter.actionDbObj!!.Edit_Action_FB(actionItem, "Lawyer",
                        lawyerName.get()!!, adapter, position)
            }
            else
            {
                // Show No Internet Connection Dialog
                MDialog(dialog.context,
                        "عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء")
            }
        }
    }

}
