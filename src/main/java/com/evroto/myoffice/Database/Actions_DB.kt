/*
 * Keeps a local SQLite table of actions, each linked to a work by Work_ID, and supports inserting,
 * filtered reading, single-column updating and deleting of its rows. It also edits one field of an
 * action stored remotely in Firebase. The inner helper SQL creates or rebuilds the table. Its
 * writable database is opened once, when Actions_DB is built, and every method shares that handle
 * through dbobj. Every read sorts by Date, newest first, and builds one Actions_Data per row using
 * the same field mapping. The Edit_Action_FB overloads show a progress dialog and send one
 * key/value pair to the action's node. They then pass the dialog, the adapter position, the lawyer
 * list and a shared counter to a completion listener, which finishes the work.
 */
package com.evroto.myoffice.Database

import android.app.Dialog
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.crashlytics.android.Crashlytics
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.evroto.myoffice.Calender_Fragment
import com.evroto.myoffice.Office_Code
import com.evroto.myoffice.progressdialog
import java.util.concurrent.atomic.AtomicReference

/**
 * The activity serves as the context for the open helper, the progress dialog, Lawyers_DB and
 * Office_Code.
 */
class Actions_DB(val context: AppCompatActivity) {

    /**
     * Used as the database file name for the open helper and also as the prefix of most log tags.
     */
    val dbname = "Actions_DB"
    /**
     * Raising this number makes onUpgrade drop and recreate the table, so every stored row is
     * lost.
     */
    val dbversion = 1
    val tablename = "Main"

    /**
     * Column names. Edit_Action_Local writes to whichever of these its Key names, and SQLite
     * rejects a Key that is not a column.
     */
    val Action_ID = "Action_ID"
    val Work_ID = "Work_ID"
    val Date = "Date"
    val Cost = "Cost"
    val Place = "Place"
    val Lawyer = "Lawyer"
    val Note = "Note"
    val Request = "Request"
    val Result = "Result"

    /**
     * Only onUpgrade runs this statement.
     */
    val deletOldDB = "DROP TABLE IF EXISTS $tablename"

    /**
     * The database opens eagerly, so constructing Actions_DB creates the file and, on first use,
     * runs onCreate. Every method then uses this one handle.
     */
    private var dbobj:SQLiteDatabase? = SQL(context).writableDatabase

