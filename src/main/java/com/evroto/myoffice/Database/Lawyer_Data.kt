package com.evroto.myoffice.Database

import android.content.ContentValues

// Lawyer_Data contain set of data necessary to describe the Lawyer and put the data into local DB
class Lawyer_Data(
                    val Lawyer_Name: String,
                    var Access: Boolean,
                    var ADMIN: Boolean,
                    var Balance: Int,
                    val UID: String, // lawyer's ID
                    val Owner: Boolean
                ) {
    // values for the local database
    val Local_Lawyer_Data = ContentValues()

    /**
     * These values are filled only at construction, so later changes to Access, ADMIN or Balance
     * are not reflected in the local row.
     */
    init {
        Local_Lawyer_Data.put("Lawyer_Name", Lawyer_Name)
        Local_Lawyer_Data.put("Access", Access)
        Local_Lawyer_Data.put("ADMIN", ADMIN)
        Local_Lawyer_Data.put("Balance", Balance)
        Local_Lawyer_Data.put("UID", UID)
        Local_Lawyer_Data.put("Owner", Owner)
    }
}
