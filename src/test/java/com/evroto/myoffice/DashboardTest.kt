/*
 * Robolectric tests of the dashboards that a start with a saved account opens. SavedAccountTest
 * clears the database before each test. Its helpers seed lawyer records in Firebase and rows in
 * local SQLite, then start the launcher with stored preferences and build whatever dashboard it
 * starts. DashboardTest checks the balance and day lists, the collapsing sections and the floating
 * buttons that start each screen. It also checks that buttons needing the network stay blocked
 * offline, and that added balances reach Firebase, SQLite and the list. Firebase records must be
 * put before startWithSavedAccount, because the dashboard shows what the start finds there.
 */
package com.evroto.myoffice

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.evroto.myoffice.Database.Lawyer_Data
import com.evroto.myoffice.Database.Lawyers_DB
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** Tests of screens reached from the dashboard that a start with a saved account opens. */
abstract class SavedAccountTest {
    /**
     * Office code stored in Office_Data; every Firebase path that the tests seed or read sits
     * under Offices/7.
     */
    protected val OFFICE = "7"
    /**
     * Message expected in the dialog when a network-only button is pressed offline; tests compare
     * it with latestDialogText.
     */
    protected val noInternet = "عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء"

    /**
     * JUnit runs this before each test body, so every putLawyer in a test writes into an empty
     * tree.
     */
    @Before
    fun resetFirebase() {
        // Removing from the root drops every office, so records from one test never reach the
        // next.
        FirebaseDatabase.getInstance().getReference("/").removeValue()
    }

