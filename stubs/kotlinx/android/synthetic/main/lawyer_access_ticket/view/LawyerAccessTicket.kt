// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic; its compiler plugin
// no longer runs with this Kotlin): the view ids of layout/lawyer_access_ticket.xml as properties.
package kotlinx.android.synthetic.main.lawyer_access_ticket.view

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import com.evroto.myoffice.R

val View.Lawyer_Access_Ticket_TextView_LawyerName: TextView get() = findViewById(R.id.Lawyer_Access_Ticket_TextView_LawyerName)
val View.Lawyer_Access_Ticket_TextView_Balance: TextView get() = findViewById(R.id.Lawyer_Access_Ticket_TextView_Balance)
val View.Lawyer_Access_Ticket_Switch_Admin: SwitchCompat get() = findViewById(R.id.Lawyer_Access_Ticket_Switch_Admin)
val View.Lawyer_Access_Ticket_Switch_Access: SwitchCompat get() = findViewById(R.id.Lawyer_Access_Ticket_Switch_Access)
val View.Lawyer_Access_Ticket_Button_LawyerPayments: Button get() = findViewById(R.id.Lawyer_Access_Ticket_Button_LawyerPayments)
