/*
 * Confirms an edit of an action's result text. The input must be non-empty; it is then saved in
 * the shared result reference and the dialog is dismissed. Only when isNetworkConnected holds does
 * the code update the adapter's list entry at position and call Edit_Action_FB with the "Result"
 * key; without a connection only the no-connection dialog is shown.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import com.crashlytics.android.Crashlytics
import com.evroto.myoffice.Database.Actions_Data
import java.util.concurrent.atomic.AtomicReference

internal class CalenderFragmentEditActionResultClickListener(private val dialog: Dialog,
                                        private val adapter: Calender_Fragment.Calender_Fragment_Adapter,
                                        private val actionItem: Actions_Data,
                                        private val result: AtomicReference<String?>, private val position: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        val Text_Input = dialog.findViewById<View>(R.id.EditText_Dialog_AutoCompleteTextView) as AutoCompleteTextView

        val check = Text_Input.text.toString().length

        if (check == 0) {
            Text_Input.error = "برجاء ادخال النتيجة"
        } else {
            result.set(Text_Input.text.toString())

            // The dialog closes before the connection check, so an offline attempt also closes it
            // and the user must reopen it to retry.
            dialog.dismiss()

            if (isNetworkConnected(dialog.context)) {
                Crashlytics.log(Log.INFO, "Calender_Fragment_Adapter => Edit_Action_Result", "Change Result From " + actionItem.Result + " TO " + result.get())

                adapter.Action_Data_List[position].Result = result.get() as String

                adapter.actionDbObj.Edit_Action_FB(actionItem, "Result", result.get()!!, adapter, position)
            } else {
                MDialog(dialog.context, "عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء")
            }
        }

    }


}
