/*
 * Tests adding, listing, filtering, disabling and editing works through the admin and lawyer
 * screens. savedDashboardForWorks saves Ali's account in office "1", optionally with a second
 * lawyer Omar, and starts the app offline so that its start leads to a dashboard built from local
 * data. It lets a seed lambda fill SQLite, restores the connection, and only then builds the
 * dashboard. Tests click through with open and followStarted, switch connectivity with setOnline,
 * and check that each change reaches Offices/1/Works, the copy under each other lawyer's Works,
 * and Works_DB. seedWork plants a work in both stores as the add screen would.
 */
package com.evroto.myoffice

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.SystemClock
import android.text.InputType
import android.view.MotionEvent
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evroto.myoffice.Database.Actions_DB
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Lawyer_Data
import com.evroto.myoffice.Database.Lawyers_DB
import com.evroto.myoffice.Database.Work_Data
import com.evroto.myoffice.Database.Works_DB
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import java.time.Duration

/**
 * Opens the dashboard that a later, offline start with a saved account opens (office "1", signed in as "Ali",
 * with [otherLawyer] another lawyer "Omar"): Account_Data/Office_Data and the FB lawyers as the app writes them, [seed] fills the
 * local DBs through the app's own classes before the dashboard reads them; the connection is back afterwards.
 */
fun savedDashboardForWorks(admin: Boolean, otherLawyer: Boolean = true, seed: (AppCompatActivity) -> Unit = {}): AppCompatActivity {
    // Works on the application directly, since no activity exists yet.
    val app = RuntimeEnvironment.getApplication()
    // Clears Firebase so that only the lawyers written below exist there.
    FirebaseDatabase.getInstance().getReference("/").removeValue()
    app.getSharedPreferences("Office_Data", Context.MODE_PRIVATE).edit().putString("Code", "1").apply()
    // Owner always follows admin, so an admin account here is also the owner.
    app.getSharedPreferences("Account_Data", Context.MODE_PRIVATE).edit().putString("Name", "Ali")
        .putString("Password", "secret1").putInt("Balance", 0).putBoolean("Access", true)
        .putBoolean("Admin", admin).putBoolean("Owner", admin).putString("UID", "uid-ali").apply()
    // take(1) keeps only Ali when otherLawyer is false.
    for ((name, isAdmin) in listOf("Ali" to admin, "Omar" to false).take(if (otherLawyer) 2 else 1))
        // The UID rule ("uid-" plus the lowercased name) gives uid-ali and uid-omar, the same
        // values used for the local lawyers at 436–437.
        FirebaseDatabase.getInstance().getReference("Offices/1/Lawyers/$name").setValue(mapOf("Password" to "x",
            "Access" to true, "Admin" to isAdmin, "Balance" to 0, "UID" to "uid-" + name.lowercase(), "Owner" to isAdmin))
    val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
    // The current network info is kept so that 440 can restore it.
    val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
    // No active network: the start takes the offline path.
    network.setActiveNetworkInfo(null)
    val main = startApp().get() as AppCompatActivity
    // The local lawyers are added after startApp returns but before the dashboard is built, so the
    // dashboard reads them.
    Lawyers_DB(main).Add_Lawyer(Lawyer_Data("Ali", true, admin, 0, "uid-ali", admin))
    if (otherLawyer) Lawyers_DB(main).Add_Lawyer(Lawyer_Data("Omar", true, false, 0, "uid-omar", false))
    seed(main)
    // The dashboard intent that MainActivity asked for; it is only started by follow at 441, after
    // seed and after the connection is back.
    val intent = shadowOf(main).nextStartedActivity
    network.setActiveNetworkInfo(online)
    // Each test that seeds data gets a dashboard that already sees it.
    return follow(intent)
}

/**
 * Builds whatever activity the intent names, runs it through setup, then idles the main looper so
 * its posted work has run.
 */
@Suppress("UNCHECKED_CAST")
private fun follow(intent: Intent): AppCompatActivity =
    Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<AppCompatActivity>, intent)
        .setup().get().also { idle() }

