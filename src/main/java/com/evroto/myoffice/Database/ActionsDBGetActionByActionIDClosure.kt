package com.evroto.myoffice.Database

import android.database.Cursor

internal class ActionsDBGetActionByActionIDClosure(private val cursor: Cursor):(String)->String{
    override fun invoke(columnName: String): String {
        return cursor.getString(cursor.getColumnIndex(columnName))
    }
}
