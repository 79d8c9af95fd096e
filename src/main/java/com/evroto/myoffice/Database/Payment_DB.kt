/*
 * Keeps payment records in their own local SQLite database, apart from the actions database,
 * although both use a table named Main. The constructor opens the database through the inner
 * helper. Add_Day_Local writes one Payment_Data through its prepared ContentValues, and Get_All
 * reads every row back as Payment_Data, newest first.
 */
package com.evroto.myoffice.Database

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import androidx.appcompat.app.AppCompatActivity

/**
 * The activity is only passed on as the Context for the helper.
 */
class Payment_DB(val context: AppCompatActivity) {

    val dbname = "Payment_DB"
    val dbversion  = 1
    val tablename  = "Main"
    val Action_ID = "Action_ID"
    val Work_ID = "Work_ID"
    val Payment_ID = "Payment_ID"
    val Date = "Date"
    val Cost = "Cost"
    val Balance = "Balance"
    val New_Balance = "New_Balance"
    val Place = "Place"

    /**
     * Run by onUpgrade, so a higher dbversion drops every stored payment before the table is
     * recreated.
     */
    val deletOldDB = "DROP TABLE IF EXISTS $tablename"
    /**
     * Must follow the name fields, because its initializer passes dbname and dbversion to the
     * helper and may run onCreate, which reads the column names.
     */
    private var dbobj: SQLiteDatabase? = SQL(context).writableDatabase

    inner class SQL(context: Context) : SQLiteOpenHelper(context, dbname, null, dbversion) {
        override fun onCreate(db: SQLiteDatabase?) {
            val create = ("CREATE TABLE " + tablename + " ("
                    + Action_ID + " TEXT, "
                    + Work_ID + " TEXT, "
                    + Payment_ID + " TEXT, "
                    + Cost + " INTEGER, "
                    + Place + " TEXT, "
                    + Date + " TIMESTAMP, "
                    + Balance + " INTEGER, "
                    + New_Balance + " INTEGER)")

            db?.execSQL(create)
        }

        override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
            db!!.execSQL(deletOldDB)
            onCreate(db)
        }
    }

    /**
     * Inserts Data.Local_Payment_Data, whose keys match the column names; SQLiteDatabase.insert
     * returns the new row ID, or -1 when the insert fails.
     */
    fun Add_Day_Local(Data : Payment_Data): Long {
        Log.d("Payment_DB==>", "Add_Day_Local==> Start")
        Log.d("Actions_DB==>", "Add_Day_Local==>  Action_ID : ${Data.Action_ID}")
        Log.d("Actions_DB==>", "Add_Day_Local==>  Work_ID : ${Data.Work_ID}")
        Log.d("Actions_DB==>", "Add_Day_Local==>  Payment_ID : ${Data.Payment_ID}")
        Log.d("Actions_DB==>", "Add_Day_Local==>  Date : ${Data.Date}")
        Log.d("Actions_DB==>", "Add_Day_Local==>  Cost : ${Data.Cost}")
        Log.d("Actions_DB==>", "Add_Day_Local==>  Balance : ${Data.Balance}")
        Log.d("Actions_DB==>", "Add_Day_Local==>  New_Balance : ${Data.New_Balance}")
        Log.d("Actions_DB==>", "Add_Day_Local==>  Place : ${Data.Place}")
        return dbobj!!.insert(tablename, null, Data.Local_Payment_Data)
    }

    fun Get_All(): ArrayList<Payment_Data> {
        Log.d("Payment_DB==>", "Get_All==> Start")
        // Takes all columns of all rows ordered by Date descending, so a payment dated 200 comes
        // before one dated 100.
        val cursor = dbobj!!.query(tablename, null, null, null, null, null, "$Date DESC")
        val list = ArrayList<Payment_Data>()

        fun getStr(str: String): String {
            return cursor.getString(cursor.getColumnIndex(str))
        }

        fun getInt(str: String): Int {
            return cursor.getInt(cursor.getColumnIndex(str))
        }

        fun getTimestamp(str: String): Long {
            return cursor.getLong(cursor.getColumnIndex(str))
        }

        // An empty table skips the loop and returns an empty list; the cursor is closed either
        // way.
        if (cursor.moveToFirst()) {
            do {
                val data = Payment_Data(
                    getStr(Action_ID),
                    getStr(Work_ID),
                    getStr(Payment_ID),
                    getTimestamp(Date),
                    getInt(Cost),
                    getInt(Balance),
                    getInt(New_Balance),
                    getStr(Place)
                )

                list.add(data)
            } while (cursor.moveToNext())
        }

        cursor.close()

        Log.d("Payment_DB==>", "Get_All==> result Count : ${list.size}")
        return list
    }
}
