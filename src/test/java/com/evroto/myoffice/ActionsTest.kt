/*
 * Robolectric tests for the office's action screens: the admin's add-day screen, which turns each
 * place's works into actions for a chosen lawyer and day; the calendar, shown per lawyer to the
 * admin and per day to a lawyer; and editing or deleting an action from that calendar.
 * dashboardWithOffice puts one fixed office into Firebase, SharedPreferences and SQLite, then
 * opens the dashboard. openFromDashboard or controllerFromDashboard then press one of its buttons
 * and take the screen it starts. The dialog helpers all act on ShadowDialog.getLatestDialog(), so
 * each must run right after the click that shows its dialog. Results are checked by reading paths
 * back with readFb and rows back through Actions_DB.
 */
package com.evroto.myoffice

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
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
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.GregorianCalendar

/**
 * Office 7 with two lawyers, Ali (admin, owner, balance 1000) and Omar (lawyer, balance 500), saved as a
 * log-in leaves them (FB, Lawyers_DB); [works] and [actions] in FB and SQLite; [name]'s account in
 * Account_Data/Office_Data. Starts the app offline (the saved Admin flag picks the dashboard), turns the
 * connection back on and returns the dashboard it opened.
 */
fun dashboardWithOffice(name: String, works: List<Work_Data>, actions: List<Actions_Data>): AppCompatActivity {
    // The root is cleared first so that nodes written by an earlier test do not remain, since
    // every test writes the same Offices/7 tree.
    val root = FirebaseDatabase.getInstance().getReference("/")
    root.removeValue()
    val lawyers = listOf(Lawyer_Data("Ali", true, true, 1000, "uid-ali", true), Lawyer_Data("Omar", true, false, 500, "uid-omar", false))
    // Each lawyer becomes a child of Offices/7/Lawyers keyed by name, with the same password
    // "secret1" that is saved into Account_Data below.
    for (l in lawyers) root.child("Offices/7/Lawyers/${l.Lawyer_Name}").setValue(mapOf("Password" to "secret1", "Access" to l.Access,
        "Admin" to l.ADMIN, "Balance" to l.Balance, "UID" to l.UID, "Owner" to l.Owner))
    for (w in works) root.child("Offices/7/Works/${w.Work_ID}").setValue(w.FB_Work_Data)
    // Actions are written after works because setValue on Works/<id> replaces the whole node,
    // which would drop an Actions child written earlier.
    for (a in actions) root.child("Offices/7/Works/${a.Work_ID}/Actions/${a.Action_ID}").setValue(a.FB_Actins_Data)
    val context = RuntimeEnvironment.getApplication()
    // first throws NoSuchElementException for any name other than Ali or Omar.
    val me = lawyers.first { it.Lawyer_Name == name }
    // The saved account copies the chosen lawyer's Admin, Owner, UID and Balance, so "Ali" gets
    // the admin dashboard and "Omar" the lawyer one, matching the fab ids the tests press.
    context.getSharedPreferences("Account_Data", Context.MODE_PRIVATE).edit().putString("Name", name).putString("Password", "secret1")
        .putBoolean("Access", true).putBoolean("Admin", me.ADMIN).putBoolean("Owner", me.Owner).putString("UID", me.UID)
        .putInt("Balance", me.Balance).apply()
    // Code "7" must match the Offices/7 path used for every Firebase node here.
    context.getSharedPreferences("Office_Data", Context.MODE_PRIVATE).edit().putString("Code", "7").apply()
    // This activity only serves as the Context for the SQLite helpers; the screens under test are
    // started separately.
    val seeder = Robolectric.buildActivity(AppCompatActivity::class.java).create().get()
    // SQLite receives the same lawyers, works and actions, so local and Firebase data start out
    // equal.
    lawyers.forEach { Lawyers_DB(seeder).Add_Lawyer(it) }
    works.forEach { Works_DB(seeder).Add_Work_Local(it) }
    actions.forEach { Actions_DB(seeder).Add_Action_Local(it) }
    // The current network info is kept so it can be put back once the app has started.
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val network = manager.activeNetworkInfo
    val connectivity = shadowOf(manager)
    // With no active network the app starts offline, which is when it picks its dashboard from the
    // saved Admin flag.
    connectivity.setActiveNetworkInfo(null)
    val main = startApp().get()
    // Connectivity comes back only after the app has started, so the later steps of each test run
    // with a network again.
    connectivity.setActiveNetworkInfo(network)
    return followStarted(main)
}

