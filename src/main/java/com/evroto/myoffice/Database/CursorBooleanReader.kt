/*
 * Reads the named column of the cursor's current row as an int; only values above zero give true.
 */
package com.evroto.myoffice.Database

import android.database.Cursor

class CursorBooleanReader(private val cursor: Cursor) : Function1<String, Boolean> {
    override fun invoke(columnName: String): Boolean {
        cursor.let {
            return it.getInt(it.getColumnIndex(columnName)) > 0
        }
    }
}
