/*
 * Tests of the payments, lawyer-access and tasks screens, each opened from a dashboard. Each test
 * seeds Firebase and/or local SQLite, starts with a saved account and opens the screen with open.
 * It then checks rows, dialogs and the Firebase values read back with readFb. The helpers let the
 * list lay out before reading a row, and read a payment row's five fields in a fixed order.
 */
package com.evroto.myoffice

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evroto.myoffice.Database.Actions_DB
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Lawyers_DB
import com.evroto.myoffice.Database.Payment_DB
import com.evroto.myoffice.Database.Payment_Data
import com.evroto.myoffice.Database.Work_Data
import com.evroto.myoffice.Database.Works_DB
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.GregorianCalendar

/**
 * Payments, access switches and tasks, each checked against the stored data.
 */
@RunWith(RobolectricTestRunner::class)
class MoneyTasksAccessTest : SavedAccountTest() {
    /**
     * GregorianCalendar months start at 0, so 4 is May; the screens show this day as "2030/05/10".
     */
    private val day = GregorianCalendar(2030, 4, 10).timeInMillis

    /**
     * Clicks the button, runs the posted work and builds the screen the click started; it throws
     * if nothing was started.
     */
    private fun open(from: Activity, button: Int): Activity {
        from.findViewById<View>(button).performClick(); idle()
        return followStarted(from)
    }

