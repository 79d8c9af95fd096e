package com.evroto.myoffice.Database

import android.database.Cursor

// reads the integer column with the given name from the cursor
internal class CursorIntReader(private val cursor: Cursor) : (String) -> Int {

    override fun invoke(key: String): Int {
        // The column must exist; getColumnIndex gives -1 for unknown names.
        return cursor.getInt(cursor.getColumnIndex(key))
    }
}
