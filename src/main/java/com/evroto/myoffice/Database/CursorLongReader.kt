package com.evroto.myoffice.Database

import android.database.Cursor

// reads the long integer column with the given name from the cursor
internal class CursorLongReader(private val cursor: Cursor) : (String) -> Long {

    override fun invoke(key: String): Long {
        // The column must exist; getColumnIndex gives -1 for unknown names.
        return cursor.getLong(cursor.getColumnIndex(key))
    }
}
