/*
 * Stores action records in a local SQLite database and reads them back as Actions_Data objects.
 * Creating the class opens the database through the inner helper, which builds the Main table on
 * first use, and Get_All_Actions queries that handle.
 */
package com.evroto.myoffice.Database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

class Mod_Actions_DB(val context: Context) {
    val dbname = "Actions_DB"
    val dbversion  = 1
    val tablename  = "Main"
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
     * Run by onUpgrade, so raising dbversion discards every stored action.
     */
    val deletOldDB = "DROP TABLE IF EXISTS $tablename"
    /**
     * Kept below the name fields because Kotlin initializes properties in declaration order, and
     * this initializer builds the helper and may run onCreate, which reads them.
     */
    private var dbobj : SQLiteDatabase? = SQL(context).writableDatabase

    /**
     * Inner so that the helper can read the outer instance's name and column fields.
     */
    inner class SQL(context: Context) : SQLiteOpenHelper(context, dbname, null, dbversion) {
        override fun onCreate(db: SQLiteDatabase?) {
            val create = ("CREATE TABLE " + tablename + " ("
                    + Action_ID + " TEXT, "
                    + Work_ID + " TEXT, "
                    + Date + " TIMESTAMP, "
                    + Cost + " INTEGER, "
                    + Place + " TEXT, "
                    + Lawyer + " TEXT, "
                    + Request + " TEXT, "
                    + Result + " TEXT, "
                    + Note + " TEXT)")

            db?.execSQL(create)
        }

        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            db!!.execSQL(deletOldDB)
            onCreate(db)
        }
    }

    fun Get_All_Actions(): ArrayList<Actions_Data> {
        Log.d("Actions_DB==>", "Get_All_Actions==> Start")
        // Newest Date first: stored Dates 100 and 200 put the 200 row at index 0.
        val cursor = dbobj!!.query(tablename, null, null, null, null, null, "$Date DESC")
        val list = ArrayList<Actions_Data>()

        // Columns are found by name, so the CREATE column order need not match the constructor
        // argument order below.
        fun getStr(str: String): String {
            return cursor.getString(cursor.getColumnIndex(str))
        }

        fun getInt(str: String): Int {
            return cursor.getInt(cursor.getColumnIndex(str))
        }

        fun getTimestamp(str: String): Long {
            return cursor.getLong(cursor.getColumnIndex(str))
        }


        // On an empty table moveToFirst is false and an empty list is returned.
        if (cursor.moveToFirst()) {

            do {
                val data = Actions_Data(
                    getStr(Work_ID),
                    getTimestamp(Date),
                    getInt(Cost),
                    getStr(Place),
                    getStr(Lawyer),
                    getStr(Note),
                    getStr(Request),
                    getStr(Result),
                    getStr(Action_ID)
                )
                list.add(data)
            } while (cursor.moveToNext())
        }

        cursor.close()

        Log.d("Actions_DB==>", "Get_All_Actions==> Actions Count : ${list.size}")
        return list
    }
}