    /**
     * Reads the message view of the most recent dialog; with no dialog shown yet, getLatestDialog
     * gives null and the call throws.
     */
    protected fun latestDialogText(): String =
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.Message_Dialog_Textview_Message).text.toString()


    /** A lawyer's record under Offices/<code>/Lawyers, as the app writes it; [tags] are the changes other lawyers pushed to him. */
    protected fun putLawyer(name: String, admin: Boolean, owner: Boolean, balance: Int, tags: Map<String, Any> = emptyMap()) {
        // setValue replaces the whole node, so fields left by earlier writes go away. In the map
        // sum the tags come last, so a tag key equal to a base key would override it. UID
        // "uid-<name>" matches the value that startWithSavedAccount stores and the keys checked
        // under Admin_List and Access_List.
        FirebaseDatabase.getInstance().getReference("Offices/$OFFICE/Lawyers/$name").setValue(
            mapOf("Access" to true, "Admin" to admin, "Owner" to owner, "Balance" to balance, "UID" to "uid-$name", "Password" to "scrambled") + tags)
    }

    /** An action as Add_Day sends it to a lawyer's Actions tag. */
    protected fun actionTag(lawyer: String, place: String, day: Int, work: String = "w1") = mapOf(
        "Work_ID" to work, "Date" to Get_toDay_Mill(day), "Cost" to 0, "Place" to place,
        "Lawyer" to lawyer, "Note" to "", "Request" to "Req", "Result" to "")

    /** Writes local SQLite through the app's DB classes, as earlier runs of the app left it. */
    protected fun local(block: (AppCompatActivity) -> Unit) = block(Robolectric.buildActivity(MainActivity::class.java).get())

    /**
     * A later start with a saved account (its FB record put first with [putLawyer]): Account_Data, Office_Data and the own
     * Lawyers_DB row as log-in leaves them, then the launcher online; follows into the dashboard it opens.
     */
    protected fun startWithSavedAccount(name: String, admin: Boolean, owner: Boolean, balance: Int): Activity {
        // Preferences and SQLite are filled before the launcher starts, because the launcher reads
        // them to pick the screen it opens.
        val app = RuntimeEnvironment.getApplication()
        // The app builds its Firebase paths from this code, so it must equal OFFICE.
        app.getSharedPreferences("Office_Data", Context.MODE_PRIVATE).edit().putString("Code", OFFICE).apply()
        // apply() writes in the background, but SharedPreferences shows the new values in memory
        // at once. The Admin flag picks the dashboard: tests get Admin_Dashboard for admins and
        // Lawyer_Dashboard otherwise.
        app.getSharedPreferences("Account_Data", Context.MODE_PRIVATE).edit().putString("Name", name).putString("Password", "secret1")
            .putString("UID", "uid-$name").putBoolean("Access", true).putBoolean("Admin", admin).putBoolean("Owner", owner)
            .putInt("Balance", balance).apply()
        // Own row as log-in leaves it, with Access true; its balance is the value passed here, not
        // the one in Firebase.
        local { Lawyers_DB(it).Add_Lawyer(Lawyer_Data(name, true, admin, balance, "uid-$name", owner)) }
        // followStarted builds the launcher's last started activity; if the launcher started
        // nothing, the intent is null and the call throws.
        return followStarted(startApp().get())
    }


    /**
     * With no active network info, the app's network check fails for the rest of the test;
     * Robolectric resets shadows between tests.
     */
    protected fun offline() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        .setActiveNetworkInfo(null)

    /** Lets running view animations and layout passes finish. */
    protected fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    /** Each header click collapses its section, and a second click expands it again. */
    protected fun assertSectionsCollapseAndExpand(dashboard: Activity, vararg headerToSection: Pair<Int, Int>) {
        // The section is found again after each click, and settle runs before each read. Without
        // it, a collapse animation that has not finished could still leave the view in its old
        // visibility.
        for ((header, section) in headerToSection) {
            dashboard.findViewById<View>(header).performClick(); settle()
            assertEquals(View.GONE, dashboard.findViewById<View>(section).visibility)
            dashboard.findViewById<View>(header).performClick(); settle()
            assertEquals(View.VISIBLE, dashboard.findViewById<View>(section).visibility)
        }
    }

    /** The shown texts of each row of a list. */
    protected fun rows(list: RecyclerView): List<String> {
        // settle lets the RecyclerView lay out its rows first. childCount counts only attached
        // rows, so rows scrolled off screen are never read.
        settle()
        // A hidden view and everything below it count as no text; visible TextViews are collected
        // depth-first in child order.
        fun texts(v: View): List<String> = when {
            v.visibility != View.VISIBLE -> emptyList()
            v is TextView -> listOf(v.text.toString())
            v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
            else -> emptyList()
        }
        // Texts in a row are joined with spaces, runs of whitespace collapse and the ends are
        // trimmed; for example ["a ", " b"] gives "a b".
        return (0 until list.childCount).map { texts(list.getChildAt(it)).joinToString(" ").replace(Regex("\\s+"), " ").trim() }
    }
}

/**
 * Balance, day-list and button tests for both dashboards, each starting from a saved account.
 */
