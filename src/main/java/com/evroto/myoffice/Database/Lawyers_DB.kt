/*
 * Keeps lawyer records in one SQLite table and reads them back as Lawyer_Data objects. Creating a
 * Lawyers_DB opens a writable database at once through the inner SQLiteOpenHelper, which builds
 * the table on first use. Inserts and edits write the column values from the record's
 * Local_Lawyer_Data. The balance update and the list that leaves out the signed-in lawyer both
 * match on the value of Account_Data(context, "Name"). Each read runs a query, copies the rows
 * into Lawyer_Data objects and closes the cursor before returning.
 */
package com.evroto.myoffice.Database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.evroto.myoffice.Account_Data

/**
 * The activity is both the helper's Context and the argument passed to Account_Data when the
 * signed-in name is needed.
 */
class Lawyers_DB(val context: AppCompatActivity) {
    val dbname = "Lawyers_DB"
    /**
     * Raising this number makes onUpgrade drop the table, so every stored lawyer is lost.
     */
    val dbversion = 1
    val tablename = "main"
    val Lawyer_Name = "Lawyer_Name"
    val Access = "Access"
    val ADMIN = "ADMIN"
    val Balance = "Balance"
    val UID = "UID"
    val Owner = "Owner"
    val deletOldDB = "DROP TABLE IF EXISTS $tablename"
    /**
     * Opened once at construction; every method asserts it non-null with !!.
     */
    private var dbobj: SQLiteDatabase? = SQL(context).writableDatabase

    /**
     * Returns the new row id, or -1 if SQLite rejects the insert. The table has no key or unique
     * column, so adding the same lawyer twice stores two rows.
     */
    fun Add_Lawyer(data: Lawyer_Data): Long {
        Log.d("Lawyers_DB==>", "Add_Lawyer==> Start")
        Log.d("Lawyers_DB==>", "Add_Lawyer==> Lawyer_Name : ${data.Lawyer_Name}")
        Log.d("Lawyers_DB==>", "Add_Lawyer==> Access : ${data.Access}")
        Log.d("Lawyers_DB==>", "Add_Lawyer==> ADMIN : ${data.ADMIN}")
        Log.d("Lawyers_DB==>", "Add_Lawyer==> Balance : ${data.Balance}")
        Log.d("Lawyers_DB==>", "Add_Lawyer==> UID : ${data.UID}")
        Log.d("Lawyers_DB==>", "Add_Lawyer==> Owner : ${data.Owner}")
        return dbobj!!.insert(tablename, null, data.Local_Lawyer_Data)
    }

    /**
     * Rows whose UID matches data.UID under LIKE get all six columns overwritten. Returns the
     * number of changed rows, which is 0 when no UID matches.
     */
    fun Edit_Lawyer(data: Lawyer_Data): Int {
        Log.d("Lawyers_DB==>", "Edit_Lawyer==> Start")
        Log.d("Lawyers_DB==>", "Edit_Lawyer==> Lawyer_Name : ${data.Lawyer_Name}")
        Log.d("Lawyers_DB==>", "Edit_Lawyer==> Access : ${data.Access}")
        Log.d("Lawyers_DB==>", "Edit_Lawyer==> ADMIN : ${data.ADMIN}")
        Log.d("Lawyers_DB==>", "Edit_Lawyer==> Balance : ${data.Balance}")
        Log.d("Lawyers_DB==>", "Edit_Lawyer==> UID : ${data.UID}")
        Log.d("Lawyers_DB==>", "Edit_Lawyer==> Owner : ${data.Owner}")
        return dbobj!!.update(tablename, data.Local_Lawyer_Data, "$UID LIKE ?", arrayOf(data.UID))
    }

    /**
     * Only the Balance column changes, on every row whose Lawyer_Name matches the signed-in name.
     * For example, balance 500 sets Balance to 500 on those rows and leaves the other columns as
     * they were.
     */
    fun Update_Lawyer_Balance(balance: Int): Int {
        val accountName = Account_Data(context, "Name")
        val values = ContentValues()
        values.put(Balance, balance);
        return dbobj!!.update(tablename, values, "$Lawyer_Name LIKE ?", arrayOf(accountName))
    }

