/*
 * Keeps an office's work records in a local SQLite table and also writes them to Firebase Realtime
 * Database under Offices/<office code>/Works. All local calls share one writable database handle,
 * opened when the object is built, and match rows by Work_ID text. The Firebase calls show a
 * progress dialog and start an asynchronous write. They pass the dialog, the data and other state
 * to a completion listener, so they return before the write finishes. Local and Firebase methods
 * are separate calls, and none of them invokes another.
 */
package com.evroto.myoffice.Database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.FirebaseDatabase
import com.evroto.myoffice.Get_Office_Lawyers
import com.evroto.myoffice.Office_Code
import com.evroto.myoffice.progressdialog
import java.util.concurrent.atomic.AtomicReference

/**
 * The activity is used both to open the database and to build progress dialogs, so each instance
 * is tied to that activity.
 */
class Works_DB(val context: AppCompatActivity) {
    /*************************** DB Info *****************************/
    val dbname = "Works_DB"
    val tablename = "Main"

    /**
     * Raising this number makes onUpgrade run on the next open, which drops the table and every
     * locally stored row.
     */
    val dbversion = 4

    /**
     * These column names are used in CREATE TABLE and in queries. Edit_Work_Local puts its KEY
     * straight into ContentValues, so callers must pass one of these names.
     */
    val Work_ID = "Work_ID"
    val Client = "Client"
    val X = "X"
    val Cost = "Cost"
    val Place = "Place"
    val Number = "Number"
    val Subject = "Subject"
    val Kind = "Kind"
    val Status = "Status"
    val Notes = "Notes"
    val deletOldDB: String = "DROP TABLE IF EXISTS $tablename"
    /************************ Initialize SQLiteDatabase Obj ********************************/
    private var dbobj: SQLiteDatabase? = SQL(context).writableDatabase
    /************************* Create New Database ****************************************/
    inner class SQL(context: Context) : SQLiteOpenHelper(context, dbname, null, dbversion) {

        /**
         * Runs only when the database file does not exist yet, or from onUpgrade. No column is a
         * primary key or unique, so the same Work_ID can be stored more than once.
         */
        override fun onCreate(db: SQLiteDatabase?) {
            val Table = "CREATE TABLE " + tablename + " (" +
            ///Id
                    Work_ID + " TEXT, " +
                    Client + " TEXT, " +
                    X + " TEXT, " +
                    Cost + " INTEGER, " +
                    Place + " TEXT, " +
                    Number + " TEXT, " +
                    Subject + " TEXT, " +
                    Kind + " TEXT, " +
                    Notes + " TEXT, " +
                    Status + " BOOLEAN" +
                    ")"

            db?.execSQL(Table)
        }

        /**
         * Any upgrade drops Main and rebuilds it empty, and nothing is copied over, so existing
         * local works are lost.
         */
        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            db!!.execSQL(deletOldDB)
            onCreate(db)
        }
    }

    /*********************** Add Work When We Add Work In System ****************************/
    fun Add_Work_Local(Data: Work_Data): Long {
        Log.d("Works_DB==>", "Add_Work_Local==> Start")

        Log.d("Works_DB==>", "Add_Work_Local==> Work_ID : " + Data.Work_ID)
        Log.d("Works_DB==>", "Add_Work_Local==> Client : " + Data.Client)
        Log.d("Works_DB==>", "Add_Work_Local==> X : " + Data.X)
        Log.d("Works_DB==>", "Add_Work_Local==> Cost : " + Data.Cost)
        Log.d("Works_DB==>", "Add_Work_Local==> Place : " + Data.Place)
        Log.d("Works_DB==>", "Add_Work_Local==> Number : " + Data.Number)
        Log.d("Works_DB==>", "Add_Work_Local==> Subject : " + Data.Subject)
        Log.d("Works_DB==>", "Add_Work_Local==> Kind : " + Data.Kind)
        Log.d("Works_DB==>", "Add_Work_Local==> Status : " + Data.Status)
        Log.d("Works_DB==>", "Add_Work_Local==> Notes : " + Data.Notes)

        // insert returns the new row id, or -1 if SQLite rejects the row. The keys in
        // Local_Work_Data must match the column names above.
        return dbobj!!.insert(tablename, null, Data.Local_Work_Data)
    }

    /**
     * push() creates a new child with a generated key, and updateChildren writes the FB_Work_Data
     * map under it. The method returns at once. The reference, dialog, data and office code are
     * handed to the listener for when the write completes.
     */
    fun Add_Work_FB(Data: Work_Data) {
        Log.d("Works_DB==>","Add_Work_FB==> Start")

        Log.d("Works_DB==>", "Add_Work_FB==> Client : " + Data.Client)
        Log.d("Works_DB==>", "Add_Work_FB==> X : " + Data.X)
        Log.d("Works_DB==>", "Add_Work_FB==> Cost : " + Data.Cost)
        Log.d("Works_DB==>", "Add_Work_FB==> Place : " + Data.Place)
        Log.d("Works_DB==>", "Add_Work_FB==> Number : " + Data.Number)
        Log.d("Works_DB==>", "Add_Work_FB==> Subject : " + Data.Subject)
        Log.d("Works_DB==>", "Add_Work_FB==> Kind : " + Data.Kind)
        Log.d("Works_DB==>", "Add_Work_FB==> Status : " + Data.Status)
        Log.d("Works_DB==>", "Add_Work_FB==> Notes : " + Data.Notes)

        val officecode = Office_Code(context)
        //add data to firebase
        val ref = FirebaseDatabase.getInstance().getReference("Offices/$officecode/Works").push()
        val progress = progressdialog(context,"جاري اضافة العمل")
        progress.show()
        // officecode!! throws a NullPointerException here if Office_Code returned null.
        ref.updateChildren(Data.FB_Work_Data).addOnCompleteListener(WorksDBAddWorkCompleteListener(this, Data,ref,progress,officecode!!))
    }

    ///get Info
    fun Get_All(): ArrayList<Work_Data> {
        Log.d("Works_DB==>", "Get_All==> Start")

        // Reads all columns with no filter or ordering, so rows come back in whatever order SQLite
        // returns them.
        val cursor = dbobj!!.query(tablename, null, null, null, null, null, null)
        val works = ArrayList<Work_Data>()
        // On an empty table moveToFirst is false, so the loop is skipped and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                // column readers for the current row
                val text = CursorStringReader(cursor)
                val number = CursorIntReader(cursor)
                val flag = CursorBooleanReader(cursor)

                // Work_Data takes its fields in a different order from the table (Client first,
                // Work_ID last). Values are fetched by column name, so column position does not
                // matter here.
                val data = Work_Data(
                    text.invoke(Client),
                    text.invoke(X),
                    number.invoke(Cost),
                    text.invoke(Place),
                    text.invoke(Number),
                    text.invoke(Subject),
                    text.invoke(Kind),
                    text.invoke(Notes),
                    flag.invoke(Status),
                    text.invoke(Work_ID)
                )
                works.add(data)
            } while (cursor.moveToNext())
        }
        cursor.close()
        Log.d("Works_DB==>", "Get_All==> Work Count : " + works.size)
        return works
    }
    /**
     * This is the same full scan as Get_All, but the filter runs in Kotlin. Every row is read, and
     * only rows whose Status reads true are kept. Its log lines reuse the Get_All label.
     */
    fun Get_All_Allow(): ArrayList<Work_Data> {
        Log.d("Works_DB==>", "Get_All==> Start")

        val cursor = dbobj!!.query(tablename, null, null, null, null, null, null)
        val works = ArrayList<Work_Data>()
        if (cursor.moveToFirst()) {
            do {
                val text = CursorStringReader(cursor)
                val number = CursorIntReader(cursor)
                val flag = CursorBooleanReader(cursor)
                if(flag.invoke(Status)) {
                    val data = Work_Data(
                        text.invoke(Client),
                        text.invoke(X),
                        number.invoke(Cost),
                        text.invoke(Place),
                        text.invoke(Number),
                        text.invoke(Subject),
                        text.invoke(Kind),
                        text.invoke(Notes),
                        flag.invoke(Status),
                        text.invoke(Work_ID)
                    )
                    works.add(data)
                }
            } while (cursor.moveToNext())
        }
        cursor.close()
        Log.d("Works_DB==>", "Get_All==> Work Count : " + works.size)
        return works
    }
    /**
     * Matches rows with LIKE against the given id. If several rows match, all of them are read,
     * but only the first one from the cursor is returned.
     */
    fun Get_Work_By_ID(work_id: String): Work_Data {
        Log.d("Works_DB==>", "Get_Work==> Start")

        val cursor = dbobj!!.query(tablename, null, "$Work_ID LIKE ?", arrayOf(work_id), null, null, null)
        val works = ArrayList<Work_Data>()
        if (cursor.moveToFirst()) {
            do {
                val text = CursorStringReader(cursor)
                val number = CursorIntReader(cursor)
                val flag = CursorBooleanReader(cursor)

                val data = Work_Data(
                    text.invoke(Client),
                    text.invoke(X),
                    number.invoke(Cost),
                    text.invoke(Place),
                    text.invoke(Number),
                    text.invoke(Subject),
                    text.invoke(Kind),
                    text.invoke(Notes),
                    flag.invoke(Status),
                    text.invoke(Work_ID)
                )
                works.add(data)
            } while (cursor.moveToNext())
        }
        cursor.close()
        // no stored row: an empty work with the id looked up
        if (works.isEmpty()) return Work_Data("", "", 0, "", "", "", "", "", false, work_id)
        // Reached only when at least one row matched, so works[0] exists.
        Log.d("Works_DB==>", "Get_Work==> Work_ID : " + works[0].Work_ID)
        Log.d("Works_DB==>", "Get_Work==> Client : " + works[0].Client)
        Log.d("Works_DB==>", "Get_Work==> X : " + works[0].X)
        Log.d("Works_DB==>", "Get_Work==> Cost : " + works[0].Cost)
        Log.d("Works_DB==>", "Get_Work==> Place : " + works[0].Place)
        Log.d("Works_DB==>", "Get_Work==> Number : " + works[0].Number)
        Log.d("Works_DB==>", "Get_Work==> Subject : " + works[0].Subject)
        Log.d("Works_DB==>", "Get_Work==> Kind : " + works[0].Kind)
        Log.d("Works_DB==>", "Get_Work==> Notes : " + works[0].Notes)
        Log.d("Works_DB==>", "Get_Work==> Status : " + works[0].Status)
        return works[0]
    }
    /**
     * Reads only the Work_ID column. The list keeps duplicates and the order in which rows are
     * returned.
     */
    fun Get_All_Work_IDs(): ArrayList<String> {
        Log.d("Works_DB==>", "Get_All_Work_IDs==> Start")

        val cursor = dbobj!!.query(tablename, arrayOf(Work_ID), null, null, null, null, null)
        val ids = ArrayList<String>()
        if (cursor.moveToFirst()) {
            do {
                ids.add(CursorStringReader(cursor).invoke(Work_ID))
            } while (cursor.moveToNext())
        }
        cursor.close()
        Log.d("Works_DB==>", "Get_All_Work_IDs==> Work Count : " + ids.size)
        return ids
    }

    ////Edit Work Info This Is Edit One Column In Work Table
    fun Edit_Work_Local(KEY: String, Value: String, Work_ID_FB: String): Int {
        Log.d("Works_DB==>", "Edit_Work==> Start")

        Log.d("Works_DB==>", "Edit_Work_Local==> Key : $KEY")
        Log.d("Works_DB==>", "Edit_Work_Local==> Value : $Value")

        // KEY becomes a column name without any check, so a name not in the table makes the UPDATE
        // statement invalid.
        val cv = ContentValues()
        cv.put(KEY, Value)

        // Returns the number of rows changed. That is 0 when no Work_ID matches, and more than 1
        // if the id is stored in several rows.
        return dbobj!!.update(tablename, cv, "$Work_ID LIKE ?", arrayOf(Work_ID_FB))
    }

    /**
     * Same as the String version, except that the value is bound as an integer, as for Cost.
     */
    fun Edit_Work_Local(KEY: String, Value: Int, Work_ID_FB: String): Int {
        Log.d("Works_DB==>", "Edit_Work==> Start")

        Log.d("Works_DB==>", "Edit_Work_Local==> Key : $KEY")
        Log.d("Works_DB==>", "Edit_Work_Local==> Value : $Value")

        val cv = ContentValues()
        cv.put(KEY, Value)

        return dbobj!!.update(tablename, cv, "$Work_ID LIKE ?", arrayOf(Work_ID_FB))
    }

    /**
     * Same as the other overloads, except that ContentValues binds a Boolean, which Android stores
     * as 1 or 0.
     */
    fun Edit_Work_Local(KEY: String, Value: Boolean, Work_ID_FB: String): Int {
        Log.d("Works_DB==>", "Edit_Work==> Start")

        Log.d("Works_DB==>", "Edit_Work_Local==> Key : $KEY & Value : $Value")

        val cv = ContentValues()
        cv.put(KEY, Value)
        return dbobj!!.update(tablename, cv, "$Work_ID LIKE ?", arrayOf(Work_ID_FB))
    }
    /**
     * Changes one field of a work in Firebase. updateChildren with a one-entry map changes only
     * that child and leaves the work's other fields as they are.
     */
    fun Edit_Work_FB(KEY: String, Value: String, Work_ID: String) {
        Log.d("Works_DB==>", "Edit_Work_FB==> Start")

        val progress = progressdialog(context,"جاري تعديل البيانات")
        progress.show()

        val officecode = Office_Code(context)
        // The office's lawyer list and the counter are built here but used only by the listener
        // after this method returns.
        val lawyerList = Get_Office_Lawyers(context)
        // Holds a count the listener can change later. It is set to 0 so it never starts as null.
        val counter = AtomicReference<Int?>()
        counter.set(0)
        val hashMap  = HashMap<String,Any>()
        hashMap[KEY] = Value
        // There is no push() on this path, so it targets the existing child named by Work_ID. If
        // that child does not exist, updateChildren creates it with only this one field.
        FirebaseDatabase.getInstance().getReference("Offices/$officecode/Works/$Work_ID")
            .updateChildren(hashMap)
            .addOnCompleteListener(WorksDBEditWorkStringCompleteListener(this,lawyerList,KEY,Value,Work_ID,progress,officecode!!,hashMap,counter))

    }
    /**
     * Same flow as the String version. Only the value type and the listener class differ, and this
     * listener takes its arguments in a different order.
     */
    fun Edit_Work_FB(KEY: String, Value: Int, Work_ID: String) {
        Log.d("Works_DB==>", "Edit_Work_FB==> Start")

        val progress = progressdialog(context,"جاري تعديل البيانات")
        progress.show()

        val officecode = Office_Code(context)
        val lawyerList = Get_Office_Lawyers(context)
        val counter = AtomicReference<Int?>()
        counter.set(0)
        val hashMap  = HashMap<String,Any>()
        hashMap[KEY] = Value
        FirebaseDatabase.getInstance().getReference("Offices/$officecode/Works/$Work_ID")
            .updateChildren(hashMap)
            .addOnCompleteListener(WorksDBEditWorkIntCompleteListener(this,lawyerList,officecode!!,Work_ID,hashMap,counter,KEY,Value,progress))

    }
    /**
     * Same flow again, and the value is written to Firebase as a boolean.
     */
    fun Edit_Work_FB(KEY: String, Value: Boolean, Work_ID: String) {
        Log.d("Works_DB==>", "Edit_Work_FB==> Start")

        val progress = progressdialog(context,"جاري تعديل البيانات")
        progress.show()

        val officecode = Office_Code(context)
        val lawyerList = Get_Office_Lawyers(context)
        val counter = AtomicReference<Int?>()
        counter.set(0)
        val hashMap  = HashMap<String,Any>()
        hashMap[KEY] = Value
        FirebaseDatabase.getInstance().getReference("Offices/$officecode/Works/$Work_ID")
            .updateChildren(hashMap)
            .addOnCompleteListener(WorksDBEditWorkBooleanCompleteListener(this,lawyerList,officecode!!,Work_ID,hashMap,counter,KEY,Value,progress))

    }


}
