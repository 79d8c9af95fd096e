package com.evroto.myoffice.Database

import android.database.Cursor

internal class ActionsDBGetActionsByDateAndNameClosure3(private val cursor: Cursor):(String)->Long{
    override fun invoke(columnName: String): Long {
        return cursor.getLong(cursor.getColumnIndex(columnName))
    }
}