/** The activity that [name]'s dashboard opens with its [fab], in an office with [actions]. */
fun openFromDashboard(name: String, fab: Int, actions: List<Actions_Data>): AppCompatActivity {
    // Every screen opened this way starts from the four OFFICE_WORKS; only the actions differ
    // between tests.
    val dashboard = dashboardWithOffice(name, OFFICE_WORKS, actions)
    dashboard.findViewById<View>(fab).performClick()
    return followStarted(dashboard)
}

/** Row [position] of [list], laid out first as the screen would. */
fun rowOf(list: RecyclerView, position: Int): View {
    // Without a measure and layout pass the RecyclerView binds no rows and
    // findViewHolderForAdapterPosition returns null. The width is exactly 1080 px and the height
    // at most 4000 px, so rows beyond that height are not laid out.
    list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
    list.layout(0, 0, 1080, list.measuredHeight)
    // The !! fails the test when the position is out of range or was not laid out.
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}

fun View.clickChild(id: Int) { findViewById<View>(id).performClick(); idle() }

/**
 * Fails when the id is missing from this view or does not name a TextView.
 */
fun View.textOf(id: Int): String = findViewById<TextView>(id).text.toString()

/** Picks [choice] in the latest single-choice dialog and presses Next. */
fun chooseInDialog(choice: String) {
    // Must follow the click that opens the single-choice dialog, or a different dialog is
    // searched.
    val dialog = ShadowDialog.getLatestDialog()
    val list = dialog.findViewById<RecyclerView>(R.id.Single_Choice_Dialog_RecyclerView)
    val count = list.adapter!!.itemCount
    (0 until count).map { rowOf(list, it) as TextView }.first { it.text == choice }.performClick()
    dialog.findViewById<Button>(R.id.Single_Choice_Dialog_Button_Next).performClick()
    idle()
}

/** Sets a date in the latest date picker and presses its OK button. */
fun pickDate(year: Int, month: Int, day: Int) {
    // The cast throws ClassCastException when the latest dialog is not a DatePickerDialog.
    val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
    // The month is zero-based as in Calendar, so pickDate(2030, 4, 10) picks 10 May 2030, the day
    // of ACTION_DAY1.
    picker.updateDate(year, month, day)
    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    idle()
}

/**
 * Result text of an action that is not done yet; A1 carries it, and the add-day test expects every
 * newly sent action to start with it.
 */
val ACTION_PENDING = "لم يتم بعد"
/**
 * GregorianCalendar months are zero-based and its time fields default to zero, so this is local
 * midnight of 10 May 2030, shown as "2030/05/10"; ACTION_DAY2 is the day before.
 */
val ACTION_DAY1 = GregorianCalendar(2030, 4, 10).timeInMillis
val ACTION_DAY2 = GregorianCalendar(2030, 4, 9).timeInMillis
/**
 * Cairo has W1 and W2, Giza has W3, and Alex has only W4, the one work whose flag is false; the
 * add-day test sees pages for Cairo and Giza only. W1 and W3 are the works the fixture actions
 * point to.
 */