/** Clicks [id] in [from] and follows the activity it starts. */
private fun open(from: AppCompatActivity, id: Int): AppCompatActivity {
    // The idle lets the click's queued work run before the started intent is read.
    from.findViewById<View>(id).performClick()
    idle()
    return followStarted(from)
}

private fun setOnline(online: Boolean) {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
    // null stands for no connection; otherwise a connected Wi-Fi network.
    shadowOf(cm).setActiveNetworkInfo(if (!online) null else ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
}

/**
 * Reads the text of the newest dialog, and fails if that dialog is not a message dialog.
 */
private fun latestMessage(): String =
    ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.Message_Dialog_Textview_Message).text.toString()

/** A work as Add_Works would have left it: in FB under Offices/1/Works and in Works_DB. */
private fun seedWork(activity: AppCompatActivity, client: String, place: String, subject: String, status: Boolean = true): String {
    // push() makes the key that serves as the work id both in Firebase and locally.
    val ref = FirebaseDatabase.getInstance().getReference("Offices/1/Works").push()
    // Cost 0, kind "Case", notes "notes", and Status true unless a test passes false.
    val work = Work_Data(client, "Opponent", 0, place, "12 لسنة 2020", subject, "Case", "notes", status, ref.key!!)
    // Writes the fields as the Work_Data's FB map, the same shape the other tests read back.
    ref.updateChildren(work.FB_Work_Data)
    Works_DB(activity).Add_Work_Local(work)
    return ref.key!!
}

@RunWith(RobolectricTestRunner::class)
class WorksTest {

    private fun text(activity: AppCompatActivity, id: Int, value: String) =
        activity.findViewById<EditText>(id).setText(value)

    /**
     * Runs the toolbar's Done item as a tap would, then lets its work finish.
     */
    private fun done(add: AppCompatActivity) {
        add.findViewById<Toolbar>(R.id.Add_Works_Toolbar).menu.performIdentifierAction(R.id.works_menu_done, 0)
        idle()
    }