    fun Get_All_Lawyer(): ArrayList<Lawyer_Data> {
        Log.d("Lawyers_DB==>", "Get_All_Lawyer==> Start")
        // All-null arguments select every column of every row, with no filter and no ordering.
        val cursor: Cursor = dbobj!!.query(tablename, null, null, null, null, null, null)
        val lawyers: ArrayList<Lawyer_Data> = arrayListOf()
        // On an empty table moveToFirst is false, so the loop never runs and an empty list is
        // returned.
        if (cursor.moveToFirst()) do {
            // These local readers are declared again for each row and look columns up by name on
            // the current cursor position.
            fun getString(ColumnName: String): String {
                return cursor.getString(cursor.getColumnIndex(ColumnName))
            }

            fun getBoolean(ColumnName: String): Boolean {
                // Any stored integer above 0 reads as true, so 1 gives true and 0 gives false.
                return cursor.getInt(cursor.getColumnIndex(ColumnName)) > 0
            }

            fun getInt(ColumnName: String): Int {
                return cursor.getInt(cursor.getColumnIndex(ColumnName))
            }
            // skip the signed-in lawyer
            if (getString(Lawyer_Name) != Account_Data(context, "Name")) {
                lawyers.add(
                    Lawyer_Data(
                        Lawyer_Name = getString(Lawyer_Name),
                        Access = getBoolean(Access),
                        ADMIN = getBoolean(ADMIN),
                        Balance = getInt(Balance),
                        UID = getString(UID),
                        Owner = getBoolean(Owner),
                    )
                )
            }
        } while (cursor.moveToNext())
        cursor.close()
        Log.d("Lawyers_DB==>", "Get_All_Lawyer==> lawyers count : ${lawyers.size}")
        return lawyers
    }

    /**
     * Same row mapping as Get_All_Lawyer, but every row is kept, including the signed-in lawyer.
     * Its log lines still carry the Get_All_Lawyer tag.
     */
    fun Get_All_Lawyer_With_Me(): ArrayList<Lawyer_Data> {
        Log.d("Lawyers_DB==>", "Get_All_Lawyer==> Start")
        val cursor: Cursor = dbobj!!.query(tablename, null, null, null, null, null, null)
        val lawyers: ArrayList<Lawyer_Data> = arrayListOf()
        if (cursor.moveToFirst()) do {
            fun getString(ColumnName: String): String {
                return cursor.getString(cursor.getColumnIndex(ColumnName))
            }

            fun getBoolean(ColumnName: String): Boolean {
                return cursor.getInt(cursor.getColumnIndex(ColumnName)) > 0
            }

            fun getInt(ColumnName: String): Int {
                return cursor.getInt(cursor.getColumnIndex(ColumnName))
            }
                lawyers.add(
                    Lawyer_Data(
                        Lawyer_Name = getString(Lawyer_Name),
                        Access = getBoolean(Access),
                        ADMIN = getBoolean(ADMIN),
                        Balance = getInt(Balance),
                        UID = getString(UID),
                        Owner = getBoolean(Owner),
                    )
                )

        } while (cursor.moveToNext())
        cursor.close()
        Log.d("Lawyers_DB==>", "Get_All_Lawyer==> lawyers count : ${lawyers.size}")
        return lawyers
    }

    fun Get_Lawyer(name: String): Lawyer_Data {
        Log.d("Lawyers_DB==>", "Get_Lawyer==> Start")
        // The name is matched with LIKE, so more than one row can come back.
        val cursor: Cursor =
            dbobj!!.query(tablename, null, "$Lawyer_Name LIKE ?", arrayOf(name), null, null, null)
        val lawyers: ArrayList<Lawyer_Data> = arrayListOf()
        if (cursor.moveToFirst()) do {
            fun getString(ColumnName: String): String {
                return cursor.getString(cursor.getColumnIndex(ColumnName))
            }

            fun getBoolean(ColumnName: String): Boolean {
                return cursor.getInt(cursor.getColumnIndex(ColumnName)) > 0
            }

            fun getInt(ColumnName: String): Int {
                return cursor.getInt(cursor.getColumnIndex(ColumnName))
            }
            lawyers.add(
                Lawyer_Data(
                    Lawyer_Name = getString(Lawyer_Name),
                    Access = getBoolean(Access),
                    ADMIN = getBoolean(ADMIN),
                    Balance = getInt(Balance),
                    UID = getString(UID),
                    Owner = getBoolean(Owner),
                )
            )
        } while (cursor.moveToNext())
        cursor.close()
        // no stored row: an empty lawyer with the name looked up
        if (lawyers.isEmpty()) return Lawyer_Data(name, false, false, 0, "", false)
        // When several rows match, only the first one the cursor returned is used; the rest are
        // read and discarded.
        return lawyers[0]
    }

    /**
     * Declared inner so it can read the outer instance's table name, column names and version.
     */
    inner class SQL(context: Context) :
        SQLiteOpenHelper(context, dbname, null, dbversion) {
        override fun onCreate(db: SQLiteDatabase?) {
            // The columns declared BOOLEAN are read back with getInt and compared with 0, so they
            // hold integers.
            val CreatTbl =
                "CREATE TABLE " +
                        tablename + " (" +
                        Lawyer_Name + " TEXT, " +
                        Access + " BOOLEAN, " +
                        ADMIN + " BOOLEAN, " +
                        Balance + " INTEGER, " +
                        UID + " TEXT, " +
                        Owner + " BOOLEAN" +
                        ")"
            db?.execSQL(CreatTbl)
        }

        override fun onUpgrade(
            db: SQLiteDatabase?,
            oldVersion: Int,
            newVersion: Int
        ) {
            // The old table is dropped with all its rows before onCreate builds an empty one in
            // the current layout.
            db!!.execSQL(deletOldDB)
            onCreate(db)
        }
    }
}