val OFFICE_WORKS = listOf(
    Work_Data("Client1", "X1", 100, "Cairo", "11", "Subject1", "Case", "n1", true, "W1"),
    Work_Data("Client2", "X2", 0, "Cairo", "12", "Subject2", "Case", "n2", true, "W2"),
    Work_Data("Client3", "X3", 30, "Giza", "13", "Subject3", "Case", "n3", true, "W3"),
    Work_Data("Client4", "X4", 0, "Alex", "14", "Subject4", "Case", "n4", false, "W4"))

@RunWith(RobolectricTestRunner::class)
class ActionsTest {
    // Both fixture actions belong to Omar: A1 on W1 is still pending, and A2 on W3 has a result.
    // So Ali's calendar page is empty and Omar's has two rows.
    private val actions = listOf(
        Actions_Data("W1", ACTION_DAY1, 0, "Cairo", "Omar", "Note1", "Request1", ACTION_PENDING, "A1"),
        Actions_Data("W3", ACTION_DAY2, 20, "Giza", "Omar", "Note2", "Request2", "Done2", "A2"))

    // requireView throws IllegalStateException when the fragment has no view yet.
    private fun Fragment.list(id: Int) = requireView().findViewById<RecyclerView>(id)

    // Every fragment is cast to Calender_Fragment, so this only works on calendar screens whose
    // fragment manager holds nothing else.
    private fun AppCompatActivity.pages() = supportFragmentManager.fragments.map { it as Calender_Fragment }

    // Returns the dialog the click opened, or null when the latest dialog is still the same object
    // as before or there is none.
    private fun dialogAfter(click: () -> Unit): Dialog? {
        val before = ShadowDialog.getLatestDialog()
        click()
        return ShadowDialog.getLatestDialog().takeIf { it !== before }
    }

    @Test
    fun adminAddsADayOfActionsPlaceByPlace() {
        val addDay = openFromDashboard("Ali", R.id.Admin_Dashboard_Fab_Add_Day, emptyList()) as Add_Day
        // When Add_Day opens, it shows the lawyer chooser and then the date picker; both are
        // answered here before the pager is checked.
        chooseInDialog("Omar")
        pickDate(2030, 4, 10)

        val pager = addDay.findViewById<ViewPager>(R.id.Add_Day_ViewPager)
        // There is one page per place that has works, titled with the place; W4's Alex gets none.
        assertEquals(listOf("ملفات Cairo", "ملفات Giza"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })
        val cairo = addDay.supportFragmentManager.fragments.first { (it as Add_Day_Fragment).Place == "Cairo" }
        val list = cairo.list(R.id.Fragment_Add_Day_RecyclerView)
        // Row 1 of Cairo is W2, the second Cairo work in OFFICE_WORKS.
        assertEquals("Client2", rowOf(list, 1).textOf(R.id.Add_Work_Ticket_TextView_Client))

        // Ignore drops the row
        rowOf(list, 1).clickChild(R.id.Add_Work_Ticket_Button_Ignore)
        // Only W1 remains on the Cairo page.
        assertEquals(1, list.adapter!!.itemCount)

        // the request is required
        var row = rowOf(list, 0)
        // Sending with an empty request sets the field's error and writes nothing under W1's
        // Actions.
        row.clickChild(R.id.Add_Work_Ticket_Button_Sent)
        assertEquals("يجب تحديد المطلوب", row.findViewById<AutoCompleteTextView>(R.id.Add_Work_Ticket_TextInputEditText_Request2).error)
        assertNull(readFb("Offices/7/Works/W1/Actions"))

        row.findViewById<AutoCompleteTextView>(R.id.Add_Work_Ticket_TextInputEditText_Request2).setText("قرار جلسة")
        row.findViewById<EditText>(R.id.Add_Work_Ticket_TextInputEditText_Note).setText("Bring the file")
        row.clickChild(R.id.Add_Work_Ticket_Button_Sent)

        @Suppress("UNCHECKED_CAST")
        val sent = readFb("Offices/7/Works/W1/Actions") as Map<String, Map<String, Any>>
        // single() also checks that exactly one action was written.
        val (id, action) = sent.entries.single()
        // Firebase returns whole numbers as Long, hence 0L. Date equals ACTION_DAY1, so the picked
        // day is stored as its local midnight, and Result starts as ACTION_PENDING.
        assertEquals(mapOf("Work_ID" to "W1", "Date" to ACTION_DAY1, "Cost" to 0L, "Place" to "Cairo", "Lawyer" to "Omar",
            "Note" to "Bring the file", "Request" to "قرار جلسة", "Result" to ACTION_PENDING), action)
        // The same fields are written under the assigned lawyer's Actions with the same key.
        assertEquals(action, readFb("Offices/7/Lawyers/Omar/Actions/$id"))
        // SQLite keeps a copy under that key too.
        val saved = Actions_DB(addDay).Get_Action_By_Action_ID(id)
        assertEquals(listOf("W1", "Omar", "قرار جلسة", ACTION_DAY1), listOf(saved.Work_ID, saved.Lawyer, saved.Request, saved.Date))
        assertEquals("تم ارسال العمل بنجاح", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.Message_Dialog_Textview_Message).text)

