/*
 * Holds one action's fields and, at construction, copies them into two key-value maps: one keyed
 * for the remote store, and one as ContentValues for the local table. It also passes between
 * Android components as a Parcelable. writeToParcel flattens it, and CREATOR rebuilds it through
 * the parcel constructor.
 */
package com.evroto.myoffice.Database

import android.content.ContentValues
import android.os.Parcel
import android.os.Parcelable

// Action_Data contain set of data necessary to describe the Action and put the data into remote and local DB
class Actions_Data(
                    val Work_ID: String,
                    var Date: Long,
                    var Cost: Int,
                    var Place: String,
                    var Lawyer: String,
                    var Note: String,
                    var Request: String,
                    var Result: String,
                    var Action_ID: String = ""
                   ) : Parcelable {

    // values for the remote database
    val FB_Actins_Data = HashMap<String, Any>()

    // values for the local database
    val Local_Actions_Data = ContentValues()

    /**
     * The maps are filled only here, so later changes to the var properties do not reach them. The
     * remote map leaves out Action_ID, while the local one keeps it.
     */
    init {
        FB_Actins_Data["Work_ID"] = Work_ID
        FB_Actins_Data["Date"] = Date
        FB_Actins_Data["Cost"] = Cost
        FB_Actins_Data["Place"] = Place
        FB_Actins_Data["Lawyer"] = Lawyer
        FB_Actins_Data["Note"] = Note
        FB_Actins_Data["Request"] = Request
        FB_Actins_Data["Result"] = Result

        Local_Actions_Data.put("Action_ID", Action_ID)
        Local_Actions_Data.put("Work_ID", Work_ID)
        Local_Actions_Data.put("Date", Date)
        Local_Actions_Data.put("Cost", Cost)
        Local_Actions_Data.put("Place", Place)
        Local_Actions_Data.put("Lawyer", Lawyer)
        Local_Actions_Data.put("Note", Note)
        Local_Actions_Data.put("Request", Request)
        Local_Actions_Data.put("Result", Result)

    }

    // region "Parcelable implementation"
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readLong(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!) {}

    /**
     * Fields are written in the same order the parcel constructor passes them to the primary
     * constructor, with Action_ID last. Reordering either side shifts every value read back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(Work_ID)
        parcel.writeLong(Date)
        parcel.writeInt(Cost)
        parcel.writeString(Place)
        parcel.writeString(Lawyer)
        parcel.writeString(Note)
        parcel.writeString(Request)
        parcel.writeString(Result)
        parcel.writeString(Action_ID)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The name CREATOR lets the Android framework find this when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<Actions_Data> {
        override fun createFromParcel(parcel: Parcel): Actions_Data {
            return Actions_Data(parcel)
        }

        override fun newArray(size: Int): Array<Actions_Data?> {
            return arrayOfNulls(size)
        }
    }
// endregion
}
