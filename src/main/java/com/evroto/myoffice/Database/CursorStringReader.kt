package com.evroto.myoffice.Database

import android.database.Cursor

// reads the string column with the given name from the cursor
internal class CursorStringReader(private val cursor: Cursor) : (String) -> String {

  override fun invoke(key: String): String {
    // The column must exist; getColumnIndex gives -1 for unknown names.
    return cursor.getString(cursor.getColumnIndex(key))
  }
}