        // the page is empty now: "no data"
        assertEquals(View.VISIBLE, cairo.requireView().findViewById<View>(R.id.Fragment_Add_Day_Nodata).visibility)
        // Sending the page's last row swaps the list for the no-data view.
        assertEquals(View.GONE, list.visibility)

        // ignoring the last row of a page empties it too
        val giza = addDay.supportFragmentManager.fragments.first { (it as Add_Day_Fragment).Place == "Giza" }
        // Giza has one row (W3), so ignoring it leaves the page empty.
        rowOf(giza.list(R.id.Fragment_Add_Day_RecyclerView), 0).clickChild(R.id.Add_Work_Ticket_Button_Ignore)
        assertEquals(View.VISIBLE, giza.requireView().findViewById<View>(R.id.Fragment_Add_Day_Nodata).visibility)
    }

    @Test
    fun adminCalendarHasAPageForEachLawyer() {
        val calendar = openFromDashboard("Ali", R.id.Admin_Dashboard_Fab_Calendar, actions)
        val pager = calendar.findViewById<ViewPager>(R.id.Show_Calendar_ViewPager)
        // There is one page per lawyer, with Ali first.
        assertEquals(listOf("Ali", "Omar"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })
        val pages = calendar.pages().associateBy { it.Lawyer_Name }
        // Ali has no actions, so his page shows the no-data view.
        assertEquals(View.VISIBLE, pages["Ali"]!!.requireView().findViewById<View>(R.id.Calender_Fragment_Nodata).visibility)
        val omar = pages["Omar"]!!.list(R.id.Calender_Fragment_RecyclerView)
        assertEquals(2, omar.adapter!!.itemCount)
        val row = rowOf(omar, 0)
        // A1's row joins W1's client and subject with the action's place, its date as yyyy/MM/dd,
        // its request, result and note.
        assertEquals(listOf("Client1", "Subject1", "Cairo", "2030/05/10", "Request1", ACTION_PENDING, "Note1"),
            listOf(R.id.Show_Calendar_Ticket_TextView_Client, R.id.Show_Calendar_Ticket_TextView_Subject, R.id.Show_Calendar_Ticket_TextView_Place,
                R.id.Show_Calendar_Ticket_TextView_Date, R.id.Show_Calendar_Ticket_TextView_Request, R.id.Show_Calendar_Ticket_TextView_Result,
                R.id.Show_Calendar_Ticket_TextView_Note).map { row.textOf(it) })
    }

    @Test
    fun lawyerCalendarHasAPageForEachDay() {
        val calendar = openFromDashboard("Omar", R.id.Lawyer_Dashboard_Fab_Calendar, actions)
        val pager = calendar.findViewById<ViewPager>(R.id.Show_Calendar_ViewPager)
        // There is one page per day that has an action, with the later day first: A1's 10 May
        // before A2's 9 May.
        assertEquals(listOf("2030/05/10", "2030/05/09"), (0 until pager.adapter!!.count).map { pager.adapter!!.getPageTitle(it).toString() })
        val day = calendar.pages().first { it.Date == ACTION_DAY2 }
        assertEquals("Request2", rowOf(day.list(R.id.Calender_Fragment_RecyclerView), 0).textOf(R.id.Show_Calendar_Ticket_TextView_Request))
    }

    @Test
    fun lawyerWithoutActionsSeesNoData() {
        val none = openFromDashboard("Omar", R.id.Lawyer_Dashboard_Fab_Calendar, emptyList())
        // With no actions, the screen shows its own no-data view and the pager has no pages.
        assertEquals(View.VISIBLE, none.findViewById<View>(R.id.Show_Calender_Nodata).visibility)
        assertEquals(0, none.findViewById<ViewPager>(R.id.Show_Calendar_ViewPager).adapter!!.count)
    }

    /** The action's [key] in the work's actions, in Omar's and Ali's tags (null where not sent) and in SQLite. */
    private fun stored(activity: AppCompatActivity, work: String, id: String, key: String): List<Any?> {
        // Local_Actions_Data of the SQLite row gives the fourth value; Ali's tag is read as well
        // so that a test can check it stays null.
        val local = Actions_DB(activity).Get_Action_By_Action_ID(id).Local_Actions_Data.get(key)
        return listOf(readFb("Offices/7/Works/$work/Actions/$id/$key"), readFb("Offices/7/Lawyers/Omar/Actions/$id/$key"),
            readFb("Offices/7/Lawyers/Ali/Actions/$id/$key"), local)
    }

    // Both refused and accepted input go through this helper. On refusal the dialog stays up with
    // an error, so the next call fills the same dialog.
    private fun editText(text: String) {
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).setText(text)
        dialog.findViewById<Button>(R.id.EditText_Dialog_button).performClick()
        idle()
    }

    /** The admin's calendar, opened from the dashboard, and the list of Omar's page. */
    private fun omarsPageInAdminCalendar(): Pair<AppCompatActivity, RecyclerView> {
        // Every admin-side edit test starts from Omar's page, where row 0 is A1 (pending) and row
        // 1 is A2 (done).
        val calendar = openFromDashboard("Ali", R.id.Admin_Dashboard_Fab_Calendar, actions)
        val page = calendar.pages().first { it.Lawyer_Name == "Omar" }
        return calendar to page.list(R.id.Calender_Fragment_RecyclerView)
    }

    @Test
    fun adminEditsEachFieldOfAPendingActionAndTheNoteOfADoneOne() {
        val (calendar, list) = omarsPageInAdminCalendar()

        // text fields: an empty value is refused, then the change reaches FB, Omar's tag, SQLite and the row
        rowOf(list, 0).clickChild(R.id.Show_Calender_Ticket_Edit)
        // For a pending action the edit button opens a menu of fields; this picks the request.
        chooseInDialog("تعديل المطلوب")
        editText("")
        assertEquals("برجاء ادخال المطلوب", ShadowDialog.getLatestDialog().findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).error)
        editText("حضور جليسة")
        // The order is work, Omar's tag, Ali's tag, SQLite: the change reaches every place except
        // Ali's tag, and the row shows it.
        assertEquals(listOf("حضور جليسة", "حضور جليسة", null, "حضور جليسة"), stored(calendar, "W1", "A1", "Request"))
        assertEquals("حضور جليسة", rowOf(list, 0).textOf(R.id.Show_Calendar_Ticket_TextView_Request))
        // Each entry holds the menu choice, the key, the row's view id and the new value; the list
        // mixes types, so each is cast back where it is used.
        for ((choice, key, row, value) in listOf(
            listOf("تعديل الملاحظات", "Note", R.id.Show_Calendar_Ticket_TextView_Note, "Call first"),
            listOf("تعديل المكان", "Place", R.id.Show_Calendar_Ticket_TextView_Place, "Tanta"))) {
            rowOf(list, 0).clickChild(R.id.Show_Calender_Ticket_Edit)
            chooseInDialog(choice as String)
            editText(value as String)
            assertEquals(listOf(value, value, null, value), stored(calendar, "W1", "A1", key as String))
            assertEquals(value, rowOf(list, 0).textOf(row as Int))
        }

        // the date through the date picker
        rowOf(list, 0).clickChild(R.id.Show_Calender_Ticket_Edit)
        chooseInDialog("تعديل التاريخ")
        // Zero-based month 5 is June, so the row shows "2030/06/01".
        pickDate(2030, 5, 1)
        val date = GregorianCalendar(2030, 5, 1).timeInMillis
        assertEquals(listOf(date, date, null, date), stored(calendar, "W1", "A1", "Date"))
        assertEquals("2030/06/01", rowOf(list, 0).textOf(R.id.Show_Calendar_Ticket_TextView_Date))

        // the lawyer, chosen among the others
        rowOf(list, 0).clickChild(R.id.Show_Calender_Ticket_Edit)
        chooseInDialog("تعديل المحامي")
        // The second chooser picks the new lawyer. Afterwards the work, Omar's tag and SQLite hold
        // "Ali" as Lawyer, while Ali's tag has no entry.
        chooseInDialog("Ali")
        assertEquals(listOf("Ali", "Ali", null, "Ali"), stored(calendar, "W1", "A1", "Lawyer"))

        // a done action: only its note
        rowOf(list, 1).clickChild(R.id.Show_Calender_Ticket_Edit)
        // For a done action the edit button goes straight to the note editor, with no menu.
        assertEquals("تعديل الملاحظات", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.EditText_Dialog_TextView_Title).text)
        editText("Filed")
        assertEquals(listOf("Filed", "Filed", null, "Filed"), stored(calendar, "W3", "A2", "Note"))
        assertEquals("Filed", rowOf(list, 1).textOf(R.id.Show_Calendar_Ticket_TextView_Note))
    }

    @Test
    fun adminDeletesAPendingAction() {
        val (calendar, list) = omarsPageInAdminCalendar()
        rowOf(list, 0).clickChild(R.id.Show_Calender_Ticket_Edit)
        // Deleting removes A1 from the work's Actions and leaves the string "Removed" in Omar's
        // tag in place of its fields.
        chooseInDialog("حذف العمل")

        assertNull(readFb("Offices/7/Works/W1/Actions/A1"))
        assertEquals("Removed", readFb("Offices/7/Lawyers/Omar/Actions/A1"))
        val done = ShadowDialog.getLatestDialog()
        assertEquals("تم حدف العمل بنجاح", done.findViewById<TextView>(R.id.Message_Dialog_Textview_Message).text)
        // SQLite and the list are checked only after the message is dismissed with OK.
        done.findViewById<Button>(R.id.Message_Dialog_button_OK).performClick()
        idle()
        // Only A2 remains locally.
        assertEquals(listOf("A2"), Actions_DB(calendar).Get_All_Actions().map { it.Action_ID })
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Request2", rowOf(list, 0).textOf(R.id.Show_Calendar_Ticket_TextView_Request))
    }

    @Test
    fun lawyerEditsOnlyTheResultOfADoneAction() {
        val calendar = openFromDashboard("Omar", R.id.Lawyer_Dashboard_Fab_Calendar, actions)
        val days = calendar.pages()

        // a pending action cannot be edited by its lawyer
        val pending = days.first { it.Date == ACTION_DAY1 }.list(R.id.Calender_Fragment_RecyclerView)
        // A pending action's edit button opens no dialog for its own lawyer.
        assertNull(dialogAfter { rowOf(pending, 0).clickChild(R.id.Show_Calender_Ticket_Edit) })

        val done = days.first { it.Date == ACTION_DAY2 }.list(R.id.Calender_Fragment_RecyclerView)
        rowOf(done, 0).clickChild(R.id.Show_Calender_Ticket_Edit)
        val dialog = ShadowDialog.getLatestDialog()
        // A done action opens the result editor directly.
        assertEquals("تعديل النتيجة", dialog.findViewById<TextView>(R.id.EditText_Dialog_TextView_Title).text)
        editText("")
        // dialog still refers to the editor opened above, which stays up after the empty value is
        // refused.
        assertEquals("برجاء ادخال النتيجة", dialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).error)
        editText("Postponed")
        // The new result is expected in the work, in Ali's tag and in SQLite, while Omar's tag has
        // no Result value.
        assertEquals(listOf("Postponed", null, "Postponed", "Postponed"), stored(calendar, "W3", "A2", "Result"))
        assertEquals("Postponed", rowOf(done, 0).textOf(R.id.Show_Calendar_Ticket_TextView_Result))
    }

    /** The screen [name]'s dashboard opens with its [fab], kept in its controller so that it can be re-created. */
    private fun <T : AppCompatActivity> controllerFromDashboard(name: String, fab: Int, type: Class<T>, actions: List<Actions_Data>) =
        dashboardWithOffice(name, OFFICE_WORKS, actions).let { dashboard ->
            dashboard.findViewById<View>(fab).performClick()
            // Building from the Intent the dashboard started keeps the ActivityController, so
            // recreate() can be called; setup() creates, starts and resumes the activity.
            // nextStartedActivity is consumed here and is null if the click started nothing.
            Robolectric.buildActivity(type, shadowOf(dashboard).nextStartedActivity).setup().also { idle() }
        }

    @Test
    fun addDayPagesComeBackWhenTheScreenIsRecreated() {
        val addDay = controllerFromDashboard("Ali", R.id.Admin_Dashboard_Fab_Add_Day, Add_Day::class.java, emptyList())
        chooseInDialog("Omar")
        pickDate(2030, 4, 10)
        // recreate() destroys and rebuilds the activity; the lawyer and date dialogs come up again
        // and are answered with the same choices.
        addDay.recreate(); idle()
        chooseInDialog("Omar")
        pickDate(2030, 4, 10)
        // get() returns the rebuilt instance, not the one that existed before recreate.
        val cairo = addDay.get().supportFragmentManager.fragments.first { (it as Add_Day_Fragment).Place == "Cairo" }
        val row = rowOf(cairo.list(R.id.Fragment_Add_Day_RecyclerView), 0)
        assertEquals("Client1", row.textOf(R.id.Add_Work_Ticket_TextView_Client))
        row.findViewById<AutoCompleteTextView>(R.id.Add_Work_Ticket_TextInputEditText_Request2).setText("قرار جلسة")
        row.clickChild(R.id.Add_Work_Ticket_Button_Sent)
        val sent = (readFb("Offices/7/Works/W1/Actions") as Map<*, *>).values.single() as Map<*, *>
        // The sent action carries Omar and ACTION_DAY1, the choices made after recreation.
        assertEquals(listOf("Omar", ACTION_DAY1), listOf(sent["Lawyer"], sent["Date"]))
    }

    @Test
    fun calendarPagesComeBackWhenTheScreenIsRecreated() {
        val calendar = controllerFromDashboard("Ali", R.id.Admin_Dashboard_Fab_Calendar, Show_Calendar::class.java, actions)
        calendar.recreate(); idle()
        // Omar's page is rebuilt on the new instance, with A1 as its first row.
        val omar = calendar.get().pages().first { it.Lawyer_Name == "Omar" }.list(R.id.Calender_Fragment_RecyclerView)
        assertEquals("Request1", rowOf(omar, 0).textOf(R.id.Show_Calendar_Ticket_TextView_Request))
    }
}
