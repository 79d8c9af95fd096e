/*
 * Holds one payment and, at construction, copies its fields into two maps: FB_Payment_Data, a
 * string-keyed HashMap, and Local_Payment_Data, the ContentValues that Payment_DB.Add_Day_Local
 * inserts.
 */
package com.evroto.myoffice.Database

import android.content.ContentValues

class Payment_Data (
         val Action_ID : String,
         val Work_ID : String,
         val Payment_ID : String,
         val Date : Long,
         val Cost : Int,
         val Balance : Int,
         val New_Balance : Int,
         val Place : String) {

    /**
     * Carries every field except Payment_ID.
     */
    val FB_Payment_Data = HashMap<String, Any>()
    val Local_Payment_Data = ContentValues()

    /**
     * Both maps are filled once here; the properties are read-only, so the maps stay in step with
     * them.
     */
    init{
        FB_Payment_Data.put("Action_ID", Action_ID)
        FB_Payment_Data.put("Work_ID", Work_ID)
        FB_Payment_Data.put("Date", Date)
        FB_Payment_Data.put("Cost", Cost)
        FB_Payment_Data.put("Balance", Balance)
        FB_Payment_Data.put("New_Balance", New_Balance)
        FB_Payment_Data.put("Place", Place)

        Local_Payment_Data.put("Action_ID", Action_ID)
        Local_Payment_Data.put("Work_ID", Work_ID)
        Local_Payment_Data.put("Payment_ID", Payment_ID)
        Local_Payment_Data.put("Date", Date)
        Local_Payment_Data.put("Cost", Cost)
        Local_Payment_Data.put("Balance", Balance)
        Local_Payment_Data.put("New_Balance", New_Balance)
        Local_Payment_Data.put("Place", Place)
    }
}
