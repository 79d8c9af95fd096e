/*
 * Concrete Actions_Reply_Adapter bound to one Action_Reply_Fragment, whose only added behavior is
 * the List_Is_Empty hook that swaps the fragment's list for its empty-state view.
 */
package com.evroto.myoffice

import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.evroto.myoffice.Database.Actions_DB
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Lawyers_DB
import com.evroto.myoffice.Database.Work_Data
import com.evroto.myoffice.Database.Works_DB

import java.util.ArrayList

/*------------------------------------ actions reply adapter that shows the "no data" view once its list is empty -----------------------------*/
class ActionReplyFragmentReplyAdapter(
    val fragment: Action_Reply_Fragment,
    action_List: ArrayList<Actions_Data>,
    work_List: ArrayList<Work_Data>,
    actionDB_Obj: Actions_DB,
    context: AppCompatActivity,
    workDB_Obj: Works_DB,
    lawyer_DB_Obj: Lawyers_DB
) :
    Action_Reply_Fragment.Actions_Reply_Adapter(
        action_List,
        work_List,
        actionDB_Obj,
        context,
        workDB_Obj,
        lawyer_DB_Obj
    ) {

    /**
     * Both views are looked up through the fragment on each call, so this must only run while
     * fragment.view exists; view!! throws otherwise.
     */
    override fun List_Is_Empty() {
        // The placeholder is revealed by making it fully opaque rather than by changing its
        // visibility.
        fragment.view!!.findViewById<View>(R.id.Action_Reply_Fragment_Nodata).alpha = 1f
        // GONE rather than INVISIBLE, so the list stops taking layout space.
        fragment.view!!.findViewById<RecyclerView>(R.id.Action_Reply_Fragment_RecyclerView).visibility = View.GONE
    }
}
