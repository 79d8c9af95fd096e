/*
 * Add_Work_Adapter bound to one Add_Day_Fragment, supplying List_Is_Empty so that an emptied list
 * is replaced by the fragment's no-data view.
 */
package com.evroto.myoffice

import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.evroto.myoffice.Database.Work_Data

import java.util.ArrayList

/*------------------------------------ work adapter that shows the "no data" view once its list is empty -----------------------------*/
class AddDayFragmentWorkAdapter(
    val fragment: Add_Day_Fragment,
    work: ArrayList<Work_Data>,
    tomorrow_Start: Long,
    date_of: String,
    selected_place: String,
    activity: AppCompatActivity
) :
    Add_Day_Fragment.Add_Work_Adapter(
        work,
        tomorrow_Start,
        date_of,
        selected_place,
        activity
    ) {

    /**
     * Requires fragment.view to exist, since view!! throws otherwise. Unlike the reply adapter,
     * this one shows the placeholder through visibility rather than alpha.
     */
    override fun List_Is_Empty() {
        fragment.view!!.findViewById<View>(R.id.Fragment_Add_Day_Nodata).visibility = View.VISIBLE
        fragment.view!!.findViewById<RecyclerView>(R.id.Fragment_Add_Day_RecyclerView).visibility = View.GONE
    }
}
