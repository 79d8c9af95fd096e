/*
 * Routes a choice from a single-choice dialog to the matching edit flow: one label opens the
 * adapter's cost editor and another opens its result editor. A null or any other selection opens
 * nothing. The dialog is dismissed in every case, after the selection has been logged.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.util.Log
import android.view.View
import com.crashlytics.android.Crashlytics
import com.evroto.myoffice.Database.Actions_Data

internal class CalenderFragmentLawyerEditActionClickListener(private val dialog: Dialog, private val dialogRecyclerViewAdapter: Single_Choice_Dialog_adabter, private val adapter: Calender_Fragment.Calender_Fragment_Adapter, private val actionItem: Actions_Data, private val position: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        val result = dialogRecyclerViewAdapter.selected

        Crashlytics.log(Log.INFO, "Calender_Fragment_adabter => Lawyer_Edit_Action", "The Data Need To Edit : $result")

        if (result != null) {
            when (result) {
                "التكلفة" -> adapter.Edit_Action_Cost(actionItem, position)
                "النتيجة" -> adapter.Edit_Action_Result(actionItem, position)
            }

        }

        dialog.dismiss()
    }


}