    @Test
    fun adminAddsACaseFromTheDashboard() {
        val add = open(savedDashboardForWorks(admin = true), R.id.Admin_Dashboard_Fab_Add_Work)
        assertTrue(add is Add_Works)
        assertTrue(add.findViewById<RadioButton>(R.id.Add_Works_RadioButton_Case).isChecked)
        val place = add.findViewById<EditText>(R.id.Add_Works_TextInputEditText_Place)
        done(add)
        // Done with an empty place flags the place field.
        assertEquals("برجاء ادخال المكان", place.error)
        place.setText("ab")
        // The check also runs while typing: "ab" is flagged without pressing Done.
        assertEquals("هذا المكان غير صحيح", place.error)
        text(add, R.id.Add_Works_TextInputEditText_Place, "Cairo Court")
        text(add, R.id.Add_Works_TextInputEditText_Client, "Hassan")
        text(add, R.id.Add_Works_TextInputEditText_X, "Karim")
        text(add, R.id.Add_Works_TextInputEditText_Subject, "Rent dispute")
        text(add, R.id.Add_Works_TextInputEditText_CaseNumber, "12")
        val year = add.findViewById<EditText>(R.id.Add_Works_TextInputEditText_Year)
        year.setText("2999")
        // A year of 2999 is flagged as it is typed.
        assertEquals("الرجاء كتابة تاريخ صحيح", year.error)
        done(add)
        // After Done, the invalid year counts as a missing year.
        assertEquals("برجاء ادخال سنة الدعوى", year.error)
        // No work was written while any field failed.
        assertNull(readFb("Offices/1/Works"))
        year.setText("2020")
        done(add)

        val works = readFb("Offices/1/Works") as Map<*, *>
        assertEquals(1, works.size)
        val id = works.keys.single() as String
        // Number joins the case number and the year. The empty note is stored as the app's default
        // no-notes text, and Cost starts at 0.
        val expected = mapOf("Client" to "Hassan", "X" to "Karim", "Cost" to 0L, "Place" to "Cairo Court",
            "Number" to "12 لسنة 2020", "Subject" to "Rent dispute", "Kind" to "Case", "Status" to true, "Notes" to "ﻻ توجد ملاحظات")
        assertEquals(expected, works[id])
        // The copy goes to Omar's Works, while Ali, who added the work, gets none (516).
        assertEquals(expected, readFb("Offices/1/Lawyers/Omar/Works/$id"))
        assertNull(readFb("Offices/1/Lawyers/Ali/Works"))
        val local = Works_DB(add).Get_Work_By_ID(id)
        assertEquals(listOf("Hassan", "Karim", "Cairo Court", "12 لسنة 2020", "Rent dispute", "Case", "ﻻ توجد ملاحظات"),
            listOf(local.Client, local.X, local.Place, local.Number, local.Subject, local.Kind, local.Notes))
        assertTrue(local.Status)
        assertEquals("تم اضافة العمل بنجاح", latestMessage())
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.Message_Dialog_button_OK).performClick()
        idle()
        // Dismissing the success message closes the add screen.
        assertTrue(add.isFinishing)
    }

    @Test
    fun otherWorkNeedsNoCaseNumberAndDoneNeedsAConnection() {
        val add = open(savedDashboardForWorks(admin = true), R.id.Admin_Dashboard_Fab_Add_Work)
        add.findViewById<RadioButton>(R.id.Add_Works_RadioButton_Other).performClick()
        assertFalse(add.findViewById<RadioButton>(R.id.Add_Works_RadioButton_Case).isChecked)
        // Choosing Other hides the case-kind fields.
        assertEquals(View.GONE, add.findViewById<LinearLayout>(R.id.Add_Work_Linerlayout_Kind).visibility)
        text(add, R.id.Add_Works_TextInputEditText_Place, "Notary office")
        text(add, R.id.Add_Works_TextInputEditText_Client, "Hassan")
        text(add, R.id.Add_Works_TextInputEditText_X, "Bank")
        text(add, R.id.Add_Works_TextInputEditText_Note, "bring the deed")
        done(add)
        // The subject stays required for other works.
        assertEquals("برجاء ادخال الموضوع", add.findViewById<EditText>(R.id.Add_Works_TextInputEditText_Subject).error)
        text(add, R.id.Add_Works_TextInputEditText_Subject, "Power of attorney")
        setOnline(false)
        done(add)
        assertEquals("لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء", latestMessage())
        // Offline, Done only shows the no-connection message and writes nothing.
        assertNull(readFb("Offices/1/Works"))
        setOnline(true)
        done(add)
        val work = (readFb("Offices/1/Works") as Map<*, *>).entries.single()
        assertEquals("other", (work.value as Map<*, *>)["Kind"])
        // An other work has an empty Number, since there is no case number or year.
        assertEquals("", (work.value as Map<*, *>)["Number"])
        assertEquals("bring the deed", (work.value as Map<*, *>)["Notes"])
        assertEquals(work.value, readFb("Offices/1/Lawyers/Omar/Works/${work.key}"))
        assertEquals("other", Works_DB(add).Get_Work_By_ID(work.key as String).Kind)
    }

    /**
     * Advances the main looper's clock by 100 ms and runs what is due, such as spinner callbacks
     * and item animations.
     */
    private fun frame() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /**
     * Only the rows attached to the list, that is the ones laid out on screen.
     */
    private fun rows(list: android.view.ViewGroup) = (0 until list.childCount).map { list.getChildAt(it) }

    private fun clients(list: RecyclerView) =
        rows(list).map { it.findViewById<TextView>(R.id.Show_Work_Ticket_TextView_Client).text.toString() }

    /**
     * A disabled work shows its disable marker.
     */
    private fun disabled(row: View) = row.findViewById<View>(R.id.Show_Work_Ticket_TextView_Disable).visibility == View.VISIBLE

    /** A finger dragged from the right edge of [row] to the left, across most of the list. */
    private fun swipeLeft(list: RecyclerView, row: View) {
        // The drag runs at the row's vertical middle.
        val y = row.top + row.height / 2f
        var time = SystemClock.uptimeMillis()
        // The drag starts 5 px inside the right edge.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, list.width - 5f, y, 0))
        for (step in 1..10) {
            time += 20
            // Ten moves, each one-twelfth of the width further left and 20 ms apart. With a 1200
            // px list the finger goes from 1195 to 195.
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, list.width - 5f - step * list.width / 12f, y, 0))
        }
        // The finger lifts at one-sixth of the width, past the swipe threshold.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 20, MotionEvent.ACTION_UP, list.width / 6f, y, 0))
        // Ten frames give a second for the swipe animation and its callback.
        repeat(10) { frame() }
    }

    @Test
    fun adminBrowsesFiltersOpensAndSwipesAWorkOff() {
        var ids = listOf<String>()
        // Seeds three works: Hassan at Cairo, Mona at Giza, and a disabled Hassan work at Giza.
        val dashboard = savedDashboardForWorks(admin = true) { main ->
            ids = listOf(seedWork(main, "Hassan", "Cairo Court", "Rent"), seedWork(main, "Mona", "Giza Court", "Divorce"),
                seedWork(main, "Hassan", "Giza Court", "Debt", status = false))
        }
        val works = open(dashboard, R.id.Admin_Dashboard_Fab_Works)
        assertTrue(works is Show_Works)
        val list = works.findViewById<RecyclerView>(R.id.Show_Works_RecyclerView)
        assertEquals(listOf("Hassan", "Mona", "Hassan"), clients(list))
        assertEquals(listOf(false, false, true), rows(list).map { disabled(it) })

        val by = works.findViewById<Spinner>(R.id.Show_Works_Spinner_SearchBy)
        val selection = works.findViewById<Spinner>(R.id.Show_Works_Spinner_SearchSelection)
        by.setSelection(1); frame(); frame()
        assertEquals(View.VISIBLE, selection.visibility)
        selection.setSelection(1); frame(); frame()
        assertEquals("Giza Court", selection.selectedItem)
        assertEquals(listOf("Mona", "Hassan"), clients(list))
        by.setSelection(2); frame(); frame()
        assertEquals("Hassan", selection.selectedItem)
        assertEquals(listOf("Giza Court", "Cairo Court").sorted(),
            rows(list).map { it.findViewById<TextView>(R.id.Show_Work_Ticket_TextView_Place).text.toString() }.sorted())
        by.setSelection(0); frame(); frame()
        // Option 0 shows all three works again.
        assertEquals(3, list.childCount)

        rows(list)[1].performClick()
        val details = shadowOf(works).nextStartedActivity
        assertEquals(Work_Details::class.java.name, details.component!!.className)
        // The details screen gets the work's id in the "Work_id" extra.
        assertEquals(ids[1], details.getStringExtra("Work_id"))

        swipeLeft(list, rows(list)[0])
        // A left swipe disables the work in the office node, in Omar's copy and locally, and the
        // row shows the marker.
        assertEquals(false, readFb("Offices/1/Works/${ids[0]}/Status"))
        assertEquals(false, readFb("Offices/1/Lawyers/Omar/Works/${ids[0]}/Status"))
        assertFalse(Works_DB(works).Get_Work_By_ID(ids[0]).Status)
        assertTrue(disabled(rows(list)[0]))

        setOnline(false)
        swipeLeft(list, rows(list)[2])
        // Offline, the swipe shows the no-connection message instead.
        assertEquals("عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء", latestMessage())
        // No progress dialog may be left showing after the refusal.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing && it.findViewById<View>(R.id.ProgressDialog_textView_Message) != null })
        // The third work's status is unchanged.
        assertEquals(false, readFb("Offices/1/Works/${ids[2]}/Status"))
    }

    private fun editDialog(details: AppCompatActivity, row: Int): android.app.Dialog {
        // Taps the edit button of the given row of the details list, then returns the dialog it
        // opened.
        rows(details.findViewById<ListView>(R.id.Works_Details_ListView))[row]
            .findViewById<ImageButton>(R.id.Works_Details_Ticket_Work_View_ImageButton).performClick()
        idle()
        return ShadowDialog.getLatestDialog()
    }

    private fun submit(dialog: android.app.Dialog, value: String) {
        // Fills the edit dialog and submits it, then gives the result a frame to show on screen.
        dialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).setText(value)
        dialog.findViewById<Button>(R.id.EditText_Dialog_button).performClick()
        idle(); frame()
    }

    @Test
    @Config(qualifiers = "h1200dp")
    fun adminEditsAWorkFromItsDetails() {
        var id = ""
        val dashboard = savedDashboardForWorks(admin = true) { main ->
            id = seedWork(main, "Hassan", "Cairo Court", "Rent")
            // A1 is three days ago with a result and a cost of 40; A2 is two days ahead and still
            // open.
            Actions_DB(main).Add_Action_Local(Actions_Data(id, Get_toDay_Mill(-3), 40, "Cairo Court", "Omar", "early", "Submit memo", "Adjourned", "A1"))
            Actions_DB(main).Add_Action_Local(Actions_Data(id, Get_toDay_Mill(2), 0, "Cairo Court", "Ali", "", "Attend hearing", "", "A2"))
        }
        val works = open(dashboard, R.id.Admin_Dashboard_Fab_Works)
        works.findViewById<RecyclerView>(R.id.Show_Works_RecyclerView).getChildAt(0).performClick()
        val details = followStarted(works)
        val list = details.findViewById<ListView>(R.id.Works_Details_ListView)
        fun value(row: Int) = rows(list)[row].findViewById<TextView>(R.id.Works_Details_Ticket_Work_View_TixtView_Value).text.toString()
        // Rows 0–6 show client, opponent, place, subject, number, cost and notes.
        assertEquals(listOf("Hassan", "Opponent", "Cairo Court", "Rent", "12 لسنة 2020", "0", "notes"), (0..6).map { value(it) })
        // The action rows list the later date first: A2 before A1.
        assertEquals(listOf(" المطلوب : Attend hearing", " المطلوب : Submit memo"),
            (8..9).map { rows(list)[it].findViewById<TextView>(R.id.Works_Details_Ticket_Action_View_TextView_Request).text.toString() })

        val subject = editDialog(details, 3)
        assertEquals("تعديل الموضوع", subject.findViewById<TextView>(R.id.EditText_Dialog_TextView_Title).text.toString())
        submit(subject, "Unpaid rent")
        assertEquals("تم تعديل البيانات بنجاح", latestMessage())
        // A subject edit reaches the office node, Omar's copy, SQLite and the shown row.
        assertEquals("Unpaid rent", readFb("Offices/1/Works/$id/Subject"))
        assertEquals("Unpaid rent", readFb("Offices/1/Lawyers/Omar/Works/$id/Subject"))
        assertEquals("Unpaid rent", Works_DB(details).Get_Work_By_ID(id).Subject)
        assertEquals("Unpaid rent", value(3))

        val cost = editDialog(details, 5)
        // The cost editor takes digits only.
        assertEquals(InputType.TYPE_CLASS_NUMBER, cost.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).inputType)
        submit(cost, "")
        assertEquals("الرجاء ادخال التعديلات", cost.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).error)
        // An empty cost is refused and the dialog stays open.
        assertTrue(cost.isShowing)
        submit(cost, "150")
        assertFalse(cost.isShowing)
        assertEquals("تم تعديل البيانات بنجاح", latestMessage())
        assertEquals(150L, readFb("Offices/1/Works/$id/Cost"))
        assertEquals(150L, readFb("Offices/1/Lawyers/Omar/Works/$id/Cost"))
        assertEquals(150, Works_DB(details).Get_Work_By_ID(id).Cost)
        assertEquals("150", value(5))

        rows(list)[9].findViewById<ImageButton>(R.id.Works_Details_Ticket_Action_View_imageButton_Info).performClick()
        val info = ShadowDialog.getLatestDialog()
        // The action's info dialog shows the work's new subject, so it reads the current work
        // rather than a stored copy.
        assertEquals(listOf("Submit memo", "Adjourned", "Omar", "Unpaid rent", "40"), listOf(R.id.Show_Calendar_Ticket_TextView_Request,
            R.id.Show_Calendar_Ticket_TextView_Result, R.id.Show_Calendar_Ticket_TextView_Lawyer, R.id.Show_Calendar_Ticket_TextView_Subject,
            R.id.Show_Calendar_Ticket_TextView_Cost).map { info.findViewById<TextView>(it).text.toString() })

        setOnline(false)
        editDialog(details, 0)
        // Offline, even opening an editor shows the no-connection message.
        assertEquals("عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء", latestMessage())
    }

    @Test
    fun aLawyerOnlyReadsWorks() {
        var id = ""
        val dashboard = savedDashboardForWorks(admin = false) { main -> id = seedWork(main, "Hassan", "Cairo Court", "Rent") }
        // A non-admin account lands on the lawyer dashboard.
        assertTrue(dashboard is Lawyer_Dashboard)
        val works = open(dashboard, R.id.Lawyer_Dashboard_Fab_Works)
        val list = works.findViewById<RecyclerView>(R.id.Show_Works_RecyclerView)
        swipeLeft(list, rows(list)[0])
        // A lawyer's swipe leaves the work enabled everywhere.
        assertEquals(true, readFb("Offices/1/Works/$id/Status"))
        assertTrue(Works_DB(works).Get_Work_By_ID(id).Status)
        assertFalse(disabled(rows(list)[0]))

        rows(list)[0].performClick()
        val details = followStarted(works)
        editDialog(details, 3)
        // A lawyer's edit attempt is refused with the no-permission message, and the subject is
        // unchanged.
        assertEquals("عفواً هذا الحساب لا يملك صلاحيات التعديل", latestMessage())
        assertEquals("Rent", readFb("Offices/1/Works/$id/Subject"))

        // no dashboard button opens Add_Works for a lawyer; were it opened, it has no Done item
        val add = Robolectric.buildActivity(Add_Works::class.java, Intent(dashboard, Add_Works::class.java)).setup().get().also { idle() }
        assertNull(add.findViewById<Toolbar>(R.id.Add_Works_Toolbar).menu.findItem(R.id.works_menu_done))
    }

    @Test
    fun costEditReachesSQLiteInAOneLawyerOffice() {
        var id = ""
        // With no other lawyer, no lawyer copy gets written; the office node and SQLite must still
        // be updated.
        val dashboard = savedDashboardForWorks(admin = true, otherLawyer = false) { main -> id = seedWork(main, "Hassan", "Cairo Court", "Rent") }
        val works = open(dashboard, R.id.Admin_Dashboard_Fab_Works)
        works.findViewById<RecyclerView>(R.id.Show_Works_RecyclerView).getChildAt(0).performClick()
        val details = followStarted(works)
        submit(editDialog(details, 5), "75")
        assertEquals(75L, readFb("Offices/1/Works/$id/Cost"))
        assertEquals(75, Works_DB(details).Get_Work_By_ID(id).Cost)
        assertEquals("تم تعديل البيانات بنجاح", latestMessage())
    }

    @Test
    fun aCostTooLargeForANumberIsRefused() {
        var id = ""
        val dashboard = savedDashboardForWorks(admin = true) { main -> id = seedWork(main, "Hassan", "Cairo Court", "Rent") }
        val works = open(dashboard, R.id.Admin_Dashboard_Fab_Works)
        works.findViewById<RecyclerView>(R.id.Show_Works_RecyclerView).getChildAt(0).performClick()
        val cost = editDialog(followStarted(works), 5)
        // 12345678901 is past the Int range, so it is refused like an empty entry.
        submit(cost, "12345678901")
        assertTrue(cost.isShowing)
        assertEquals("الرجاء ادخال التعديلات", cost.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).error)
        // The stored cost keeps the 0 that seedWork wrote.
        assertEquals(0L, readFb("Offices/1/Works/$id/Cost"))
    }
}
