/*
 * Drives the reply screen that Omar opens from his dashboard over three actions, and checks what a
 * reply writes. A1 is pending at Cairo, A2 has a result at Giza, and A3 is pending at Giza. Pages
 * are made per place from pending actions only. A reply needs a result and then a cost. It records
 * a payment, lowers Omar's balance, sets the work's cost and stores the action's result and cost
 * in Firebase, SQLite and SharedPreferences. Office "7" and the starting figures (balance 500,
 * W1's cost reaching 150) come from the shared helpers these tests call.
 */
package com.evroto.myoffice

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.evroto.myoffice.Database.Actions_DB
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Lawyers_DB
import com.evroto.myoffice.Database.Payment_DB
import com.evroto.myoffice.Database.Works_DB
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ReplyTest {
    /**
     * The argument order is work id, date, cost, place, lawyer, note, request, result, action id;
     * ACTION_PENDING as the result marks A1 and A3 as awaiting a reply.
     */
    private val actions = listOf(
        Actions_Data("W1", ACTION_DAY1, 0, "Cairo", "Omar", "Note1", "Request1", ACTION_PENDING, "A1"),
        Actions_Data("W3", ACTION_DAY2, 20, "Giza", "Omar", "Note2", "Request2", "Done2", "A2"),
        Actions_Data("W3", ACTION_DAY1, 0, "Giza", "Omar", "Note3", "Request3", ACTION_PENDING, "A3"))

    @Test
    fun lawyerRepliesToHisPendingActionsPlaceByPlace() {
        val reply = openFromDashboard("Omar", R.id.Lawyer_Dashboard_Fab_reply, actions) as Actions_Reply
        val pager = reply.findViewById<ViewPager>(R.id.Actions_Reply_ViewPager)
        // Only two titles: A2 already has a result, so Giza gets a page only through A3.
        assertEquals(listOf("Cairo", "Giza"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })
        // Each fragment keeps its Place, which is how the tests find a page.
        val pages = reply.supportFragmentManager.fragments.map { it as Action_Reply_Fragment }.associateBy { it.Place }
        val giza = pages["Giza"]!!.requireView().findViewById<RecyclerView>(R.id.Action_Reply_Fragment_RecyclerView)
        // A2 is left out because only pending actions are listed.
        assertEquals(1, giza.adapter!!.itemCount)
        val cairoPage = pages["Cairo"]!!.requireView()
        val cairo = cairoPage.findViewById<RecyclerView>(R.id.Action_Reply_Fragment_RecyclerView)
        val row = rowOf(cairo, 0)
        // A row mixes the work's client and subject with the action's place, request and note.
        assertEquals(listOf("Client1", "Cairo", "Subject1", "Request1", "Note1"),
            listOf(R.id.Actions_Replay_TextView_Client, R.id.Actions_Replay_TextView_Place, R.id.Actions_Replay_TextView_Subject,
                R.id.Actions_Replay_TextView_Request, R.id.Actions_Replay_TextView_Note).map { row.textOf(it) })

        // result, then cost, are required
        val result = row.findViewById<EditText>(R.id.Actions_Replay_TextInputEditText_Result)
        val cost = row.findViewById<EditText>(R.id.Actions_Replay_TextInputEditText_Cost)
        row.clickChild(R.id.Actions_Replay_Button_Reply)
        // Each click reports only the first missing field: here the result, and at 267 the cost.
        assertEquals("يجب ادخال النتيجة", result.error)
        result.setText("Got the copy")
        row.clickChild(R.id.Actions_Replay_Button_Reply)
        assertEquals("يجب ادخال التكلفة", cost.error)
        // Neither failed click wrote anything.
        assertNull(readFb("Offices/7/Payments"))

        cost.setText("50")
        row.clickChild(R.id.Actions_Replay_Button_Reply)

        // the payment, in FB and locally
        val (key, payment) = (readFb("Offices/7/Payments/Omar") as Map<*, *>).entries.single()
        // New_Balance is 500 − 50 = 450. Firebase hands numbers back as Long, hence 50L.
        assertEquals(mapOf("Action_ID" to "A1", "Work_ID" to "W1", "Date" to Get_toDay_Mill(), "Cost" to 50L, "Balance" to 500L,
            "New_Balance" to 450L, "Place" to "Cairo"), payment)
        val local = Payment_DB(reply).Get_All().single()
        // The local payment row keeps the same push key as its id.
        assertEquals(listOf(key, "A1", 50, 450), listOf(local.Payment_ID, local.Action_ID, local.Cost, local.New_Balance))
        // the lawyer's balance
        assertEquals(450L, readFb("Offices/7/Lawyers/Omar/Balance"))
        assertEquals(450, Lawyers_DB(reply).Get_Lawyer("Omar").Balance)
        assertEquals(450, reply.getSharedPreferences("Account_Data", Context.MODE_PRIVATE).getInt("Balance", 0))
        // the work's cost
        assertEquals(listOf(150L, 150L), listOf(readFb("Offices/7/Works/W1/Cost"), readFb("Offices/7/Lawyers/Ali/Works/W1/Cost")))
        assertEquals(150, Works_DB(reply).Get_Work_By_ID("W1").Cost)
        // the action's result and cost
        val done = mapOf("Cost" to 50L, "Result" to "Got the copy")
        // The office copy of A1 holds every field, so only Cost and Result are compared; the copy
        // under Ali's Actions node holds just those two.
        assertEquals(done, (readFb("Offices/7/Works/W1/Actions/A1") as Map<*, *>).filterKeys { it in done.keys })
        assertEquals(done, readFb("Offices/7/Lawyers/Ali/Actions/A1"))
        val action = Actions_DB(reply).Get_Action_By_Action_ID("A1")
        assertEquals(listOf(50, "Got the copy"), listOf(action.Cost, action.Result))

        // the row goes once the success message is dismissed; the empty page shows "no data"
        val message = ShadowDialog.getLatestDialog()
        assertEquals("تم ارسال النتيجة بنجاح", message.findViewById<TextView>(R.id.Message_Dialog_Textview_Message).text)
        message.findViewById<Button>(R.id.Message_Dialog_button_OK).performClick()
        idle()
        // The row is removed only after the success dialog is dismissed.
        assertEquals(0, cairo.adapter!!.itemCount)
        // An empty page shows its no-data view fully opaque and hides the list.
        assertEquals(1f, cairoPage.findViewById<View>(R.id.Action_Reply_Fragment_Nodata).alpha)
        assertEquals(View.GONE, cairo.visibility)

        // Details opens the work
        rowOf(giza, 0).clickChild(R.id.Actions_Replay_Button_Details)
        // The Giza row is A3, which belongs to work W3.
        assertEquals("W3", (followStarted(reply) as Work_Details).Work_ID)
    }

    /** Omar's reply screen, opened from his dashboard and kept in its controller. */
    private fun replyController() = dashboardWithOffice("Omar", OFFICE_WORKS, actions).let { dashboard ->
        dashboard.findViewById<View>(R.id.Lawyer_Dashboard_Fab_reply).performClick()
        // Builds Actions_Reply from the exact intent the dashboard click started, with the extras
        // it carries.
        org.robolectric.Robolectric.buildActivity(Actions_Reply::class.java,
            org.robolectric.Shadows.shadowOf(dashboard).nextStartedActivity).setup().also { idle() }
    }

    /**
     * first() throws if no page exists for place.
     */
    private fun Actions_Reply.page(place: String) = supportFragmentManager.fragments.map { it as Action_Reply_Fragment }
        .first { it.Place == place }.requireView().findViewById<RecyclerView>(R.id.Action_Reply_Fragment_RecyclerView)

    @Test
    fun replyPagesComeBackWhenTheScreenIsRecreated() {
        val reply = replyController()
        // Recreation rebuilds the fragments, which must come back with their Place and rows.
        reply.recreate(); idle()
        assertEquals("Request1", rowOf(reply.get().page("Cairo"), 0).textOf(R.id.Actions_Replay_TextView_Request))
    }

    @Test
    fun replyLowersTheBalanceOnTheServerNotAStaleLocalCopy() {
        val reply = replyController().get()
        // an admin adds 200 to Omar's balance from another device
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("Offices/7/Lawyers/Omar/Balance").setValue(700)
        val row = rowOf(reply.page("Cairo"), 0)
        row.findViewById<EditText>(R.id.Actions_Replay_TextInputEditText_Result).setText("Got the copy")
        val cost = row.findViewById<EditText>(R.id.Actions_Replay_TextInputEditText_Cost)
        // 99999999999 is too big for an Int, so it is refused like a missing cost and no payment
        // is written.
        cost.setText("99999999999")
        row.clickChild(R.id.Actions_Replay_Button_Reply)
        assertEquals("يجب ادخال التكلفة", cost.error)
        assertNull(readFb("Offices/7/Payments"))
        cost.setText("50")
        row.clickChild(R.id.Actions_Replay_Button_Reply)
        // 700 − 50 = 650, which shows the new balance was computed from the server's value.
        assertEquals(650L, readFb("Offices/7/Lawyers/Omar/Balance"))
        assertEquals(650, reply.getSharedPreferences("Account_Data", Context.MODE_PRIVATE).getInt("Balance", 0))
        assertEquals(listOf(700L, 650L), (readFb("Offices/7/Payments/Omar") as Map<*, *>).values.single().let { it as Map<*, *> }
            .let { listOf(it["Balance"], it["New_Balance"]) })
    }
}