    /**
     * getChildAt indexes the attached views, which match adapter positions only while the list
     * sits at its top.
     */
    private fun row(list: RecyclerView, position: Int): View {
        settle()
        return list.getChildAt(position)
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Read in the order date, place, balance, cost and new balance; for example 100, 30 and 70,
     * where 100 − 30 = 70.
     */
    private fun paymentRow(row: View) = listOf(R.id.Payment_Ticket_TextView_Date, R.id.Payment_Ticket_TextView_Place,
        R.id.Payment_Ticket_TextView_Balance, R.id.Payment_Ticket_TextView_Cost, R.id.Payment_Ticket_TextView_New_Balance).map { row.text(it) }

    @Test
    fun ownPaymentsFromPaymentDbWithWorkAndActionInfo() {
        putLawyer("Ali", admin = true, owner = true, balance = 0)
        putLawyer("Omar", admin = false, owner = false, balance = 70)
        local {
            // Payment p1 points at action a1 and work w1, so the payment screen can join all three
            // by these IDs.
            Works_DB(it).Add_Work_Local(Work_Data("Client X", "Opponent", 0, "Court A", "12", "Subject S", "Case", "", true, "w1"))
            Actions_DB(it).Add_Action_Local(Actions_Data("w1", day, 30, "Court A", "Omar", "Note N", "Request R", "Result R", "a1"))
            Payment_DB(it).Add_Day_Local(Payment_Data("a1", "w1", "p1", day, 30, 100, 70, "Court A"))
        }
        // Omar is not an admin, so the button sits on Lawyer_Dashboard.
        val payments = open(startWithSavedAccount("Omar", admin = false, owner = false, balance = 70), R.id.Lawyer_Dashboard_Fab_payment)
        assertTrue(payments is Show_Payment)

        val row = row(payments.findViewById(R.id.Show_Payment_RecyclerView), 0)
        assertEquals(listOf("2030/05/10", "Court A", "100", "30", "70"), paymentRow(row))

        // Work info starts Work_Details with the payment's work ID in the "Work_id" extra.
        row.findViewById<View>(R.id.Payment_Ticket_Button_Work_INFO).performClick(); idle()
        val details = followStarted(payments)
        assertTrue(details is Work_Details)
        assertEquals("w1", details.intent.getStringExtra("Work_id"))

        // The dialog combines client and subject from the work with request, result, note, place,
        // cost and date from the action.
        row.findViewById<View>(R.id.Payment_Ticket_Button_Action_INFO).performClick(); idle()
        val info = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Client X", "Subject S", "Request R", "Result R", "Note N", "Court A", "30", "2030/05/10"), listOf(
            R.id.Show_Calendar_Ticket_TextView_Client, R.id.Show_Calendar_Ticket_TextView_Subject, R.id.Show_Calendar_Ticket_TextView_Request,
            R.id.Show_Calendar_Ticket_TextView_Result, R.id.Show_Calendar_Ticket_TextView_Note, R.id.Show_Calendar_Ticket_TextView_Place,
            R.id.Show_Calendar_Ticket_TextView_Cost, R.id.Show_Calendar_Ticket_TextView_Date).map { info.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun ownerSwitchesALawyersAdminAndAccessAndOpensHisPayments() {
        putLawyer("Ali", admin = true, owner = true, balance = 0)
        putLawyer("Omar", admin = false, owner = false, balance = 70)
        // This payment exists only in Firebase, and its place, Court B, shows in the row checked
        // later.
        FirebaseDatabase.getInstance().getReference("Offices/$OFFICE/Payments/Omar/p1").setValue(mapOf(
            "Action_ID" to "a1", "Work_ID" to "w1", "Date" to day, "Cost" to 30, "Balance" to 100, "New_Balance" to 70, "Place" to "Court B"))
        val access = open(startWithSavedAccount("Ali", admin = true, owner = true, balance = 0), R.id.Admin_Dashboard_Fab_Access)
        assertTrue(access is Lawyer_Access)
        val list = access.findViewById<RecyclerView>(R.id.Lawyer_Access_RecyclerView)
        // One item: the list holds Omar but not Ali, the owner himself.
        assertEquals(1, list.adapter!!.itemCount)
        val omar = row(list, 0)
        assertEquals(listOf("Omar", "70"), listOf(omar.text(R.id.Lawyer_Access_Ticket_TextView_LawyerName), omar.text(R.id.Lawyer_Access_Ticket_TextView_Balance)))

        // Unchecked at first because Omar's record has Admin false.
        val admin = omar.findViewById<SwitchCompat>(R.id.Lawyer_Access_Ticket_Switch_Admin)
        assertFalse(admin.isChecked)
        // One click writes true both to his record and to Admin_List under his UID, then shows the
        // success dialog.
        admin.performClick(); idle()
        assertEquals(true, readFb("Offices/$OFFICE/Lawyers/Omar/Admin"))
        assertEquals(true, readFb("Offices/$OFFICE/Admin_List/uid-Omar"))
        assertEquals("تم تعديل الصلاحيات بنجاح", latestDialogText())

        // Checked at first because putLawyer always writes Access true.
        val allowed = omar.findViewById<SwitchCompat>(R.id.Lawyer_Access_Ticket_Switch_Access)
        assertTrue(allowed.isChecked)
        allowed.performClick(); idle()
        assertEquals(false, readFb("Offices/$OFFICE/Lawyers/Omar/Access"))
        assertEquals(false, readFb("Offices/$OFFICE/Access_List/uid-Omar"))
        // The local row takes both changes: Admin true and Access false.
        local { val stored = Lawyers_DB(it).Get_Lawyer("Omar"); assertEquals(listOf(true, false), listOf(stored.ADMIN, stored.Access)) }

        // The Payments button passes the lawyer's name in the "Lawyer_Name" extra. The row below
        // comes from Firebase, since nothing is stored locally.
        omar.findViewById<View>(R.id.Lawyer_Access_Ticket_Button_LawyerPayments).performClick(); idle()
        val payments = followStarted(access)
        assertTrue(payments is Show_Payment)
        assertEquals("Omar", payments.intent.getStringExtra("Lawyer_Name"))
        assertEquals(listOf("2030/05/10", "Court B", "100", "30", "70"), paymentRow(row(payments.findViewById(R.id.Show_Payment_RecyclerView), 0)))

        // Offline, each switch shows the no-internet dialog and keeps its state, and Firebase
        // keeps true and false.
        offline()
        for (switch in listOf(admin, allowed)) {
            val before = switch.isChecked
            switch.performClick(); idle()
            assertEquals(noInternet, latestDialogText())
            assertEquals(before, switch.isChecked)
        }
        assertEquals(listOf(true, false), listOf(readFb("Offices/$OFFICE/Lawyers/Omar/Admin"), readFb("Offices/$OFFICE/Lawyers/Omar/Access")))
    }

    @Test
    fun adminAddsAndDeletesATask() {
        putLawyer("Ali", admin = true, owner = true, balance = 0)
        putLawyer("Omar", admin = false, owner = false, balance = 0)
        // Sara is a non-owner admin; she must still receive the task.
        putLawyer("Sara", admin = true, owner = false, balance = 0)
        val tasks = open(startWithSavedAccount("Ali", admin = true, owner = true, balance = 0), R.id.Admin_Dashboard_Fab_Tasks)
        assertTrue(tasks is Tasks)
        // With no tasks, the no-data view shows.
        assertEquals(View.VISIBLE, tasks.findViewById<View>(R.id.Tasks_Nodata).visibility)

        // settle lets the toolbar menu inflate before its items are read.
        settle()
        val menu = tasks.findViewById<Toolbar>(R.id.Tasks_Toolbar).menu
        assertTrue(menu.findItem(R.id.tasks_menu_add).isVisible)
        menu.performIdentifierAction(R.id.tasks_menu_add, 0); idle()
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.findViewById<TextInputEditText>(R.id.Tasks_Dialog_TextInputEditText)
        // An empty task is refused with an error and nothing is written under Tasks.
        dialog.findViewById<Button>(R.id.Tasks_Dialog_Button).performClick(); idle()
        assertEquals("الرجاء أدخال المهمة", text.error)
        assertNull(readFb("Offices/$OFFICE/Tasks"))

        // A single key is created, and the same key holds the task text under the office and under
        // each other lawyer's Tasks.
        text.setText("Call the client")
        dialog.findViewById<Button>(R.id.Tasks_Dialog_Button).performClick(); idle()
        @Suppress("UNCHECKED_CAST")
        val office = readFb("Offices/$OFFICE/Tasks") as Map<String, Any>
        val key = office.keys.single()
        assertEquals("Call the client", office[key])
        assertEquals("Call the client", readFb("Offices/$OFFICE/Lawyers/Omar/Tasks/$key"))
        assertEquals("Call the client", readFb("Offices/$OFFICE/Lawyers/Sara/Tasks/$key"))
        // Get_Tasks maps this key to the text, and the list shows one row.
        assertEquals(mapOf(key to "Call the client"), Get_Tasks(tasks))
        val list = tasks.findViewById<RecyclerView>(R.id.Tasks_recyclerView)
        assertEquals("Call the client", row(list, 0).text(R.id.Tasks_Ticket_textView))

        // Deleting removes the office node, which reads as null because it was the only child.
        // Each lawyer's copy is set to "Deleted" rather than removed.
        row(list, 0).findViewById<View>(R.id.Tasks_Ticket_ImageButton).performClick(); idle()
        assertNull(readFb("Offices/$OFFICE/Tasks"))
        assertEquals("Deleted", readFb("Offices/$OFFICE/Lawyers/Omar/Tasks/$key"))
        assertEquals("Deleted", readFb("Offices/$OFFICE/Lawyers/Sara/Tasks/$key"))
        assertTrue(Get_Tasks(tasks).isEmpty())
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals("تم حذف المهمة بنجاح", latestDialogText())
    }

    @Test
    fun aLawyerSeesTheTasksButMayNotAddOrDelete() {
        putLawyer("Ali", admin = true, owner = true, balance = 0)
        // The task is put both in Omar's tag and in the office node.
        putLawyer("Omar", admin = false, owner = false, balance = 0, tags = mapOf("Tasks" to mapOf("t1" to "Call the client")))
        FirebaseDatabase.getInstance().getReference("Offices/$OFFICE/Tasks/t1").setValue("Call the client")
        val tasks = open(startWithSavedAccount("Omar", admin = false, owner = false, balance = 0), R.id.Lawyer_Dashboard_Fab_Tasks)
        assertTrue(tasks is Tasks)
        settle()
        // For a non-admin, the add item is absent from the menu, so findItem gives null.
        assertNull(tasks.findViewById<Toolbar>(R.id.Tasks_Toolbar).menu.findItem(R.id.tasks_menu_add))

        val row = row(tasks.findViewById(R.id.Tasks_recyclerView), 0)
        assertEquals("Call the client", row.text(R.id.Tasks_Ticket_textView))
        // Delete is refused with a permission dialog; the office node and Get_Tasks keep the task.
        row.findViewById<View>(R.id.Tasks_Ticket_ImageButton).performClick(); idle()
        assertEquals("عفواً هذا الحساب لا يملك الصلحيات للقيام بهذا الاجراء", latestDialogText())
        assertEquals("Call the client", readFb("Offices/$OFFICE/Tasks/t1"))
        assertEquals(mapOf("t1" to "Call the client"), Get_Tasks(tasks))
    }

    @Test
    fun ownerOpensAPaymentWhoseWorkAndActionCameAfterHisStart() {
        putLawyer("Ali", admin = true, owner = true, balance = 0)
        putLawyer("Omar", admin = false, owner = false, balance = 70)
        val access = open(startWithSavedAccount("Ali", admin = true, owner = true, balance = 0), R.id.Admin_Dashboard_Fab_Access)
        // another admin adds work w9 and an action a9 for Omar, Omar replies: neither is in Ali's SQLite until his next start
        FirebaseDatabase.getInstance().getReference("Offices/$OFFICE/Payments/Omar/p9").setValue(mapOf(
            "Action_ID" to "a9", "Work_ID" to "w9", "Date" to day, "Cost" to 30, "Balance" to 100, "New_Balance" to 70, "Place" to "Court B"))
        // Omar is row 0, the only lawyer in the list.
        row(access.findViewById(R.id.Lawyer_Access_RecyclerView), 0).findViewById<View>(R.id.Lawyer_Access_Ticket_Button_LawyerPayments).performClick(); idle()
        val payments = followStarted(access)
        val payment = row(payments.findViewById(R.id.Show_Payment_RecyclerView), 0)

        payment.findViewById<View>(R.id.Payment_Ticket_Button_Action_INFO).performClick(); idle()
        val info = ShadowDialog.getLatestDialog()
        // Neither a9 nor w9 is in local SQLite, yet the dialog still opens, with client, request
        // and place left empty.
        assertTrue(info.isShowing)
        assertEquals(listOf("", "", ""), listOf(R.id.Show_Calendar_Ticket_TextView_Client, R.id.Show_Calendar_Ticket_TextView_Request,
            R.id.Show_Calendar_Ticket_TextView_Place).map { info.findViewById<TextView>(it).text.toString() })

        payment.findViewById<View>(R.id.Payment_Ticket_Button_Work_INFO).performClick(); idle()
        val details = followStarted(payments) as Work_Details
        // Work_Details still gets a Work_Data whose ID is w9, although w9 is not stored locally.
        assertEquals("w9", details.Work_Data!!.Work_ID)
    }

    @Test
    fun rowsReusedWhileScrollingChangeNoLawyersSwitches() {
        putLawyer("Ali", admin = true, owner = true, balance = 0)
        // Even indexes get Admin true and Access false, odd ones the reverse, so neighbouring rows
        // hold opposite switch states.
        val lawyers = (1..8).map { "Lawyer$it" }
        lawyers.forEachIndexed { i, name ->
            putLawyer(name, admin = i % 2 == 0, owner = false, balance = 0)
            FirebaseDatabase.getInstance().getReference("Offices/$OFFICE/Lawyers/$name/Access").setValue(i % 2 == 1)
        }
        val access = open(startWithSavedAccount("Ali", admin = true, owner = true, balance = 0), R.id.Admin_Dashboard_Fab_Access)
        val list = access.findViewById<RecyclerView>(R.id.Lawyer_Access_RecyclerView)
        settle()
        // Scrolling far down and back makes the list reuse row views for other lawyers.
        for (step in listOf(5000, -5000)) { list.scrollBy(0, step); settle() }
        // Each lawyer keeps his own seeded values; a reused row that fired its switch listener
        // would have written a change here.
        lawyers.forEachIndexed { i, name ->
            assertEquals(name, listOf(i % 2 == 0, i % 2 == 1),
                listOf(readFb("Offices/$OFFICE/Lawyers/$name/Admin"), readFb("Offices/$OFFICE/Lawyers/$name/Access")))
        }
        // Both lists stay empty because no switch wrote anything.
        assertNull(readFb("Offices/$OFFICE/Admin_List"))
        assertNull(readFb("Offices/$OFFICE/Access_List"))
    }
}
