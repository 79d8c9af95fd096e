/*
 * Runs the app's start-up. Cached account data decides whether to set up a new user, download a
 * whole office, or pull pending changes, and the flow then opens the admin or lawyer dashboard.
 * Check_LogIn, called from onCreate, is the entry point. First-time devices go through
 * office-code, registration and login dialogs whose listeners receive this activity, while known
 * users go through Get_Office_Data or Check_New_Data. Changes are read from the lawyer's node on
 * Firebase Realtime Database, applied to the local SQL helpers and shared preferences, and then
 * deleted on Firebase so each one is applied once. Lawyer_Name and Local_Office_Code must be set
 * before any method that builds a Firebase path from them.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.evroto.myoffice.Database.Actions_DB
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Lawyer_Data
import com.evroto.myoffice.Database.Lawyers_DB
import com.evroto.myoffice.Database.Payment_DB
import com.evroto.myoffice.Database.Payment_Data
import com.evroto.myoffice.Database.Work_Data
import com.evroto.myoffice.Database.Works_DB
import java.util.concurrent.atomic.AtomicReference

class MainActivity : AppCompatActivity() {
    /**
     * Name of the signed-in lawyer. It is also the key of that lawyer's node under
     * Offices/<code>/Lawyers, so every Works, Actions, Tasks and Payments path below is built from
     * it. Check_LogIn sets it from the cached account data.
     */
    private var Lawyer_Name: String? = null
    /**
     * Name and password entered in a dialog and held here until Set_Admin_Account_Data writes the
     * account. Both must be set through the setters first, because that method dereferences them
     * with !!.
     */
    private var Global_Name: String? = null
    private var Global_Password: String? = null
    private var Offices_Count: Int? = null
    /**
     * Office code that roots every Offices/<code>/... path, so it must be set before any Firebase
     * call here. Check_LogIn loads it for known users; otherwise the setter supplies it.
     */
    private var Local_Office_Code: String? = null

    /**Getters and Setters**/
    fun getLocal_Office_Code(): String?{return Local_Office_Code}
    fun setLocal_Office_Code(data: String?){Local_Office_Code = data}

    fun getLawyer_Name(): String? {return Lawyer_Name}
    fun setLawyer_Name(data: String?) {Lawyer_Name = data}

    fun getGlobal_Name(): String? {return Global_Name}
    fun setGlobal_Name(data: String?){Global_Name = data}

    fun getGlobal_Password(): String? {return Global_Password}
    fun setGlobal_Password(data: String?){Global_Password = data}

    fun getOffices_Count(): Int? {return Offices_Count}
    fun setOffices_Count(data: Int?){Offices_Count = data}

    /**Stored form of a password: PBKDF2 hash salted with the account UID**/
    fun Password_Hash(uid:String , password:String):String{
        // Derives a 256-bit key with PBKDF2-HMAC-SHA1 over 10000 iterations, using the password
        // characters as input and the UID's bytes as salt. Each of the 32 bytes is then rendered
        // as two lowercase hex digits, giving a 64-character string. %02x on a Byte prints its
        // unsigned value, so a byte of -1 becomes "ff" and 10 becomes "0a". The same UID and
        // password always give the same string, so equal inputs can be matched by comparing
        // strings.
        return javax.crypto.SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(javax.crypto.spec.PBEKeySpec(password.toCharArray(), uid.toByteArray(), 10000, 256)).encoded.joinToString("") { "%02x".format(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Start-up routing runs on every creation of the activity, including recreation, because
        // savedInstanceState is not consulted.
        Check_LogIn()
    }

    /**------------------------ This Section For Checking New Data And Changes Stored in fire Base------------------**/
    fun Check_New_Data(){
        val context:Context= this
        // Name is dereferenced with !! when the listener is built below. Calling this without a
        // cached name therefore throws after the progress dialog is already showing.
        val Name = Account_Data(context ,"Name")
        Crashlytics.log(Log.INFO , "MainActivity => Check_New_Data" , "Lawyer Name : "+Name)
        Crashlytics.log(Log.INFO , "MainActivity => Check_New_Data" , "Office Code : "+Local_Office_Code)
        val Works_Sql: Works_DB = Works_DB(this)
        val Actions_Sql:Actions_DB = Actions_DB(this)
        val Lawyers_Sql:Lawyers_DB = Lawyers_DB(this)

        /**Updating All Local Work IDs, Actions IDs And Lawyers Array**/
        val All_Actions_ID_Array:ArrayList<String> = ArrayList<String>()
        val Actions_Array:ArrayList<Actions_Data> = Actions_Sql.Get_All_Actions()
        for (data:Actions_Data in Actions_Array){
            All_Actions_ID_Array.add(data.Action_ID)
        }
        // Lawyers are identified by name. Lawyer_Name from each local row is what gets compared
        // with Firebase child keys, just as Update_Office_Lawyers uses Lawyer.key as the name.
        val All_Lawyers_ID_Array:ArrayList<String> = ArrayList<String>()
        val All_Lawyers:ArrayList<Lawyer_Data> = Lawyers_DB(this).Get_All_Lawyer()
        for (data:Lawyer_Data in All_Lawyers){
            All_Lawyers_ID_Array.add(data.Lawyer_Name)
        }
        val All_Work_ID_Array:ArrayList<String> = Works_Sql.Get_All_Work_IDs()


        /**Start Checking For Any Changes or New Data On fire Base about This User**/
        val pd = progressdialog(context,"جاري تحديث البيانات")
        pd.show()
        // Reads the whole Lawyers node of the office once. The two SQL helpers, the lawyers
        // helper, the three ID lists and the progress dialog are all handed to
        // MainActivityCheckNewDataListener.
        FirebaseDatabase.getInstance().getReference("Offices/"+Local_Office_Code+"/Lawyers")
            .addListenerForSingleValueEvent(MainActivityCheckNewDataListener(this , pd , Name!! , Works_Sql , Actions_Sql , All_Work_ID_Array , All_Actions_ID_Array , Lawyers_Sql , All_Lawyers_ID_Array))
    }
    /**
     * Applies one lawyer's snapshot. It refreshes the cached permissions and rewrites that
     * lawyer's local row, replays pending Works, Actions and Tasks when Access is true, and
     * finally routes to a dashboard or blocks the account.
     */
    fun Check_New_Data_My_Tag(snapshot: DataSnapshot , Works_Sql: Works_DB , Actions_Sql:Actions_DB , All_Work_ID_Array:ArrayList<String> , All_Actions_ID_Array:ArrayList<String> ,Lawyers_Sql: Lawyers_DB ){
        // All four flags are required. A missing child makes getValue return null, !! then throws,
        // and nothing in this method catches it.
        val Access:Boolean = snapshot.child("Access").getValue(Boolean::class.java)!!
        val Admin:Boolean = snapshot.child("Admin").getValue(Boolean::class.java)!!
        val Balance:Int = snapshot.child("Balance").getValue(Int::class.java)!!
        val Owner:Boolean = snapshot.child("Owner").getValue(Boolean::class.java)!!

        // The flags are cached in the Account_Data preferences with apply(), which writes in the
        // background, before any routing happens below.
        val SP = getSharedPreferences("Account_Data" , Context.MODE_PRIVATE)
        SP.edit().putBoolean("Access" , Access).putBoolean("Admin", Admin).putBoolean("Owner", Owner).putInt("Balance", Balance).apply()
        Crashlytics.log(Log.INFO , "MainActivity => Check_New_Data_My_Tag", "Access : "+Access+" ")
        Crashlytics.log(Log.INFO , "MainActivity => Check_New_Data_My_Tag", "Admin  : "+Admin+"  ")
        Crashlytics.log(Log.INFO , "MainActivity => Check_New_Data_My_Tag", "Balance: "+Balance)
        Crashlytics.log(Log.INFO , "MainActivity => Check_New_Data_My_Tag", "Owner  : "+Owner+"  ")
        val context = this
        // Name and UID come from the local cache, not from the snapshot. The row written by
        // Edit_Lawyer keeps this device's identity while taking the fresh flags and balance.
        val Name:String = Account_Data(context, "Name")!!
        val UID:String = Account_Data(context, "UID")!!
        val Lawyer: Lawyer_Data = Lawyer_Data(Name, Access, Admin, Balance, UID, Owner)
        Lawyers_Sql.Edit_Lawyer(Lawyer)
        // Each of the three replays has its own try. A bad Works entry, such as a missing field or
        // a non-integer Cost, stops only the remaining works; Actions and Tasks still run.
        if (Access){
            try {
                val Works: DataSnapshot = snapshot.child("Works")
                Changing_Work_Tag(Works, All_Work_ID_Array, Works_Sql)
            }catch(e: Exception){
                Crashlytics.log(Log.ERROR , "MainActivity => Check_New_Data_My_Tag", "No Works Changing")
            }
            try {
                val Actions: DataSnapshot = snapshot.child("Actions")
                Changing_Action_Tag(Actions, All_Actions_ID_Array, Actions_Sql)
            }catch (e: Exception){
                Crashlytics.log(Log.INFO , "MainActivity => Check_New_Data_My_Tag", "No Actions Changing")
            }
            try {
                val Tasks = snapshot.child("Tasks")
                Changing_Tasks_Tag(Tasks)
            }catch (e: Exception){
                Crashlytics.log(Log.INFO , "MainActivity => Check_New_Data_My_Tag", "No Tasks Changing")
            }
            //Enable the background services
            Services(true , this)
            if (Admin){
                startActivity(Intent(context, Admin_Dashboard::class.java))
                finish()
            }else{
                startActivity(Intent(context, Lawyer_Dashboard::class.java))
                finish()
            }
        }else{
            // A blocked account has its services disabled and sees a dialog; the activity closes
            // when that dialog is dismissed.
            Services(false , this)
            MDialog(context , "الحساب غير مفعل").setOnDismissListener {
                finish()
            }
        }
    }
    /**
     * Keys under Works are work IDs. A known ID gets a field-by-field edit, while an unknown ID
     * must carry every field and becomes a new local row. Each key is deleted from Firebase after
     * it is applied, so the next sync does not repeat it.
     */
    fun Changing_Work_Tag(snapshot: DataSnapshot,All_Work_ID_Array: ArrayList<String> ,Works_Sql: Works_DB ){
        /**
         * First: Check If Work is Already Exited So we just Edit or Add the New Work
         * Second: Send This Request to Local Sql
         * Third: Remove this pushed Data from fire Base
         * */
        for (Work in snapshot.children){
            // Work.key+"" turns a null key into the text "null" instead of throwing; the same
            // idiom is used for every key below.
            if (All_Work_ID_Array.contains(Work.key+"")){
                //Already exited
                Crashlytics.log(Log.INFO , "MainActivity => Changing_Work_Tag", "Start Edit The Data for "+Work.key)
                // Every child is applied first. Only then is the node removed from Firebase, with
                // a listener that receives this Work snapshot.
                for (Data in Work.children){
                    // Values are converted through their string form. A Cost of 1500 becomes
                    // "1500" and then 1500. Status is true only for the text "true" in any letter
                    // case; anything else stores false. Every other field is stored as text. A
                    // Cost such as "15.5" throws NumberFormatException, which ends the loop and is
                    // caught by the caller.
                    when(Data.key+""){
                        "Cost" -> { Works_Sql.Edit_Work_Local(Data.key+"" , "${Data.value}".toInt(), Work.key+"")}
                        "Status" -> { Works_Sql.Edit_Work_Local(Data.key+"" , "${Data.value}".toBoolean() , Work.key+"")}
                        else -> {Works_Sql.Edit_Work_Local(Data.key+"" , "${Data.value}" , Work.key+"")}
                    }
                }
                //Remove Signal From fire Base
                FirebaseDatabase.getInstance().getReference("Offices/"+Local_Office_Code+"/Lawyers/"+Lawyer_Name+"/Works/"+Work.key)
                    .removeValue().addOnCompleteListener (MainActivityEditedWorkTagListener(Work))
            }else{
                //Adding New Work
                Crashlytics.log(Log.INFO , "MainActivity => Changing_Work_Tag", "Add New Work With Work_ID :  "+Work.key)
                // A new work needs all nine fields. Any missing one makes !! throw, so this work
                // and every later work in the snapshot stay on Firebase for the next sync.
                val Client:String = Work.child("Client").getValue(String::class.java)!!
                val X:String = Work.child("X").getValue(String::class.java)!!
                val Cost:Int = Work.child("Cost").getValue(Int::class.java)!!
                val Place:String = Work.child("Place").getValue(String::class.java)!!
                val Number:String = Work.child("Number").getValue(String::class.java)!!
                val Subject:String = Work.child("Subject").getValue(String::class.java)!!
                val Kind:String = Work.child("Kind").getValue(String::class.java)!!
                val Status:Boolean = Work.child("Status").getValue(Boolean::class.java)!!
                val Notes:String = Work.child("Notes").getValue(String::class.java)!!
                val Work_Data = Work_Data(Client, X, Cost, Place, Number, Subject, Kind, Notes, Status, Work.key+"")
                val RC:Long = Works_Sql.Add_Work_Local(Work_Data)
                // If Add_Work_Local returns -1, the Firebase entry stays in place and the same
                // work is offered again on the next sync. Any other value leads to its deletion.
                if (RC == (-1).toLong()){
                    Crashlytics.log(Log.INFO , "MainActivity => Changing_Work_Tag", "Can't Save New Work Local")
                }else{
                    FirebaseDatabase.getInstance().getReference("Offices/"+Local_Office_Code+"/Lawyers/"+Lawyer_Name+"/Works/"+Work.key)
                        .removeValue().addOnCompleteListener(MainActivityNewWorkTagListener)
                }
            }
        }
    }
    /**
     * Follows the same pattern as Changing_Work_Tag for Actions, plus a delete order: an entry
     * whose value is the plain text "Removed" instead of an object. There are four cases. A known
     * ID with "Removed" is deleted locally; a known ID with an object is edited; an unknown ID
     * with "Removed" only clears the order; an unknown ID with an object is inserted.
     */
    fun Changing_Action_Tag(snapshots: DataSnapshot , Action_ID_Array: java.util.ArrayList<String> , Sql:Actions_DB){
        /**
         * First: Check If Action is Already Exited So we just Edit or Add the New Action
         * Second: Send This Request to Local Sql
         * Third: /Actions/Removed to remove Action
         * */
        for (action in snapshots.children){
            // The check uses the string form of the whole value, so only a leaf equal to "Removed"
            // counts as an order. An object prints as a map and falls through to the edit or
            // insert branch.
            if (Action_ID_Array.contains(action.key+"")){
                //Action Already Exited So Remove or Edit it
                if ("${action.value}".equals("Removed")){
                    //Remove Action
                    val RC = Sql.Remove_Action_Local(action.key+"")
                    Crashlytics.log(Log.INFO , "MainActivity => Changing_Action_Tag", "Action_ID : "+action.key+" Remov Result : "+RC)
                    // The Firebase order is cleared only when the local removal returns a nonzero
                    // result. On 0 it stays and is seen again on the next sync.
                    if (RC != 0){
                        FirebaseDatabase.getInstance().getReference("Offices/"+Local_Office_Code+"/Lawyers/"+Lawyer_Name+"/Actions/"+action.key)
                            .removeValue().addOnCompleteListener(MainActivityActionTagRemovedListener)
                    }
                }else{
                    //Edit Action
                    Crashlytics.log(Log.INFO , "MainActivity => Changing_Action_Tag", "Start Edit data for Actions_ID : "+action.key)
                    // Date is parsed as Long and Cost as Int from their text. A value that does
                    // not parse or does not fit throws, which ends the whole Actions pass inside
                    // the caller's try.
                    for (data in action.children){
                        when(data.key+""){
                            "Cost" -> { Sql.Edit_Action_Local(data.key+"" , "${data.value}".toInt() , action.key+"")}
                            "Date" -> { Sql.Edit_Action_Local(data.key+"" , "${data.value}".toLong() , action.key+"") }
                            else -> { Sql.Edit_Action_Local(data.key+"" , "${data.value}" , action.key+"") }
                        }
                    }
                    // After an edit the Firebase entry is removed unconditionally, unlike an
                    // insertion, which is kept when the local insert fails.
                    FirebaseDatabase.getInstance().getReference("Offices/"+Local_Office_Code+"/Lawyers/"+Lawyer_Name+"/Actions/"+action.key)
                        .removeValue().addOnCompleteListener(MainActivityEditedActionTagListener(action))
                }
            }else{
                // An order for an ID this device never stored has nothing to delete locally, so
                // only the Firebase entry is cleared.
                if("${action.value}".equals("Removed")){
                    Crashlytics.log(Log.INFO, "MainActivity => Changing_Action_Tag", "It's Remove Order")
                    FirebaseDatabase.getInstance().getReference("Offices/"+Local_Office_Code+"/Lawyers/"+Lawyer_Name+"/Actions/"+action.key)
                        .removeValue().addOnCompleteListener (MainActivityActionTagRemovedListener)
                }else{
                    //Save New Action
                    Crashlytics.log(Log.INFO , "MainActivity => Changing_Action_Tag", "Start Add New Action With ID : "+action.key)
                    // All eight fields are required through !!, and the key itself becomes
                    // Action_ID.
                    val Date:Long = action.child("Date").getValue(Long::class.java)!!
                    val Cost:Int = action.child("Cost").getValue(Int::class.java)!!
                    val Work_ID:String = action.child("Work_ID").getValue(String::class.java)!!
                    val Place:String = action.child("Place").getValue(String::class.java)!!
                    val Lawyer:String = action.child("Lawyer").getValue(String::class.java)!!
                    val Note:String = action.child("Note").getValue(String::class.java)!!
                    val Request:String = action.child("Request").getValue(String::class.java)!!
                    val Result:String = action.child("Result").getValue(String::class.java)!!
                    val Action_ID:String = action.key+""
                    val Action_Data:Actions_Data = Actions_Data(Work_ID, Date, Cost, Place, Lawyer, Note, Request, Result, Action_ID)
                    val RC = Sql.Add_Action_Local(Action_Data)
                    // When the insert returns -1, the entry stays on Firebase for a later sync.
                    if (RC == (-1).toLong()){
                        Crashlytics.log(Log.INFO , "MainActivity => Changing_Action_Tag", "Cant Save New Action In Local SQL")
                    }else{
                        FirebaseDatabase.getInstance().getReference("Offices/"+Local_Office_Code+"/Lawyers/"+Lawyer_Name+"/Actions/"+action.key)
                            .removeValue().addOnCompleteListener(MainActivityNewActionTagListener)
                    }
                }
            }
        }
    }
    /**
     * Mirrors Tasks into the Tasks preferences, keyed by the Firebase key. The text "Deleted"
     * removes the key, and anything else stores the value's string form. Each remote entry is
     * removed straight afterwards with no completion listener, so the loop does not wait for it.
     */
    fun Changing_Tasks_Tag(snapshot: DataSnapshot){
        for (data in snapshot.children){
            if(data.value.toString().equals("Deleted")){
                // Each entry opens its own editor and calls apply(). Storing a task twice
                // overwrites it, and removing a key that is absent has no effect.
                getSharedPreferences("Tasks" , Context.MODE_PRIVATE).edit().remove(data.key.toString()).apply()
                FirebaseDatabase.getInstance().getReference("Offices/"+Local_Office_Code+"/Lawyers/"+Lawyer_Name+"/Tasks/"+data.key)
                    .removeValue()
            }else {
                getSharedPreferences("Tasks" , Context.MODE_PRIVATE).edit().putString(data.key.toString() , data.value.toString()).apply()
                FirebaseDatabase.getInstance().getReference("Offices/"+Local_Office_Code+"/Lawyers/"+Lawyer_Name+"/Tasks/"+data.key)
                    .removeValue()
            }
        }
    }
    /**
     * Inserts or updates one office lawyer, keyed by name (Lawyer.key). Both branches read the
     * same five fields with !!, so an incomplete lawyer node throws. The outcome of the SQL call
     * is only logged.
     */
    fun Update_Office_Lawyers(All_Lawyers_ID_Array: ArrayList<String> , Lawyer: DataSnapshot , Lawyers_Sql:Lawyers_DB){
        if (All_Lawyers_ID_Array.contains(Lawyer.key+"")){
            //Lawyer Already In Local SQL So Just Update New Data
            Crashlytics.log(Log.INFO , "MainActivity => Update_Office_Lawyers", "Start Edit Lawyer Data Fro "+Lawyer.key)
            val Access:Boolean = Lawyer.child("Access").getValue(Boolean::class.java)!!
            val Admin:Boolean = Lawyer.child("Admin").getValue(Boolean::class.java)!!
            val Balance:Int = Lawyer.child("Balance").getValue(Int::class.java)!!
            val UID:String = Lawyer.child("UID").getValue(String::class.java)!!
            val Owner:Boolean = Lawyer.child("Owner").getValue(Boolean::class.java)!!
            val new_Lawyer_Data: Lawyer_Data = Lawyer_Data(Lawyer.key+"", Access, Admin, Balance, UID, Owner)
            // An Edit_Lawyer result of 0 is logged as an error and anything else as success.
            // Add_Lawyer below reports failure as -1 instead.
            val RC:Int = Lawyers_Sql.Edit_Lawyer(new_Lawyer_Data)
            if (RC == 0) Crashlytics.log(Log.ERROR , "MainActivity => Update_Office_Lawyers", "Cant Update Lawyer Data For "+Lawyer.key)
            else Crashlytics.log(Log.INFO , "MainActivity => Update_Office_Lawyers", "Lawyer Data Updated For "+Lawyer.key)
        }else{
            //New Lawyer Just Add The New Lawyer
            Crashlytics.log(Log.INFO , "MainActivity => Update_Office_Lawyers", "Add New Lawyer : "+Lawyer.key)
            val Access:Boolean = Lawyer.child("Access").getValue(Boolean::class.java)!!
            val Admin:Boolean = Lawyer.child("Admin").getValue(Boolean::class.java)!!
            val Balance:Int = Lawyer.child("Balance").getValue(Int::class.java)!!
            val UID:String = Lawyer.child("UID").getValue(String::class.java)!!
            val Owner:Boolean = Lawyer.child("Owner").getValue(Boolean::class.java)!!
            val new_Lawyer_Data: Lawyer_Data = Lawyer_Data(Lawyer.key+"", Access, Admin, Balance, UID, Owner)
            val RC:Long = Lawyers_Sql.Add_Lawyer(new_Lawyer_Data)
            if (RC == (-1).toLong())Crashlytics.log(Log.ERROR , "MainActivity => Update_Office_Lawyers", "Can't Add New Lawyer")
            else Crashlytics.log(Log.INFO , "MainActivity => Update_Office_Lawyers", "New Lawyer Has Been Added With Name "+Lawyer.key)
        }
    }

    /**These Function Used When This Device Contain New User**/
    fun Get_Office_Data(){
        // Full download for a device whose account is marked NewUser. It reads every work of the
        // office once and hands both SQL helpers and the dialog to
        // MainActivityGetOfficeDataListener.
        val pd = progressdialog(this , "جاري تحميل الملفات ")
        pd.show()
        val Works_Sql:Works_DB = Works_DB(this)
        val Actions_Sql:Actions_DB = Actions_DB(this)
        FirebaseDatabase.getInstance().getReference("Offices/"+Local_Office_Code+"/Works")
            .addListenerForSingleValueEvent(MainActivityGetOfficeDataListener(this ,Works_Sql , Actions_Sql , pd))
    }
    /**
     * Reads the office's Tasks node once; the listener receives this activity and the progress
     * dialog.
     */
    fun Get_Office_Tasks(){
        val pd = progressdialog(this, "جاري استرجاع المصروفات")
        pd.show()
        FirebaseDatabase.getInstance().getReference("Offices/"+Local_Office_Code+"/Tasks")
            .addListenerForSingleValueEvent(MainActivityGetOfficeTasksListener(this ,pd))
    }
    /**
     * Downloads this lawyer's payment records and stores each one locally. It then sets NewUser to
     * false and chains into Check_New_Data.
     */
    fun Get_Lawyer_Payments(){
        val prog = progressdialog(this, "جاري استرجاع المصروفات")
        prog.show()
        FirebaseDatabase.getInstance().getReference("Offices/"+Local_Office_Code+"/Payments/"+Lawyer_Name)
            .addListenerForSingleValueEvent(object : ValueEventListener{
                override fun onCancelled(error: DatabaseError) {
                    // A failed read dismisses the progress dialog, and the activity closes once
                    // the error dialog is dismissed, so NewUser keeps its old value.
                    Crashlytics.log(Log.ERROR , "MainActivity => Get_Lawyer_Payments=> onCancelled", "Can't Get Lawyer Payment => "+error.message)
                    prog.dismiss()
                    MDialog(this@MainActivity, "حدث خطأ برجاء المُحاولة في وقت لاحق").setOnDismissListener { finish() }
                }
                override fun onDataChange(snapshot: DataSnapshot) {
                    val PSql:Payment_DB = Payment_DB(this@MainActivity)
                    for (data in snapshot.children){
                        Crashlytics.log(Log.INFO, "MainActivity => onDataChange", "KET HERE : "+data.key)
                        val Payment_ID = data.key
                        // Every field is required through !!. An incomplete record throws inside
                        // the callback and stops the loop, so NewUser is not cleared and
                        // Check_New_Data is not reached.
                        val Action_ID = data.child("Action_ID").getValue(String::class.java)!!
                        val New_Balance = data.child("New_Balance").getValue(Int::class.java)!!
                        val Work_ID = data.child("Work_ID").getValue(String::class.java)!!
                        val Place= data.child("Place").getValue(String::class.java)!!
                        // The record stores the earlier balance under Balance; it is passed as
                        // Old_Balance alongside New_Balance.
                        val Old_Balance = data.child("Balance").getValue(Int::class.java)!!
                        val Date = data.child("Date").getValue(Long::class.java)!!
                        val Cost = data.child("Cost").getValue(Int::class.java)!!

                        val Payment:Payment_Data = Payment_Data(Action_ID, Work_ID, Payment_ID!!, Date, Cost, Old_Balance, New_Balance, Place)
                        // Payment_ID is also put into Local_Payment_Data explicitly before the
                        // insert.
                        Payment.Local_Payment_Data.put("Payment_ID", Payment_ID)
                        val op = PSql.Add_Day_Local(Payment)
                        // A failed insert (-1) is only logged. The loop continues and the download
                        // still counts as finished.
                        if (op == (-1).toLong()) {
                            Crashlytics.log(Log.INFO, "MainActivity => Get_Lawyer_Payments=> onDataChange", "Can't save Payment Record in Local SQL")
                        }
                    }
                    prog.dismiss()
                    //The office data is downloaded: later starts only check the changes
                    getSharedPreferences("Account_Data" , Context.MODE_PRIVATE).edit().putBoolean("NewUser" , false).apply()
                    Check_New_Data()
                }
            })
    }

    /**------------------------This Section For Checking And Verifying Code------------------**/
    fun Check_LogIn(){
        // Chooses one of four paths from two facts: whether a name is cached and whether the
        // network is up. With a name, online does a full download when NewUser is set and a change
        // check otherwise, while offline opens a dashboard. Without a name, online starts office
        // setup, while offline shows a dialog and closes.
        val context:Context= this
        //Getting and Checking Lawyer Name
        Lawyer_Name = Account_Data(context , "Name")
        // The signed-in branch is taken for any cached value other than the text "Null".
        if (Lawyer_Name != "Null"){
            /**Checking Network Connection**/
            if (isNetworkConnected(context)){
                //Remove All Notification Saved in Local SQL
                Notification_DB_Remove(context)
                // From here on, crash reports carry the identifier name@code, so later logs name
                // both lawyer and office.
                Local_Office_Code = Office_Code(context)
                Crashlytics.setUserIdentifier(Lawyer_Name+"@"+Local_Office_Code)
                // NewUser must be stored, since !! throws on null. True takes the full download
                // path and false the change check.
                val A:Boolean = Account_Powers(context , "NewUser")!!
                if (A){
                    //New User
                    Get_Office_Data()
                }else{
                    Check_New_Data()
                }
            }
            else{
                //Taking Account Data From Fresh Save
                val Admin:Boolean = Get_Admin(context)
                if (Admin){startActivity(Intent(context, Admin_Dashboard::class.java)) ; finish() }
                else{startActivity(Intent(context, Lawyer_Dashboard ::class.java)) ; finish()}
            }
        }
        else{
            //Checking Network connection first
            if (isNetworkConnected(context)){
                //Create Channel For Notification
                val list = ArrayList<Channels_Details>()
                // Three channels are registered, with the IDs BALANCE, MY_ACTIONS and
                // OTHER_ACTIONS, before the office code is asked for.
                list.add(Channels_Details("Receive your Balance Notifications" , "Receiving credit change notifications" ,"BALANCE"))
                list.add(Channels_Details("Receive your Works Notifications" , "Receiving Actions sent to you", "MY_ACTIONS"))
                list.add(Channels_Details("Receive other Lawyer Works Notifications" , "Receiving notification when another lawyer completes his Action"   ,"OTHER_ACTIONS"))
                Create_Notification_Channels(list , context)
                //Check For New Office Code
                Check_Office_Code()
            }
            else {
                // Without a network a first-time user cannot go on; the activity closes when the
                // dialog is dismissed.
                MDialog(context, "ﻻ يوجد اتصال بالانترنت برجاء المُحاولة في وقت لاحق")
                    .setOnDismissListener { finish() }
            }
        }
    }
    /**
     * Shows the office-code dialog for a first login. Done passes the typed code to its click
     * listener, and New Office calls Create_New_Office_Code.
     */
    fun Check_Office_Code() {
        /**This Step Should be Done only When The User Entering Office Code For Very First Login
         * Here Will Check if New Office Code And Create new Office In fire Base
         * Or Any Existed Office Code To Completely Create New Account for Owner On that Office**/
        val context: Context = this
        /**First Checking Connection fails when login If is a connection or not**/
        if (isNetworkConnected(context)) {
            val D: Dialog = My_Dialog(context, R.layout.office_code_dialog)
            val Done: Button = D.findViewById(R.id.Office_Code_Dialog_button_Done)
            val New_Office: Button = D.findViewById(R.id.Office_Code_Dialog_button_New_Office)
            val Text_Input: TextInputEditText = D.findViewById(R.id.Office_Code_Dialog_TextinputEditText_Code)
            // Both flags start false and are wrapped in AtomicReference so the click listener can
            // change them. The references are created once per dialog, so every click sees the
            // same two flags.
            val Taken: Boolean = false
            val Valid: Boolean = false

            Done.setOnClickListener(MainActivityCheckOfficeCodeClickListener(D, Text_Input, AtomicReference(Taken), AtomicReference(Valid), this))
            New_Office.setOnClickListener {
                //function that will check current offices codes in the fire base and then update according to those offices codes
                Create_New_Office_Code()
            }
            D.show()
        } else {
            MDialog(context, "ﻻيوجد اتصال بالانترنت").setOnDismissListener { finish() }
        }
    }
    /**
     * Reads the whole Offices_Data node once; the listener receives this activity and the dialog.
     */
    fun Create_New_Office_Code(){
        val pd = progressdialog(this, "جاري انشاء مكتب جديد")
        pd.show()
        FirebaseDatabase.getInstance().getReference("Offices_Data")
            .addListenerForSingleValueEvent(MainActivityCreateNewOfficeCodeListener(this ,pd))
    }

    /**------------------------In This Section Will Check For An Account In Offices on Fire base------------------**/
    fun Register_Office_Owner_Account() {
        // The owner registers through the same new_account_dialog layout as Register_New_Lawyer;
        // only the click listener differs.
        val D: Dialog = My_Dialog(this, R.layout.new_account_dialog)
        val Create: Button = D.findViewById(R.id.New_Account_Dialog_Button_Register)
        Create.setOnClickListener(MainActivityRegisterOfficeOwnerAccountClickListener(D, this))
        D.show()
    }

    /**
     * Writes uid as the Owner of Offices/<code>, so Local_Office_Code must already hold the chosen
     * code.
     */
    fun Set_Office_Owner(uid:String){
        val context:Context = this
        if (isNetworkConnected(context)){
            val pd = progressdialog(context, "جاري انشاء مكتب جديد")
            pd.show()
            FirebaseDatabase.getInstance().getReference("Offices/"+Local_Office_Code)
                .child("Owner").setValue(uid).addOnCompleteListener(OfficeOwnerListener(this  , uid , pd))
        }else{
            MDialog(context, "ﻻيوجد اتصال بالانترنت").setOnDismissListener { finish() }
        }
    }
    fun Set_Admin_Account_Data(uid:String){
        val context= this
        if (isNetworkConnected(context)){
            val pd = progressdialog(context, "جاري تسجيل بيانات الحساب")
            pd.show()
            val UpDate:HashMap<String,Any?> = HashMap<String,Any?>()
            //Saving Password Hashed Version
            val Encrpted_Password = Password_Hash(uid , Global_Password!!)
            UpDate.put("Password" , Encrpted_Password)

            // This account is written with Access, Admin and Owner all true and a Balance of 0.
            UpDate.put("Access" , true)
            UpDate.put("Admin" , true)
            UpDate.put("Balance" , 0)
            UpDate.put("UID" , uid)
            UpDate.put("Owner" , true)
            Crashlytics.log(Log.INFO , "MainActivity => Set_Admin_Account_Data", "UID = "+UpDate["UID"])
            // updateChildren writes only the keys in UpDate and leaves any other children of the
            // lawyer node in place. The same map is also passed to the completion listener.
            FirebaseDatabase.getInstance().getReference("Offices/"+Local_Office_Code+"/Lawyers/"+Global_Name!!)
                .updateChildren(UpDate).addOnCompleteListener(MainActivitySetAdminAccountDataCompleteListener(this , UpDate , pd))
        }else{
            MDialog(context, "ﻻيوجد اتصال بالانترنت").setOnDismissListener { finish() }
        }
    }

    /**------------------------In This Section Login The Office Owner Or Any Account in My tag------------------**/
    fun Check_Exiting_Account(){
        // "Yes" (button 1) leads to the login listener and "No" (button 2) to the registration
        // listener; each receives the dialog and this activity.
        val D = Choice_Dialog(this , "هل تملك حساب بهذا المكتب ؟" ,"نعم" ,"ﻻ" )
        D.findViewById<Button>(R.id.Choice_Dialog_Button1).setOnClickListener(MainActivityLogInChoiceClickListener(D , this))
        D.findViewById<Button>(R.id.Choice_Dialog_Button2).setOnClickListener(MainActivityRegisterChoiceClickListener(D , this))
        D.show()
    }
    fun Log_In(){
        // The login button's listener receives the dialog and this activity.
        val D:Dialog = My_Dialog(this, R.layout.log_in_dialog)
        val Log_In:Button = D.findViewById(R.id.Log_In_Dialog_Button_LogIn)
        Log_In.setOnClickListener(LogInClickListener(D , this))
        D.show()
    }
    fun Register_New_Lawyer() {
        val D: Dialog = My_Dialog(this, R.layout.new_account_dialog)
        val Create: Button = D.findViewById(R.id.New_Account_Dialog_Button_Register)
        // Lawyer registration reuses new_account_dialog with its own listener.
        Create.setOnClickListener(MainActivityRegisterNewLawyerClickListener(D , this))
        D.show()
    }
}
