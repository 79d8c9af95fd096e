/*
 * Drives MainActivity through its dialogs under Robolectric. Each test seeds the Firebase database
 * and the local stores, types into fields and clicks buttons. It then checks Firebase nodes, the
 * Account_Data, Office_Data and Tasks preferences, the local database tables, which activity was
 * started and whether the notification worker is scheduled. The helpers always act on the most
 * recently shown dialog, so each step must follow the dialog order the app produces.
 */
package com.evroto.myoffice

import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.net.ConnectivityManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.startup.InitializationProvider
import androidx.work.WorkManager
import com.evroto.myoffice.Database.Actions_DB
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Lawyer_Data
import com.evroto.myoffice.Database.Lawyers_DB
import com.evroto.myoffice.Database.Payment_DB
import com.evroto.myoffice.Database.Work_Data
import com.evroto.myoffice.Database.Works_DB
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth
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

/** First start (new office, join, log in, register) and later starts with a saved account. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * The default database instance is the one the app code also gets from getInstance(), so what
     * a test seeds here is what the activity reads.
     */
    private val fb = FirebaseDatabase.getInstance()

    @Before
    fun reset() {
        // Clearing the root gives each test an empty database, so counters such as Offices_Count
        // start from nothing and the first new office gets code 1.
        fb.getReference("/").removeValue()
        // WorkManager outlives a test: start each one with no scheduled work
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.evroto.myoffice.androidx-startup")
        // The content provider is set up first so WorkManager is initialised through androidx
        // startup before getInstance. result.get() waits until the cancellation is done.
        WorkManager.getInstance(context).cancelAllWork().result.get()
    }

    // ---- helpers ----
    private fun dialog(): Dialog = ShadowDialog.getLatestDialog()
    /**
     * Every helper looks up views in the latest dialog, so a call made after a new dialog opens
     * targets that new dialog.
     */
    private fun input(id: Int) = dialog().findViewById<TextInputEditText>(id)
    private fun type(id: Int, text: String) = input(id).setText(text)
    /**
     * Each click is followed by idle() before the next step checks its effects.
     */
    private fun click(id: Int) { dialog().findViewById<Button>(id).performClick(); idle() }
    private fun message() = dialog().findViewById<TextView>(R.id.Message_Dialog_Textview_Message).text.toString()
    private fun ok() = click(R.id.Message_Dialog_button_OK)
    /**
     * Returns null when the field has no error set.
     */
    private fun error(id: Int) = input(id).error?.toString()


    /**
     * Takes the next activity started from the application and gives its class name, or null when
     * none was started.
     */
    private fun started(): String? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className

    private fun enterCode(code: String) {
        type(R.id.Office_Code_Dialog_TextinputEditText_Code, code)
        click(R.id.Office_Code_Dialog_button_Done)
    }

    /**
     * A built but not created activity serves only as a Context for the local database helpers.
     */
    private fun db(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).get()
    /**
     * Keyed by lawyer name; with duplicate names the last record wins.
     */
    private fun lawyers() = Lawyers_DB(db()).Get_All_Lawyer_With_Me().associateBy { it.Lawyer_Name }
    private fun prefs(name: String) = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /** A password as stored: PBKDF2 (HmacSHA1, 10000 rounds, 256 bits) salted with the account's UID, in hex. */
    private fun hash(uid: String, password: String) = javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
        .generateSecret(javax.crypto.spec.PBEKeySpec(password.toCharArray(), uid.toByteArray(), 10000, 256)).encoded.joinToString("") { "%02x".format(it) }

    /**
     * True while any work tagged with Notification_Worker's class name is not yet finished, that
     * is enqueued, blocked or running.
     */
    private fun workerRunning() = WorkManager.getInstance(context)
        .getWorkInfosByTag(Notification_Worker::class.java.name).get().any { !it.state.isFinished }

    /**
     * A lawyer record in the shape stored under Offices/<code>/Lawyers/<name>; the defaults
     * describe an active, non-admin, non-owner lawyer with zero balance.
     */
    private fun lawyer(uid: String, access: Boolean = true, admin: Boolean = false, balance: Int = 0, owner: Boolean = false) =
        mapOf("Password" to "x", "Access" to access, "Admin" to admin, "Balance" to balance, "UID" to uid, "Owner" to owner)

    private fun work(subject: String, actions: Map<String, Any> = emptyMap()) = mapOf(
        "Client" to "Client A", "X" to "Opp", "Cost" to 100, "Place" to "Cairo", "Number" to "12", "Subject" to subject,
        "Kind" to "Case", "Status" to true, "Notes" to "n", "Actions" to actions)

    private fun action(work: String, lawyer: String, request: String) = mapOf(
        "Date" to 1584273600000L, "Cost" to 0, "Work_ID" to work, "Place" to "Cairo", "Lawyer" to lawyer,
        "Note" to "", "Request" to request, "Result" to "")

    /** An office 7 with its office-list entry, as a finished owner set-up leaves it. */
    private fun seedOffice(lawyers: Map<String, Any>, extra: Map<String, Any> = emptyMap()) {
        // New_Office false marks the office as set up, so entering code 7 leads to the account
        // choice rather than to owner registration.
        fb.getReference("Offices_List/7/New_Office").setValue(false)
        fb.getReference("Offices/7").setValue(mapOf("Owner" to "u0", "Lawyers" to lawyers) + extra)
    }

    /** Account_Data and Office_Data as the log-in flow saves them. */
    private fun saveAccount(name: String, uid: String, admin: Boolean, access: Boolean = true, newUser: Boolean = false) {
        // Code 7 matches seedOffice, so a saved account points at the seeded office.
        prefs("Office_Data").edit().putString("Code", "7").apply()
        prefs("Account_Data").edit().putString("Name", name).putString("Password", "pass123").putBoolean("Access", access)
            .putBoolean("Admin", admin).putBoolean("Owner", false).putString("UID", uid).putInt("Balance", 0)
            .putBoolean("NewUser", newUser).apply()
    }

    // ---- new office ----
    @Test
    fun newOfficeOwnerReachesAdminDashboard() {
        // Notification channels are expected to exist right after start, before any dialog is
        // used.
        startApp()
        val channels = context.getSystemService(NotificationManager::class.java).notificationChannels.map { it.id }
        assertTrue(channels.containsAll(listOf("BALANCE", "MY_ACTIONS", "OTHER_ACTIONS")))

        // From an empty database the new-office button makes code 1: the count becomes 1 and the
        // office stays flagged as new until its owner registers.
        click(R.id.Office_Code_Dialog_button_New_Office)
        assertEquals(1L, readFb("Offices_Data/Offices_Count"))
        assertEquals(true, readFb("Offices_List/1/New_Office"))
        assertEquals("كود المكتب الخاص بك هو 1", message())
        ok()

        type(R.id.New_Account_Dialog_TextInputEditText_Name, "Ali Hassan")
        type(R.id.New_Account_Dialog_TextInputEditText_Password, "secret1")
        click(R.id.New_Account_Dialog_Button_Register)
        assertEquals("تم انشاء المكتب بنجاح", message())
        ok()

        // The auth e-mail is built from the name with the space turned into a dot, so signing in
        // here recovers the UID the app used.
        val uid = FirebaseAuth.getInstance().signInWithEmailAndPassword("Ali.Hassan@gmail.com", "secret1").result!!.user!!.uid
        assertEquals(uid, readFb("Offices/1/Owner"))
        assertEquals(false, readFb("Offices_List/1/New_Office"))
        // Integers come back from the database as Long, so the balance is compared as 0L.
        assertEquals(mapOf("Password" to hash(uid, "secret1"), "Access" to true, "Admin" to true, "Balance" to 0L, "UID" to uid, "Owner" to true),
            readFb("Offices/1/Lawyers/Ali Hassan"))
        assertEquals("1", prefs("Office_Data").getString("Code", null))
        val account = prefs("Account_Data")
        assertEquals("Ali Hassan", account.getString("Name", null))
        assertEquals(hash(uid, "secret1"), account.getString("Password", null))
        assertEquals(uid, account.getString("UID", null))
        assertTrue(account.getBoolean("Admin", false) && account.getBoolean("Owner", false) && account.getBoolean("Access", false))
        val me = lawyers().getValue("Ali Hassan")
        assertTrue(me.ADMIN && me.Owner && me.Access && me.UID == uid && me.Balance == 0)
        assertEquals(Admin_Dashboard::class.java.name, started())
    }

    // ---- joining an office ----
    @Test
    fun officeCodeLookUp() {
        seedOffice(mapOf("Sami" to lawyer("u0", admin = true, owner = true)))
        startApp()
        // An empty code is refused on the field itself.
        enterCode("")
        assertEquals("برجاء ادخال كود المكتب", error(R.id.Office_Code_Dialog_TextinputEditText_Code))

        enterCode("99")
        assertEquals("لا يمكن العثور على كود المكتب", message())
        // After an unknown code the code dialog stays open for another try.
        ok()
        assertTrue(dialog().findViewById<Button>(R.id.Office_Code_Dialog_button_Done).isShown)

        enterCode("7")
        assertEquals("هل تملك حساب بهذا المكتب ؟", dialog().findViewById<TextView>(R.id.Choice_Dialog_textView_Text).text.toString())
        // The code is saved as soon as it is found, before the user chooses log-in or
        // registration.
        assertEquals("7", prefs("Office_Data").getString("Code", null))
    }

    @Test
    fun codeOfNewOfficeAsksForTheOwnerAccount() {
        // An office still flagged as new skips the account choice and asks directly for the owner
        // account.
        fb.getReference("Offices_List/8/New_Office").setValue(true)
        startApp()
        enterCode("8")
        val name = R.id.New_Account_Dialog_TextInputEditText_Name
        val password = R.id.New_Account_Dialog_TextInputEditText_Password
        // Checks run in the order name, password, password strength: five characters are refused
        // and six accepted, and nothing reaches Offices/8 until all of them pass.
        click(R.id.New_Account_Dialog_Button_Register)
        assertEquals("برجاء ادخال الاسم", error(name))
        type(name, "Mona")
        click(R.id.New_Account_Dialog_Button_Register)
        assertEquals("برجاء اختيار كلمة المرور", error(password))
        type(password, "12345")
        click(R.id.New_Account_Dialog_Button_Register)
        assertEquals("كلمة المرور ضعيفة", error(password))
        assertNull(readFb("Offices/8"))

        type(password, "123456")
        click(R.id.New_Account_Dialog_Button_Register)
        ok()
        assertEquals(true, readFb("Offices/8/Lawyers/Mona/Owner"))
        assertEquals(false, readFb("Offices_List/8/New_Office"))
        assertEquals(Admin_Dashboard::class.java.name, started())
    }

    // ---- log in ----
    @Test
    fun logInDownloadsTheOfficeData() {
        // The lawyer's auth account must exist beforehand, since log-in signs in rather than
        // creating one.
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("Omar@gmail.com", "pass123").result!!.user!!.uid
        seedOffice(
            mapOf("Omar" to lawyer(uid, balance = 40), "Sami" to lawyer("u0", admin = true, owner = true)),
            mapOf("Works" to mapOf("w1" to work("Rent", mapOf("a1" to action("w1", "Omar", "Copy")))),
                "Tasks" to mapOf("t1" to "Buy stamps"),
                "Payments" to mapOf("Omar" to mapOf("p1" to mapOf("Action_ID" to "a1", "Work_ID" to "w1", "Place" to "Cairo",
                    "Balance" to 50, "New_Balance" to 40, "Date" to 1584273600000L, "Cost" to 10)))))
        startApp()
        enterCode("7")
        // Button1 of the choice dialog is log-in; Button2, used in the register tests, is
        // registration.
        click(R.id.Choice_Dialog_Button1)
        type(R.id.Log_In_Dialog_TextInputEditText_Name, "Omar")
        type(R.id.Log_In_Dialog_TextInputEditText_Password, "pass123")
        click(R.id.Log_In_Dialog_Button_LogIn)

        val account = prefs("Account_Data")
        assertEquals("Omar", account.getString("Name", null))
        assertEquals(hash(uid, "pass123"), account.getString("Password", null))
        assertEquals(uid, account.getString("UID", null))
        // The balance comes from the lawyer record, 40, not from the payment's Balance of 50.
        assertEquals(40, account.getInt("Balance", 0))
        assertTrue(account.getBoolean("Access", false))
        assertFalse(account.getBoolean("Admin", true))
        assertEquals(listOf("w1:Rent"), Works_DB(db()).Get_All().map { it.Work_ID + ":" + it.Subject })
        assertEquals(listOf("a1:Copy"), Actions_DB(db()).Get_All_Actions().map { it.Action_ID + ":" + it.Request })
        // Tasks are stored as key-to-text pairs in the Tasks preferences, the layout the task
        // download listener writes.
        assertEquals(mapOf("t1" to "Buy stamps"), prefs("Tasks").all)
        assertEquals(listOf("p1:10"), Payment_DB(db()).Get_All().map { it.Payment_ID + ":" + it.Cost })
        assertEquals(setOf("Omar", "Sami"), lawyers().keys)
        assertEquals(Lawyer_Dashboard::class.java.name, started())
        assertTrue(workerRunning())
    }

    @Test
    fun logInRefusals() {
        // Omar's auth account exists, so a well-formed wrong password fails at the sign-in step
        // rather than on the field.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("Omar@gmail.com", "pass123")
        val uid = FirebaseAuth.getInstance().createUserWithEmailAndPassword("Nour@gmail.com", "pass456").result!!.user!!.uid
        seedOffice(mapOf("Nour" to lawyer(uid, access = false)))
        val activity = startApp().get()
        enterCode("7")
        click(R.id.Choice_Dialog_Button1)
        val name = R.id.Log_In_Dialog_TextInputEditText_Name
        val password = R.id.Log_In_Dialog_TextInputEditText_Password
        click(R.id.Log_In_Dialog_Button_LogIn)
        assertEquals("برجاء ادخال الاسم", error(name))
        type(name, "Omar")
        click(R.id.Log_In_Dialog_Button_LogIn)
        assertEquals("برجاء ادخال كلمة المرور", error(password))
        // A five-character password gets the field error rather than the sign-in failure message
        // below.
        type(password, "pass1")
        click(R.id.Log_In_Dialog_Button_LogIn)
        assertEquals("كلمة المرور غير صحيحة", error(password))

        // Kept before the next click, because afterwards dialog() returns the message dialog shown
        // on top of it.
        val logIn = dialog()
        type(password, "wrong12")
        click(R.id.Log_In_Dialog_Button_LogIn)
        assertEquals("حدث خطأ برجاء التحقق من كلمة المرور اسم المُستخدم", message())
        ok()
        assertTrue(logIn.isShowing)

        logIn.findViewById<TextInputEditText>(name).setText("Nour")
        logIn.findViewById<TextInputEditText>(password).setText("pass456")
        logIn.findViewById<Button>(R.id.Log_In_Dialog_Button_LogIn).performClick()
        idle()
        assertEquals("لا تملك صلاحيات الدخول", message())
        // A refused account leaves Account_Data unsaved, so reading the name gives the default
        // "Null".
        assertEquals("Null", Account_Data(context, "Name"))
        ok()
        assertTrue(activity.isFinishing)
    }

    // ---- registering a lawyer ----
    @Test
    fun registerNewLawyer() {
        seedOffice(mapOf("Sami" to lawyer("u0", admin = true, owner = true)))
        val activity = startApp().get()
        enterCode("7")
        click(R.id.Choice_Dialog_Button2)
        type(R.id.New_Account_Dialog_TextInputEditText_Name, "Nour Ali")
        type(R.id.New_Account_Dialog_TextInputEditText_Password, "abcdefg")
        click(R.id.New_Account_Dialog_Button_Register)
        assertEquals("تم انشاء الحساب بنجاح و في انتظار الموافقة على العضوية", message())

        val uid = FirebaseAuth.getInstance().signInWithEmailAndPassword("Nour.Ali@gmail.com", "abcdefg").result!!.user!!.uid
        // A newly registered lawyer has neither access nor admin rights until approved. NewUser is
        // set so that the next start downloads the office data.
        assertEquals(mapOf("Password" to hash(uid, "abcdefg"), "Access" to false, "Admin" to false, "Balance" to 0L, "UID" to uid, "Owner" to false),
            readFb("Offices/7/Lawyers/Nour Ali"))
        val account = prefs("Account_Data")
        assertEquals("Nour Ali", account.getString("Name", null))
        assertEquals(hash(uid, "abcdefg"), account.getString("Password", null))
        assertEquals(uid, account.getString("UID", null))
        assertTrue(account.getBoolean("NewUser", false))
        assertFalse(account.getBoolean("Access", true))
        assertFalse(lawyers().getValue("Nour Ali").Access)
        ok()
        // The activity ends after the success message without opening a dashboard.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun registerRefusals() {
        // This e-mail is already taken, so account creation fails once all field checks have
        // passed.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("Nour@gmail.com", "abcdefg")
        seedOffice(mapOf("Sami" to lawyer("u0", admin = true, owner = true)))
        startApp()
        enterCode("7")
        click(R.id.Choice_Dialog_Button2)
        val name = R.id.New_Account_Dialog_TextInputEditText_Name
        val password = R.id.New_Account_Dialog_TextInputEditText_Password
        click(R.id.New_Account_Dialog_Button_Register)
        assertEquals("برجاء ادخال الاسم", error(name))
        type(name, "Nour")
        click(R.id.New_Account_Dialog_Button_Register)
        assertEquals("برجاء ختيار كلمة المرور", error(password))
        type(password, "abc")
        click(R.id.New_Account_Dialog_Button_Register)
        assertEquals("كلمة المرور ضعيفة", error(password))
        type(password, "abcdefg")
        click(R.id.New_Account_Dialog_Button_Register)
        assertEquals("حدث خطأ برجاء التحقق من كلمة المرور اسم المُستخدم", message())
        // When the auth step fails, nothing is written to the office or to Account_Data.
        assertNull(readFb("Offices/7/Lawyers/Nour"))
        assertEquals("Null", Account_Data(context, "Name"))
    }

    // ---- later start with a saved account ----
    @Test
    fun savedAccountOnlineAppliesTheTags() {
        // The local state before start is two lawyers, work w1, actions a1 and a2, and task t1.
        saveAccount("Sami", "u0", admin = true)
        val local = db()
        Lawyers_DB(local).run {
            Add_Lawyer(Lawyer_Data("Sami", true, true, 0, "u0", true))
            Add_Lawyer(Lawyer_Data("Omar", true, false, 10, "u1", false))
        }
        Works_DB(local).Add_Work_Local(Work_Data("Client A", "Opp", 100, "Cairo", "12", "Rent", "Case", "n", true, "w1"))
        Actions_DB(local).run {
            Add_Action_Local(Actions_Data("w1", 1584273600000L, 0, "Cairo", "Omar", "", "Copy", "", "a1"))
            Add_Action_Local(Actions_Data("w1", 1584273600000L, 0, "Cairo", "Omar", "", "Sign", "", "a2"))
        }
        prefs("Tasks").edit().putString("t1", "Old task").apply()
        // The tags under Sami's own record describe changes. Partial maps merge into existing
        // rows, full maps add rows, and "Removed" or "Deleted" values delete by key.
        seedOffice(mapOf(
            "Sami" to lawyer("u0", admin = true, balance = 70, owner = true) + mapOf(
                "Works" to mapOf("w1" to mapOf("Subject" to "Lease", "Cost" to 150), "w2" to work("Sale")),
                "Actions" to mapOf("a1" to "Removed", "a2" to mapOf("Note" to "urgent"), "a3" to action("w2", "Omar", "File"), "a9" to "Removed"),
                "Tasks" to mapOf("t1" to "Deleted", "t2" to "Call client")),
            "Omar" to lawyer("u1", balance = 55),
            "Huda" to lawyer("u2", access = false)))
        startApp()

        assertEquals(70, prefs("Account_Data").getInt("Balance", 0))
        val works = Works_DB(local).Get_All().associateBy { it.Work_ID }
        // w1 keeps its other columns while Subject and Cost take the tag values, so Lease and 150.
        assertEquals("Lease", works.getValue("w1").Subject)
        assertEquals(150, works.getValue("w1").Cost)
        assertEquals("Sale", works.getValue("w2").Subject)
        val actions = Actions_DB(local).Get_All_Actions().associateBy { it.Action_ID }
        // a1 is deleted, a9 has no local row to delete, a2 is kept with its merged note, and a3 is
        // added.
        assertEquals(setOf("a2", "a3"), actions.keys)
        assertEquals("urgent", actions.getValue("a2").Note)
        assertEquals("File", actions.getValue("a3").Request)
        assertEquals(mapOf("t2" to "Call client"), prefs("Tasks").all)
        // Each tag node is removed from Firebase once applied, so it is not applied again on the
        // next start.
        for (tag in listOf("Works", "Actions", "Tasks")) assertNull(readFb("Offices/7/Lawyers/Sami/$tag"))
        val all = lawyers()
        // Balances come from the Firebase lawyer records, replacing the local 0 and 10 with 70 and
        // 55.
        assertEquals(70, all.getValue("Sami").Balance)
        assertEquals(55, all.getValue("Omar").Balance)
        assertFalse(all.getValue("Huda").Access)
        assertTrue(workerRunning())
        assertEquals(Admin_Dashboard::class.java.name, started())
    }

    @Test
    fun savedAccountWithoutAccess() {
        // first start after registration: the office data is downloaded, then the account is found not activated
        saveAccount("Nour", "u3", admin = false, access = false, newUser = true)
        Lawyers_DB(db()).Add_Lawyer(Lawyer_Data("Nour", false, false, 0, "u3", false))
        seedOffice(mapOf("Nour" to lawyer("u3", access = false), "Sami" to lawyer("u0", admin = true, owner = true)),
            mapOf("Works" to mapOf("w1" to work("Rent"))))
        val activity = startApp().get()
        // The download runs even though the account turns out inactive, and NewUser is cleared
        // once it is done.
        assertEquals(listOf("w1"), Works_DB(db()).Get_All_Work_IDs())
        assertFalse(prefs("Account_Data").getBoolean("NewUser", true))
        assertEquals("الحساب غير مفعل", message())
        // An inactive account gets neither the worker nor a dashboard.
        assertFalse(workerRunning())
        assertNull(started())
        ok()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun offlineStarts() {
        val cm = context.getSystemService(ConnectivityManager::class.java)
        // A null active network makes every start in this test offline.
        shadowOf(cm).setActiveNetworkInfo(null)
        // With no saved account an offline start cannot continue, so it shows a message and
        // finishes.
        val first: Activity = startApp().get()
        assertEquals("ﻻ يوجد اتصال بالانترنت برجاء المُحاولة في وقت لاحق", message())
        ok()
        assertTrue(first.isFinishing)

        saveAccount("Omar", "u1", admin = false)
        // With a saved account the dashboard is chosen from the stored Admin flag without using
        // the network.
        startApp()
        assertEquals(Lawyer_Dashboard::class.java.name, started())
        saveAccount("Sami", "u0", admin = true)
        startApp()
        assertEquals(Admin_Dashboard::class.java.name, started())
    }

    @Test
    fun logInWithoutALawyerRecordIsRefused() {
        // An auth account alone is not enough: without a record under the office's Lawyers, log-in
        // gets the same refusal as an inactive account.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("Omar@gmail.com", "pass123")
        seedOffice(mapOf("Sami" to lawyer("u0", admin = true, owner = true)))
        val activity = startApp().get()
        enterCode("7")
        click(R.id.Choice_Dialog_Button1)
        type(R.id.Log_In_Dialog_TextInputEditText_Name, "Omar")
        type(R.id.Log_In_Dialog_TextInputEditText_Password, "pass123")
        click(R.id.Log_In_Dialog_Button_LogIn)
        assertEquals("لا تملك صلاحيات الدخول", message())
        ok()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun registerRefusesANameThatCannotBeARecordKey() {
        seedOffice(mapOf("Sami" to lawyer("u0", admin = true, owner = true)))
        startApp()
        enterCode("7")
        click(R.id.Choice_Dialog_Button2)
        type(R.id.New_Account_Dialog_TextInputEditText_Name, "Nour.Ali")
        type(R.id.New_Account_Dialog_TextInputEditText_Password, "abcdefg")
        click(R.id.New_Account_Dialog_Button_Register)
        // Firebase keys cannot contain . # $ [ ] /, so such a name is refused before any auth
        // account is made, as the failed sign-in below shows.
        assertEquals("الاسم لا يجب ان يحتوي على . # $ [ ] /", error(R.id.New_Account_Dialog_TextInputEditText_Name))
        assertFalse(FirebaseAuth.getInstance().signInWithEmailAndPassword("Nour.Ali@gmail.com", "abcdefg").isSuccessful)
        assertNull(readFb("Offices/7/Lawyers/Nour.Ali"))
    }

    @Test
    fun firstStartStaysNewUntilTheOfficeDataIsDownloaded() {
        saveAccount("Nour", "u3", admin = false, newUser = true)
        seedOffice(mapOf("Nour" to lawyer("u3"), "Sami" to lawyer("u0", admin = true, owner = true)), mapOf("Works" to mapOf("w1" to work("Rent"))))
        // create() without idle() leaves the download pending, so NewUser can be checked part-way
        // through.
        Robolectric.buildActivity(MainActivity::class.java).create()
        // the download is still under way: were the app closed now, the next start must download again
        assertTrue(prefs("Account_Data").getBoolean("NewUser", false))
        idle()
        assertEquals(listOf("w1"), Works_DB(db()).Get_All_Work_IDs())
        assertFalse(prefs("Account_Data").getBoolean("NewUser", true))
    }
}
