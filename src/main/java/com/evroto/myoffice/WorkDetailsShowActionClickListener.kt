/*
 * Shows a read-only ticket for one action. It loads the action from the local actions database by
 * the row's Action_id, then loads its work by the action's Work_ID. Both records fill the
 * calendar-ticket dialog. The edit button is hidden so nothing can be changed from here, while the
 * lawyer field and textView49 are made visible.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.evroto.myoffice.Database.Actions_DB
import com.evroto.myoffice.Database.Works_DB

import java.sql.Timestamp

internal class WorkDetailsShowActionClickListener(private val adapter: Work_Details.Works_Details_Adapter, private val item: Work_Details.Data_show) :View.OnClickListener {
    override fun onClick(v: View?) {

        val action=Actions_DB(adapter.workDetails).Get_Action_By_Action_ID(item.Action_id)
        // The work is found through the action's own Work_ID, not through the row, so client and
        // subject always belong to the shown action.
        val work=Works_DB(adapter.workDetails).Get_Work_By_ID(action.Work_ID)
        val dialog = Dialog(adapter.workDetails, R.style.NoTitleDialog2)
        dialog.setContentView(R.layout.show_calendar_ticket)
        dialog.findViewById<TextView>(R.id.Show_Calendar_Ticket_TextView_Client).text=work.Client
        dialog.findViewById<TextView>(R.id.Show_Calendar_Ticket_TextView_Cost).text=action.Cost.toString()
        // Timestamp's text form is yyyy-mm-dd, a space, then the time in the default time zone.
        // Keeping the part before the space and replacing dashes gives yyyy/mm/dd.
        dialog.findViewById<TextView>(R.id.Show_Calendar_Ticket_TextView_Date).text=Timestamp(action.Date).toString().split(" ")[0].replace("-","/")
        dialog.findViewById<TextView>(R.id.Show_Calendar_Ticket_TextView_Note).text=action.Note
        dialog.findViewById<TextView>(R.id.Show_Calendar_Ticket_TextView_Place).text=action.Place
        dialog.findViewById<TextView>(R.id.Show_Calendar_Ticket_TextView_Request).text=action.Request
        dialog.findViewById<TextView>(R.id.Show_Calendar_Ticket_TextView_Result).text=action.Result
        dialog.findViewById<TextView>(R.id.Show_Calendar_Ticket_TextView_Subject).text=work.Subject
        dialog.findViewById<TextView>(R.id.Show_Calendar_Ticket_TextView_Lawyer).text=action.Lawyer
        dialog.findViewById<Button>(R.id.Show_Calender_Ticket_Edit).visibility=View.GONE
        dialog.findViewById<TextView>(R.id.Show_Calendar_Ticket_TextView_Lawyer).visibility=View.VISIBLE
        dialog.findViewById<TextView>(R.id.textView49).visibility=View.VISIBLE


        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }
}
