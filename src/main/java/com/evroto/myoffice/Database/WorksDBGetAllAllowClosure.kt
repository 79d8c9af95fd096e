package com.evroto.myoffice.Database

import android.database.Cursor

class WorksDBGetAllAllowClosure(private val cursor: Cursor) : Function1<String, String> {
    override fun invoke(columnName: String): String {
        cursor.let {
            return it.getString(it.getColumnIndex(columnName))
        }
    }
}
