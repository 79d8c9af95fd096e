package com.evroto.myoffice.Database

import android.database.Cursor

internal class ActionsDBGetActionsByPlaceAndNameClosure(private val cursor: Cursor):(String)->String{
    override fun invoke(columnName: String): String {
        return cursor.getString(cursor.getColumnIndex(columnName))
    }
}