@RunWith(RobolectricTestRunner::class)
class DashboardTest : SavedAccountTest() {
    @Test
    fun adminDashboardShowsBalancesAndActionsAndOpensEachScreen() {
        // a1 is Omar at Court A today, a2 is Ali himself at Court A today, and a3 is Omar at Court
        // B tomorrow, all under Ali's Actions tag.
        putLawyer("Ali", admin = true, owner = true, balance = 100, tags = mapOf("Actions" to mapOf(
            "a1" to actionTag("Omar", "Court A", 0), "a2" to actionTag("Ali", "Court A", 0), "a3" to actionTag("Omar", "Court B", 1))))
        putLawyer("Omar", admin = false, owner = false, balance = 50)
        // An owner and admin account, so the launcher opens Admin_Dashboard.
        val dashboard = startWithSavedAccount("Ali", admin = true, owner = true, balance = 100)
        assertTrue(dashboard is Admin_Dashboard)

        // Both lawyers are listed with the balances from their Firebase records, Ali first.
        assertEquals(listOf("أ/ Ali : 100", "أ/ Omar : 50"), rows(dashboard.findViewById(R.id.Admin_Dashboard_RecyclerView_LawyersBalance)))
        // Only a1 appears: a2, Ali's own action, is not listed in the admin's today list.
        assertEquals(listOf("أ/ Omar : Court A"), rows(dashboard.findViewById(R.id.Admin_Dashboard_RecyclerView_CurrentDayWorks)))
        assertEquals(listOf("أ/ Omar : Court B"), rows(dashboard.findViewById(R.id.Admin_Dashboard_RecyclerView_NextDayWorks)))

        // Each pair is a header button and the section it hides and shows.
        assertSectionsCollapseAndExpand(dashboard,
            R.id.Admin_Dashboard_imageButton_LawyersBalance to R.id.Admin_Dashboard_LinearLayout_chilled_LawyersBalance,
            R.id.Admin_Dashboard_imageButton_Next_Day to R.id.Admin_Dashboard_LinearLayout_chilled_NextDayWorks,
            R.id.Admin_Dashboard_imageButton_CurrentDayWorks to R.id.Admin_Dashboard_LinearLayout_chilled_CurrentDayWorks)

        // The Access button is visible here because the account is the owner;
        // accessButtonOnlyForTheOwner covers a non-owner admin.
        assertEquals(View.VISIBLE, dashboard.findViewById<View>(R.id.Admin_Dashboard_Fab_Access).visibility)
        // getNextStartedActivity takes the intent off Robolectric's queue, so each check sees only
        // the start caused by its own click.
        for ((button, screen) in listOf(
            R.id.Admin_Dashboard_Fab_Calendar to Show_Calendar::class.java, R.id.Admin_Dashboard_Fab_Add_Work to Add_Works::class.java,
            R.id.Admin_Dashboard_Fab_Add_Day to Add_Day::class.java, R.id.Admin_Dashboard_Fab_payment to Show_Payment::class.java,
            R.id.Admin_Dashboard_Fab_Works to Show_Works::class.java, R.id.Admin_Dashboard_Fab_Tasks to Tasks::class.java,
            R.id.Admin_Dashboard_Fab_reply to Actions_Reply::class.java, R.id.Admin_Dashboard_Fab_Access to Lawyer_Access::class.java)) {
            dashboard.findViewById<View>(button).performClick(); idle()
            assertEquals(screen.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
        }

        // Offline, these four buttons start nothing and show the no-internet dialog instead.
        // Add_Balance is only in this list because online it opens a dialog, not a screen.
        offline()
        for (button in listOf(R.id.Admin_Dashboard_Fab_Add_Work, R.id.Admin_Dashboard_Fab_Add_Day,
                R.id.Admin_Dashboard_Fab_Add_Balance, R.id.Admin_Dashboard_Fab_Access)) {
            dashboard.findViewById<View>(button).performClick(); idle()
            assertNull(shadowOf(dashboard).nextStartedActivity)
            assertEquals(noInternet, latestDialogText())
            // Each dialog is dismissed so the next loop reads its own new dialog.
            ShadowDialog.getLatestDialog().dismiss()
        }
    }

    /**
     * A non-owner admin still gets Admin_Dashboard, but the Access button is not shown.
     */
    @Test
    fun accessButtonOnlyForTheOwner() {
        putLawyer("Sara", admin = true, owner = false, balance = 0)
        val dashboard = startWithSavedAccount("Sara", admin = true, owner = false, balance = 0)
        assertTrue(dashboard is Admin_Dashboard)
        assertFalse(dashboard.findViewById<View>(R.id.Admin_Dashboard_Fab_Access).isShown)
        // The view textView35 is hidden along with the button.
        assertEquals(View.GONE, dashboard.findViewById<View>(R.id.textView35).visibility)
    }

    @Test
    fun addBalanceToALawyerAndToOneself() {
        putLawyer("Ali", admin = true, owner = true, balance = 100)
        putLawyer("Omar", admin = false, owner = false, balance = 50)
        val dashboard = startWithSavedAccount("Ali", admin = true, owner = true, balance = 100)
        // The same RecyclerView is read again after each update, which shows that the dashboard
        // refreshes it in place.
        val balances = dashboard.findViewById<RecyclerView>(R.id.Admin_Dashboard_RecyclerView_LawyersBalance)

        // Opens the choose dialog and presses Next with nothing picked; this must raise the toast
        // and keep the dialog. It then picks the row whose text equals the lawyer's name, presses
        // Next and returns the amount dialog. first throws if the name is not among the laid-out
        // rows.
        fun chooseLawyer(lawyer: String): android.app.Dialog {
            dashboard.findViewById<View>(R.id.Admin_Dashboard_Fab_Add_Balance).performClick(); idle()
            val choose = ShadowDialog.getLatestDialog()
            choose.findViewById<Button>(R.id.Single_Choice_Dialog_Button_Next).performClick()
            assertEquals("برجاء اختيار محامي", ShadowToast.getTextOfLatestToast())
            val names = choose.findViewById<RecyclerView>(R.id.Single_Choice_Dialog_RecyclerView)
            // Rows of the choice list exist only after layout.
            settle()
            (0 until names.childCount).map { names.getChildAt(it).findViewById<TextView>(R.id.List_Item) }
                .first { it.text == lawyer }.performClick()
            choose.findViewById<Button>(R.id.Single_Choice_Dialog_Button_Next).performClick(); idle()
            return ShadowDialog.getLatestDialog()
        }
        // Enters the amount and presses Add; idle runs the callbacks posted by the write.
        fun add(amount: android.app.Dialog, text: String) {
            amount.findViewById<TextInputEditText>(R.id.Add_Balance_TextInputEditText_Balance).setText(text)
            amount.findViewById<Button>(R.id.Add_Balance_Dialg_Button_Add).performClick(); idle()
        }

        val amount = chooseLawyer("Omar")
        // An empty field and "0" get the same error, and Omar's balance stays 50. Firebase returns
        // whole numbers as Long, hence 50L.
        for (wrong in listOf("", "0")) {
            add(amount, wrong)
            assertEquals("يجب ان ﻻ يقل المبلغ عن 1 جنية",
                amount.findViewById<TextInputEditText>(R.id.Add_Balance_TextInputEditText_Balance).error)
            assertEquals(50L, readFb("Offices/$OFFICE/Lawyers/Omar/Balance"))
        }
        // 25 is accepted, and its confirmation dialog is closed before the checks.
        add(amount, "25")
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.Message_Dialog_button_OK).performClick(); idle()
        // 50 + 25 = 75 must appear in Firebase, in the local row and in the list.
        assertEquals(75L, readFb("Offices/$OFFICE/Lawyers/Omar/Balance"))
        local { assertEquals(75, Lawyers_DB(it).Get_Lawyer("Omar").Balance) }
        assertEquals(listOf("أ/ Ali : 100", "أ/ Omar : 75"), rows(balances))
        // Get_Balance stays 100, because only Omar's balance changed.
        assertEquals(100, Get_Balance(dashboard))

        // Adding to the signed-in owner: 100 + 10 = 110 reaches Firebase, SQLite and the list, and
        // Get_Balance follows it too.
        add(chooseLawyer("Ali"), "10")
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.Message_Dialog_button_OK).performClick(); idle()
        assertEquals(110L, readFb("Offices/$OFFICE/Lawyers/Ali/Balance"))
        local { assertEquals(110, Lawyers_DB(it).Get_Lawyer("Ali").Balance) }
        assertEquals(listOf("أ/ Ali : 110", "أ/ Omar : 75"), rows(balances))
        assertEquals(110, Get_Balance(dashboard))
    }
    @Test
    fun lawyerDashboardShowsOwnBalanceAndActionsAndOpensEachScreen() {
        putLawyer("Ali", admin = true, owner = true, balance = 0)
        // a1 and a2 are identical Omar actions at Court A today. a3 and a5 are Ali's actions,
        // today and tomorrow, and a4 is Omar at Court B tomorrow.
        putLawyer("Omar", admin = false, owner = false, balance = 40, tags = mapOf("Actions" to mapOf(
            "a1" to actionTag("Omar", "Court A", 0), "a2" to actionTag("Omar", "Court A", 0), "a3" to actionTag("Ali", "Court C", 0),
            "a4" to actionTag("Omar", "Court B", 1), "a5" to actionTag("Ali", "Court D", 1))))
        // The saved balance is 0, yet 40 is shown below, so the shown balance comes from the
        // Firebase record.
        val dashboard = startWithSavedAccount("Omar", admin = false, owner = false, balance = 0)
        assertTrue(dashboard is Lawyer_Dashboard)

        assertEquals("رصيدك الحالي : 40", dashboard.findViewById<TextView>(R.id.Lawyer_Dashboard_TextView_YourBalance).text.toString())
        // The two identical Court A actions give one row, and Ali's actions are absent from Omar's
        // lists.
        assertEquals(listOf("Court A"), rows(dashboard.findViewById(R.id.Lawyer_Dashboard_RecyclerView_CurrentDayWorks)))
        assertEquals(listOf("Court B"), rows(dashboard.findViewById(R.id.Lawyer_Dashboard_RecyclerView_NextDayWorks)))

        assertSectionsCollapseAndExpand(dashboard,
            R.id.Lawyer_Dashboard_imageButton_Next_DayWorks to R.id.Lawyer_Dashboard_LinearLayout_chilled_NextDayWorks,
            R.id.Lawyer_Dashboard_imageButton_CurrentDayWorks to R.id.Lawyer_Dashboard_LinearLayout_chilled_CurrentDayWorks)

        for ((button, screen) in listOf(
            R.id.Lawyer_Dashboard_Fab_Calendar to Show_Calendar::class.java, R.id.Lawyer_Dashboard_Fab_Works to Show_Works::class.java,
            R.id.Lawyer_Dashboard_Fab_Tasks to Tasks::class.java, R.id.Lawyer_Dashboard_Fab_payment to Show_Payment::class.java,
            R.id.Lawyer_Dashboard_Fab_reply to Actions_Reply::class.java)) {
            dashboard.findViewById<View>(button).performClick(); idle()
            assertEquals(screen.name, shadowOf(dashboard).nextStartedActivity.component!!.className)
        }

        // Offline, Reply starts nothing and shows the no-internet dialog.
        offline()
        dashboard.findViewById<View>(R.id.Lawyer_Dashboard_Fab_reply).performClick(); idle()
        assertNull(shadowOf(dashboard).nextStartedActivity)
        assertEquals(noInternet, latestDialogText())
    }

    @Test
    fun listsEmptyAtFirstShowWhatAppearsBeforeTheDashboardResumes() {
        // Preferences hold no UID or balance, Lawyers_DB has no row and Firebase is empty.
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("Office_Data", Context.MODE_PRIVATE).edit().putString("Code", OFFICE).apply()
        app.getSharedPreferences("Account_Data", Context.MODE_PRIVATE).edit().putString("Name", "Ali").putString("Password", "secret1")
            .putBoolean("Access", true).putBoolean("Admin", true).putBoolean("Owner", true).apply()
        // Going offline before the start keeps the dashboard from fetching anything.
        offline()
        val main = startApp().get()
        // The dashboard is built here instead of through followStarted, so the controller stays
        // available for pause and resume.
        val controller = Robolectric.buildActivity(Admin_Dashboard::class.java, shadowOf(main).nextStartedActivity).setup()
        val dashboard = controller.get()
        val lists = listOf(R.id.Admin_Dashboard_RecyclerView_LawyersBalance to R.id.Admin_Dashboard_NoData_LawyersBalance,
            R.id.Admin_Dashboard_RecyclerView_CurrentDayWorks to R.id.Admin_Dashboard_NoData_CurrentDayWorks,
            R.id.Admin_Dashboard_RecyclerView_NextDayWorks to R.id.Admin_Dashboard_NoData_NextDayWorks)
        for ((list, noData) in lists)
            // With no data, each list is GONE and its no-data view is VISIBLE.
            assertEquals(listOf(View.GONE, View.VISIBLE), listOf(list, noData).map { dashboard.findViewById<View>(it).visibility })

        // the lawyers and the actions come in while another screen is in front
        local {
            // Rows go straight into SQLite; Get_toDay_Mill() is today and Get_toDay_Mill(1) is
            // tomorrow.
            Lawyers_DB(it).Add_Lawyer(Lawyer_Data("Ali", true, true, 100, "uid-Ali", true))
            com.evroto.myoffice.Database.Actions_DB(it).Add_Action_Local(com.evroto.myoffice.Database.Actions_Data("w1", Get_toDay_Mill(), 0, "Court A", "Ali", "", "Req", "", "a1"))
            com.evroto.myoffice.Database.Actions_DB(it).Add_Action_Local(com.evroto.myoffice.Database.Actions_Data("w1", Get_toDay_Mill(1), 0, "Court B", "Ali", "", "Req", "", "a2"))
        }
        // The lists update only if the dashboard reloads from SQLite when it resumes.
        controller.pause().resume()
        for ((list, noData) in lists)
            // All three lists now show and the no-data views hide; only the balance and next-day
            // texts are compared.
            assertEquals(listOf(View.VISIBLE, View.GONE), listOf(list, noData).map { dashboard.findViewById<View>(it).visibility })
        assertEquals(listOf("أ/ Ali : 100"), rows(dashboard.findViewById(R.id.Admin_Dashboard_RecyclerView_LawyersBalance)))
        assertEquals(listOf("أ/ Ali : Court B"), rows(dashboard.findViewById(R.id.Admin_Dashboard_RecyclerView_NextDayWorks)))
    }

    /**
     * The amount added must go onto the balance on the server, not onto the value stored on this
     * device.
     */
    @Test
    fun addBalanceAddsToTheServersBalance() {
        putLawyer("Ali", admin = true, owner = true, balance = 100)
        putLawyer("Omar", admin = false, owner = false, balance = 50)
        val dashboard = startWithSavedAccount("Ali", admin = true, owner = true, balance = 100)
        // another device adds 30 to Omar's balance after this one stored it
        FirebaseDatabase.getInstance().getReference("Offices/$OFFICE/Lawyers/Omar/Balance").setValue(80)

        dashboard.findViewById<View>(R.id.Admin_Dashboard_Fab_Add_Balance).performClick(); idle()
        chooseInDialog("Omar")
        val amount = ShadowDialog.getLatestDialog()
        val field = amount.findViewById<TextInputEditText>(R.id.Add_Balance_TextInputEditText_Balance)
        // Eleven digits is beyond Int's maximum of 2147483647, and this amount gets the same error
        // as zero.
        field.setText("99999999999")
        amount.findViewById<Button>(R.id.Add_Balance_Dialg_Button_Add).performClick(); idle()
        assertEquals("يجب ان ﻻ يقل المبلغ عن 1 جنية", field.error)
        field.setText("25")
        amount.findViewById<Button>(R.id.Add_Balance_Dialg_Button_Add).performClick(); idle()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.Message_Dialog_button_OK).performClick(); idle()
        // 80 + 25 = 105, not 50 + 25 = 75, so the addition uses the balance the server holds at
        // that moment.
        assertEquals(105L, readFb("Offices/$OFFICE/Lawyers/Omar/Balance"))
        local { assertEquals(105, Lawyers_DB(it).Get_Lawyer("Omar").Balance) }
    }
}
