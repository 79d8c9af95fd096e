package com.evroto.myoffice.Database

import android.database.Cursor

class WorksDBGetAllAllowClosure3(private val cursor: Cursor):Function1<String, Int> {
    override fun invoke(columnName: String): Int {
        cursor.let {
            return it.getInt(it.getColumnIndex(columnName))
        }
    }
}
