package com.evroto.myoffice

import android.app.Dialog
import android.util.Log
import android.view.View
import com.crashlytics.android.Crashlytics
import com.evroto.myoffice.Database.Actions_Data

/**
 * Listener for editing an action's data
 *
 * @param dialog dialog contains different choices of action editing
 * @param dialogAdapter adapter for dialog choices
 * @param adapter the current adapter
 * @param actionItem the action object
 * @param position the position of the action in adapter
 */
internal class CalenderFragmentAdminEditActionClickListener(private val dialog: Dialog,
                                   private val dialogAdapter: Single_Choice_Dialog_adabter,
                                   private val adapter: Calender_Fragment.Calender_Fragment_Adapter,
                                   private val actionItem: Actions_Data,
                                   private val position: Int) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        // The selection is matched against the choice labels by exact text. A null or unmatched
        // value edits nothing, and the dialog is dismissed either way.
        val dataSelected:String? = dialogAdapter.selected

        Crashlytics.log(Log.INFO, "Calender_Fragment_adabter => Edit_Action",
                "The Data Need To Edit : $dataSelected")

        if(dataSelected != null)
            when(dataSelected)
            {
                "تعديل التاريخ" -> adapter.Edit_Action_Date(actionItem, position)
                "تعديل المحامي" -> adapter.Edit_Action_Lawyer(actionItem, position)
                "تعديل المطلوب" -> adapter.Edit_Action_Request(actionItem, position)
                "حذف العمل" -> adapter.Delete_Action(actionItem, position)
                "تعديل الملاحظات" -> adapter.Edit_Action_Note(actionItem, position)
                "تعديل المكان" -> adapter.Edit_Action_Place(actionItem, position)
            }

        // Then Dismiss The Dialog
        dialog.dismiss()
    }

}
