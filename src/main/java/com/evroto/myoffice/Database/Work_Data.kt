/*
 * Holds one work entry and, at construction, copies its fields into FB_Work_Data, a string-keyed
 * HashMap, and Local_Work_Data, ContentValues keyed by the same field names.
 */
package com.evroto.myoffice.Database

import android.content.ContentValues

/**
 * Work_ID defaults to an empty string, and Local_Work_Data receives that value unless one is
 * passed in.
 */
class Work_Data(val Client: String,
    val X: String,
    val Cost: Int,
    val Place: String,
    val Number: String,
    val Subject: String,
    val Kind: String,
    val Notes: String,
    var Status:Boolean,
    var Work_ID : String = "") {

    /**
     * Contains every field except Work_ID.
     */
    val FB_Work_Data = HashMap<String, Any>()
    val Local_Work_Data = ContentValues()

    /**
     * The maps are snapshots: assigning Status or Work_ID later leaves both maps with the
     * constructor values.
     */
    init{
        FB_Work_Data.put("Client", Client)
        FB_Work_Data.put("X", X)
        FB_Work_Data.put("Cost", Cost)
        FB_Work_Data.put("Place", Place)
        FB_Work_Data.put("Number", Number)
        FB_Work_Data.put("Subject", Subject)
        FB_Work_Data.put("Kind", Kind)
        FB_Work_Data.put("Status", Status)
        FB_Work_Data.put("Notes", Notes)

        Local_Work_Data.put("Work_ID", Work_ID)
        Local_Work_Data.put("Client", Client)
        Local_Work_Data.put("X", X)
        Local_Work_Data.put("Cost", Cost)
        Local_Work_Data.put("Place", Place)
        Local_Work_Data.put("Number", Number)
        Local_Work_Data.put("Subject", Subject)
        Local_Work_Data.put("Kind", Kind)
        Local_Work_Data.put("Status", Status)
        Local_Work_Data.put("Notes", Notes)
    }
}
