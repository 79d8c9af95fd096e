package com.evroto.myoffice

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import com.crashlytics.android.Crashlytics
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Work_Data
import com.evroto.myoffice.Database.Works_DB
import java.util.concurrent.atomic.AtomicReference

/**
 * Listener for editing an action's cost
 *
 * @param dialog dialog contains editing action's cost
 * @param adapter the current adapter
 * @param actionItem the action object
 * @param newActionCost the new action cost
 * @param newWorkCost the new work cost
 * @param workData the new changed work
 * @param position the position of the action in adapter
 * @param worksDb database handler for works
 */
internal class CalenderFragmentEditActionCostClickListener(private val dialog: Dialog,
                                  private val adapter: Calender_Fragment.Calender_Fragment_Adapter,
                                  private val actionItem: Actions_Data,
                                  private val newActionCost: AtomicReference<Int?>,
                                  private val newWorkCost: AtomicReference<Int?>,
                                  private val workData: Work_Data,
                                  private val position: Int,
                                  private val worksDb: Works_DB) : View.OnClickListener
{

    // Reads the typed cost, derives the new work cost and, when online, updates the local list and
    // both remote records.
    override fun onClick(view: View?)
    {
        val actionCostAutoCompleteTextView: AutoCompleteTextView = dialog.findViewById(R.id.EditText_Dialog_AutoCompleteTextView)

        // toIntOrNull also rejects empty, non-numeric and out-of-Int-range text; the dialog then
        // stays open with the error shown.
        if (actionCostAutoCompleteTextView.text.toString().toIntOrNull() == null)
        {
            actionCostAutoCompleteTextView.error = "برجاء ادخال التكلفة"
            return
        }

        else
            newActionCost.set(Integer.parseInt(actionCostAutoCompleteTextView.text.toString()))

        // Then I need to update the work cost
        // For each action the work cost is changed
        newWorkCost.set(workData.Cost - actionItem.Cost)
        // Swap this action's old cost for the new one, e.g. work 1000, action 300, new 450 gives
        // 1000 - 300 + 450 = 1150.
        newWorkCost.set(newWorkCost.get()!! + newActionCost.get()!!)

        // Then when two value has been set
        dialog.dismiss()

        val mContext = dialog.context

        // Offline, nothing is changed locally or remotely, though the dialog is already closed.
        if (isNetworkConnected(mContext))
        {
            Crashlytics.log(Log.INFO, "Calender_Fragment_Adapter => Edit_Action_Cost",
                    "Change Cost To Action From ${actionItem.Cost} TO ${newActionCost.get()}")

            Crashlytics.log(Log.INFO, "Calender_Fragment_Adapter => Edit_Action_Cost",
                    "Change Cost To Work From ${workData.Cost} TO ${newWorkCost.get()}")

            // Also I Need To Change The Data Locally
            adapter.Action_Data_List[position].Cost = newActionCost.get()!!

            // Then Change The Work Cost
            worksDb.Edit_Work_FB("Cost", newWorkCost.get()!!, actionItem.Work_ID)

            // The work cost is sent before the action edit; both use values fixed before any list
            // entry changed.
            adapter.actionDbObj!!.Edit_Action_FB(actionItem, "Cost",
                    newActionCost.get()!!, adapter, position)
        }
        else
        {
            // Show No Internet Connection Dialog
            MDialog(dialog.context,
                    "عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء")
        }
    }
}
