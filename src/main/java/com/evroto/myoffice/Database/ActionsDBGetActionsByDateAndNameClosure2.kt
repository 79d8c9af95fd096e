package com.evroto.myoffice.Database

import android.database.Cursor

internal class ActionsDBGetActionsByDateAndNameClosure2(private val cursor: Cursor):(String)->Int{
    override fun invoke(columnName: String): Int {
        return cursor.getInt(cursor.getColumnIndex(columnName))
    }
}