    /**
     * The class is inner so it can read the outer name, version and column strings.
     */
    inner class SQL(context:Context):SQLiteOpenHelper(context, dbname, null, dbversion){

        override fun onCreate(db: SQLiteDatabase?) {
            // There is no primary key or unique constraint, so the same Action_ID can be inserted
            // more than once. Date is declared TIMESTAMP but is written and read as a long.
            val query = "CREATE TABLE $tablename ($Action_ID TEXT, $Work_ID TEXT, $Date TIMESTAMP, $Cost INTEGER, " +
                    "$Place TEXT, $Lawyer TEXT, $Request TEXT, $Result TEXT, $Note TEXT)"

            // The db parameter is nullable in this signature; when it is null, no table is
            // created.
            db?.execSQL(query)
        }

        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            // The old rows are discarded rather than migrated, and onCreate then rebuilds an empty
            // table.
            db!!.execSQL(deletOldDB)
            onCreate(db)
        }
    }

    //region Local Tasks




    //region Add_Action_Local
    fun Add_Action_Local(data:Actions_Data):Long{
        Log.d("$dbname==>", "Add_Action_Local==> Start")
        Log.d("$dbname==>", "Add_Action_Local==> Action_ID : ${data.Action_ID}")
        Log.d("$dbname==>", "Add_Action_Local==> Work_ID : ${data.Work_ID}")
        Log.d("$dbname==>", "Add_Action_Local==> Date : ${data.Date}")
        Log.d("$dbname==>", "Add_Action_Local==> Cost : ${data.Cost}")
        Log.d("$dbname==>", "Add_Action_Local==> Place : ${data.Place}")
        Log.d("$dbname==>", "Add_Action_Local==> Lawyer : ${data.Lawyer}")
        Log.d("$dbname==>", "Add_Action_Local==> Note : ${data.Note}")
        Log.d("$dbname==>", "Add_Action_Local==> Request : ${data.Request}")
        Log.d("$dbname==>", "Add_Action_Local==> Result : ${data.Result}")

        // Per SQLiteDatabase.insert, this returns the new row id, or -1 on failure. The row's
        // values come from data.Local_Actions_Data, so the mapping from field to column lives in
        // Actions_Data.
        return dbobj!!.insert(tablename, null, data.Local_Actions_Data)
    }
    //endregion

    //region Get_All_Actions
    fun Get_All_Actions():java.util.ArrayList<Actions_Data>{

        Log.d("$dbname==>", "Get_All_Actions==> Start")

        // A null selection returns all rows. Sorting by Date DESC returns stored dates 100, 300,
        // 200 as 300, 200, 100.
        val cursor:Cursor? = dbobj?.query(tablename, null, null, null, null, null, "$Date DESC")

        val actions_group:java.util.ArrayList<Actions_Data> =  java.util.ArrayList()

        // moveToFirst is false for an empty table, so the loop is skipped and an empty list is
        // returned.
        if(cursor!!.moveToFirst()){

            do{
                cursor?.let {
                    val getString = CursorStringReader(it)
                    val getInt = CursorIntReader(it)
                    val getLong = CursorLongReader(it)
                    // The arguments are passed in the order Work_ID, Date, Cost, Place, Lawyer,
                    // Note, Request, Result, Action_ID, which differs from the table's column
                    // order. All six readers repeat this exact call, so a change to this
                    // constructor must be made in each of them.
                    val data:Actions_Data = Actions_Data(getString(Work_ID), getLong(Date), getInt(Cost), getString(Place), getString(Lawyer), getString(Note), getString(Request), getString(Result), getString(Action_ID))
                    actions_group.add(data)
                }
            }while(cursor.moveToNext())

        }
        // The cursor is closed after the loop; the list already holds the built objects.
        cursor.close()

        Log.d("$dbname==>", "Get_All_Actions==> Actions Count : ${actions_group.size}")

        return actions_group
    }
    //endregion

    //region Get_All_Actions_By_Work_ID
    fun Get_All_Actions_By_Work_ID(work_ID:String):java.util.ArrayList<Actions_Data>{
        Log.d("$dbname==>", "Get_Action==> Start")

        // The value is bound as an argument rather than spliced into the SQL. Without % or _ in
        // it, LIKE matches the whole stored value, ignoring case for ASCII letters; a % or _
        // inside the argument acts as a wildcard.
        val cursor:Cursor? = dbobj?.query(tablename, null, "$Work_ID LIKE ?", arrayOf(work_ID), null, null, "$Date DESC")

        val actions_group:java.util.ArrayList<Actions_Data> = java.util.ArrayList()

        if(cursor!!.moveToFirst()){

            do{
                cursor?.let {
                    val getString = CursorStringReader(it)
                    val getInt = CursorIntReader(it)
                    val getLong = CursorLongReader(it)
                    val data:Actions_Data = Actions_Data(getString(Work_ID), getLong(Date), getInt(Cost), getString(Place), getString(Lawyer), getString(Note), getString(Request), getString(Result), getString(Action_ID))
                    actions_group.add(data)
                }
            }while(cursor.moveToNext())

        }
        cursor.close()

        Log.d("$dbname==>", "Get_Action==> Actions Count : ${actions_group.size}")

        return actions_group
    }
    //endregion

    //region Get_All_Actions_By_Lawyer_Name
    fun Get_All_Actions_By_Lawyer_Name(name:String):java.util.ArrayList<Actions_Data>{
        Log.d("$dbname==>", "Get_All_Actions_By_Lawyer_Namr==> Start")

        // Uses the same LIKE matching on the Lawyer column, so "ali" also matches "Ali".
        val cursor:Cursor? = dbobj?.query(tablename, null, "$Lawyer LIKE ?", arrayOf(name), null, null, "$Date DESC")

        val actions_group:java.util.ArrayList<Actions_Data> = java.util.ArrayList()

        if(cursor!!.moveToFirst()){

            do{
                cursor?.let {
                    val getString = CursorStringReader(it)
                    val getInt = CursorIntReader(it)
                    val getLong = CursorLongReader(it)
                    val data:Actions_Data = Actions_Data(getString(Work_ID), getLong(Date), getInt(Cost), getString(Place), getString(Lawyer), getString(Note), getString(Request), getString(Result), getString(Action_ID))
                    actions_group.add(data)
                }
            }while(cursor.moveToNext())

        }
        cursor.close()

        Log.d("$dbname==>", "Get_Action==> Get_All_Actions_By_Lawyer_Name Count : ${actions_group.size}")

        return actions_group
    }
    //endregion

    //region Get_Actions_By_Place_And_Name
    fun Get_Actions_By_Place_And_Name(name:String, place:String):java.util.ArrayList<Actions_Data>{

        Log.d("$dbname==>", "Get_Actions_By_Place_And_Name==> Start")

        // Both conditions must hold for a row to be returned.
        var cursor:Cursor? = dbobj?.query(tablename, null, "$Lawyer LIKE ? AND $Place LIKE ?", arrayOf(name, place), null, null, "$Date DESC")

        val actions_group:java.util.ArrayList<Actions_Data> = java.util.ArrayList()

        if(cursor!!.moveToFirst()){

            do{
                cursor?.let {
                    val getString = CursorStringReader(it)
                    val getInt = CursorIntReader(it)
                    val getLong = CursorLongReader(it)
                    val data:Actions_Data = Actions_Data(getString(Work_ID), getLong(Date), getInt(Cost), getString(Place), getString(Lawyer), getString(Note), getString(Request), getString(Result), getString(Action_ID))
                    actions_group.add(data)
                }

            }while(cursor.moveToNext())

        }
        cursor?.close()

        Log.d("$dbname==>", "Get_Actions_By_Place_And_Name==> results Count : ${actions_group.size}")

        return actions_group
    }
    //endregion

    //region Get_Action_By_Action_ID
    fun Get_Action_By_Action_ID(action_ID:String):Actions_Data{
        // Because Action_ID is not unique, this query can return several rows.
        val cursor:Cursor? = dbobj?.query(tablename, null, "$Action_ID LIKE ?", arrayOf(action_ID), null, null, "$Date DESC")

        val actions_group:java.util.ArrayList<Actions_Data> = java.util.ArrayList()

        if(cursor!!.moveToFirst()){

            do{
                cursor?.let {
                    val getString = CursorStringReader(it)
                    val getInt = CursorIntReader(it)
                    val getLong = CursorLongReader(it)
                    val data:Actions_Data = Actions_Data(getString(Work_ID), getLong(Date), getInt(Cost), getString(Place), getString(Lawyer), getString(Note), getString(Request), getString(Result), getString(Action_ID))
                    actions_group.add(data)
                }
            }while(cursor.moveToNext())

        }
        cursor?.close()

        Log.d("$dbname==>", "Get_Action_By_Action_ID==> results Count : ${actions_group.size}")

        // no stored row: an empty action with the id looked up
        if (actions_group.isEmpty()) return Actions_Data("", 0, 0, "", "", "", "", "", action_ID)
        // When several rows share the id, the one with the latest Date is returned, because the
        // rows are sorted in descending order.
        return actions_group.get(0)
    }
    //endregion

    //region Get_Actions_By_Date_And_Name
    fun Get_Actions_By_Date_And_Name(name:String, date:Long):java.util.ArrayList<Actions_Data>{

        Log.d("$dbname==>", "Get_Actions_By_Date_And_Name==> Start")

        // The date is bound as its decimal text. SQLite converts the stored integer to text for
        // LIKE, so a stored 1700 matches "1700" but not "170".
        val cursor:Cursor? = dbobj?.query(tablename, null, "$Lawyer LIKE ? AND $Date LIKE ?", arrayOf(name, date.toString()), null, null, "$Date DESC")

        val actions_group:java.util.ArrayList<Actions_Data> = java.util.ArrayList()

        if(cursor!!.moveToFirst()){

            do{
                cursor?.let {
                    val getString = CursorStringReader(it)
                    val getInt = CursorIntReader(it)
                    val getLong = CursorLongReader(it)
                    val data:Actions_Data = Actions_Data(getString(Work_ID), getLong(Date), getInt(Cost), getString(Place), getString(Lawyer), getString(Note), getString(Request), getString(Result), getString(Action_ID))
                    actions_group.add(data)
                }
            }while(cursor.moveToNext())

        }
        cursor.close()

        Log.d("$dbname==>", "Get_Actions_By_Date_And_Name==> results Count : ${actions_group.size}")

        return actions_group
    }
    //endregion

    //region Edit_Action_FB
    fun Edit_Action_FB(updatedQuery:Actions_Data, key:String, value:String, adapter: Calender_Fragment.Calender_Fragment_Adapter, position:Int){

        Log.d("$dbname==>", "Edit_Actio_FB==> Start")

        // The dialog is shown before the request starts and is handed to the listener, which runs
        // after the write completes.
        val dialog:Dialog = progressdialog(context, "جاري تعديل العمل")
        dialog.show()

        // The lawyer list is read on the calling thread before the remote call and then passed to
        // the listener.
        val list = Lawyers_DB(context).Get_All_Lawyer()

        // counter shared with the completion listener
        val ref:AtomicReference<Int?> = AtomicReference(0)

        val action:HashMap<String, Any> = HashMap()

        // A single-entry map means updateChildren writes only this child and leaves the other
        // children of the action node unchanged.
        action.put(key, value)

        // The path is built from the office code, then Work_ID, then Action_ID, so the action is
        // written under its own work.
        val reference: DatabaseReference = FirebaseDatabase.getInstance()
            .getReference("Offices/${Office_Code(context)}/Works/${updatedQuery.Work_ID}/Actions/${updatedQuery.Action_ID}")

        // The method returns before the write finishes. Handling the result and dismissing the
        // dialog depend on this listener.
        reference.updateChildren(action).addOnCompleteListener(ActionsDBEditActionStringCompleteListener(this@Actions_DB, list, key, value, updatedQuery, dialog, adapter, position, action, ref))
    }
    //endregion


    //region Edit_Action_FB
    fun Edit_Action_FB(updatedQuery:Actions_Data, key:String, value:Int, adapter: Calender_Fragment.Calender_Fragment_Adapter, position:Int){

        // This overload is the same as the String version, except that value is an Int.
        Log.d("$dbname==>", "Edit_Actio_FB==> Start")

        val dialog:Dialog = progressdialog(context, "جاري تعديل العمل")
        dialog.show()

        val list = Lawyers_DB(context).Get_All_Lawyer()

        // counter shared with the completion listener
        val ref:AtomicReference<Int?> = AtomicReference(0)

        val action:HashMap<String, Any> = HashMap()

        action.put(key, value)

        val reference: DatabaseReference = FirebaseDatabase.getInstance()
            .getReference("Offices/${Office_Code(context)}/Works/${updatedQuery.Work_ID}/Actions/${updatedQuery.Action_ID}")
        // The Int listener takes its arguments in a different order: list, query, map, counter,
        // key, value, dialog, adapter, position. Keep that order when editing this call.
        reference.updateChildren(action).addOnCompleteListener(ActionsDBEditActionIntCompleteListener(this@Actions_DB, list, updatedQuery, action, ref, key, value, dialog, adapter, position))
    }
    //endregion


    //region Edit_Action_FB
    fun Edit_Action_FB(updatedQuery:Actions_Data, key:String, value:Long, adapter: Calender_Fragment.Calender_Fragment_Adapter, position:Int){

        // This overload is the same as the String version, except that value is a Long, as needed
        // for Date.
        Log.d("$dbname==>", "Edit_Actio_FB==> Start")

        val dialog:Dialog = progressdialog(context, "جاري تعديل العمل")
        dialog.show()

        val list = Lawyers_DB(context).Get_All_Lawyer()

        // counter shared with the completion listener
        val ref:AtomicReference<Int?> = AtomicReference(0)

        val action:HashMap<String, Any> = HashMap()

        action.put(key, value)

        val reference: DatabaseReference = FirebaseDatabase.getInstance()
            .getReference("Offices/${Office_Code(context)}/Works/${updatedQuery.Work_ID}/Actions/${updatedQuery.Action_ID}")

        // The Long listener uses the same argument order as the String one.
        reference.updateChildren(action).addOnCompleteListener(ActionsDBEditActionLongCompleteListener(this@Actions_DB, list, key, value, updatedQuery, dialog, adapter, position, action, ref))
    }
    //endregion


    //region Edit_Action_Local
    fun Edit_Action_Local(Key:String, Value:String, Action_Id:String):Int{

        Log.d("Works_DB==>", "Edit_Work==> Start")
        Log.d("Works_DB==>", "Edit_Work_Local==> Key : $Key")
        Log.d("Works_DB==>", "Edit_Work_Local==> Value : $Value")

        val data = ContentValues()
        // Only the single named column is changed; all other columns of the row keep their values.
        data.put(Key, Value)
        // Returns the number of rows changed. The result is 0 when no row matches Action_Id and
        // more than 1 when duplicates share it.
        return dbobj!!.update(tablename, data, "$Action_ID LIKE ?", arrayOf(Action_Id))
    }
    //endregion


    //region Edit_Action_Local
    fun Edit_Action_Local(Key:String, Value:Int, Action_Id:String):Int{

        Log.d("Works_DB==>", "Edit_Work==> Start")
        Log.d("Works_DB==>", "Edit_Work_Local==> Key : $Key")
        Log.d("Works_DB==>", "Edit_Work_Local==> Value : $Value")

        val data = ContentValues()
        // Passing an Int keeps numeric columns such as Cost stored as integers.
        data.put(Key, Value)
        return dbobj!!.update(tablename, data, "$Action_ID LIKE ?", arrayOf(Action_Id))
    }
    //endregion


    //region Edit_Action_Local
    fun Edit_Action_Local(Key:String, Value:Long, Action_Id:String):Int{

        Log.d("Works_DB==>", "Edit_Work==> Start")
        Log.d("Works_DB==>", "Edit_Work_Local==> Key : $Key")
        Log.d("Works_DB==>", "Edit_Work_Local==> Value : $Value")

        val data = ContentValues()
        // Passing a Long lets Date stay numeric, so the Date DESC ordering compares numbers rather
        // than text.
        data.put(Key, Value)
        return dbobj!!.update(tablename, data, "$Action_ID LIKE ?", arrayOf(Action_Id))
    }
    //endregion

    //region Remove_Action_Local
    fun Remove_Action_Local(Action_Id:String):Int{

        // The received id is written to the Crashlytics log, so it appears with later crash
        // reports.
        Crashlytics.log(Log.INFO, "Actions_DB => Remove_Action_Local", "Reseved Action ID : $Action_Id")

        // Returns the number of rows deleted; every row with a matching Action_ID is removed,
        // duplicates included.
        return dbobj!!.delete(tablename, "$Action_ID LIKE ?", arrayOf(Action_Id))
    }
    //endregion

    //endregion
}
