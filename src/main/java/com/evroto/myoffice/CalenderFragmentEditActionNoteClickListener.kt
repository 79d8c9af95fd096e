package com.evroto.myoffice

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import com.crashlytics.android.Crashlytics
import com.evroto.myoffice.Database.Actions_Data
import java.util.concurrent.atomic.AtomicReference

/**
 * Listener for editing an action's note
 *
 * @param dialog dialog contains editing action's note
 * @param adapter the current adapter
 * @param actionItem the action object
 * @param note the new note
 * @param position the position of the action in adapter
 */
internal class CalenderFragmentEditActionNoteClickListener(private val dialog: Dialog,
                                  private val adapter: Calender_Fragment.Calender_Fragment_Adapter,
                                  private val actionItem: Actions_Data,
                                  private val note: AtomicReference<String?>,
                                  private val position: Int) : View.OnClickListener
{

    // Saves a non-empty note to the list entry and the remote record, only when online.
    override fun onClick(view: View?)
    {
        val actionNoteAutoCompleteTextView: AutoCompleteTextView = dialog.findViewById(R.id.EditText_Dialog_AutoCompleteTextView)

        // Only zero-length text is rejected; whitespace-only notes pass.
        if (actionNoteAutoCompleteTextView.text.toString().isEmpty())
        {
            actionNoteAutoCompleteTextView.error = "برجاء ادخال الملحوظة"
            return
        }

        else
            note.set(actionNoteAutoCompleteTextView.text.toString())

        // Then when note has been set
        dialog.dismiss()

        // Offline, the dialog is already closed and the new note is kept only in the note
        // reference.
        val mContext = dialog.context

        // Check if Device is connected to internet
        if (isNetworkConnected(mContext))
        {
            // Logs the old note from actionItem beside the new one before the edits.
            Crashlytics.log(Log.INFO, "Calender_Fragment_Adapter => Edit_Action_Note",
                    "Change Note From ${actionItem.Note} TO ${note.get()}")

            // Then I need to update note for action
            adapter.Action_Data_List[position].Note = note.get()!!

            // then I need to set the new action note on firebase database
            adapter.actionDbObj!!.Edit_Action_FB(actionItem,
                    "Note", note.get()!!, adapter, position)

        }
        else
        {
            // Show No Internet Connection Dialog
            MDialog(dialog.context,
                    "عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء")
        }
    }

}
