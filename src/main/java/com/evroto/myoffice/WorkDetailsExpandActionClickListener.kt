/*
 * Toggles the detail section of an action row in the work details list: a section that is GONE is
 * expanded, any other state is collapsed, using the expand and collapse helpers on the child
 * ConstraintLayout.
 */
package com.evroto.myoffice

import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import androidx.constraintlayout.widget.ConstraintLayout

internal class WorkDetailsExpandActionClickListener(private val adapter: Work_Details.Works_Details_Adapter, private val actionView: View, private val position: Int, private val parent:ViewGroup?) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The check reads the view's current visibility, so repeated taps alternate between
        // expanding and collapsing.
        if (actionView.findViewById<ConstraintLayout>(R.id.Works_Details_Ticket_Action_View_ConstraintLayout_Child).visibility==View.GONE){
            expand(actionView.findViewById<ConstraintLayout>(R.id.Works_Details_Ticket_Action_View_ConstraintLayout_Child))
            // Keep the last row's expanded part in view
            if(position==adapter.locallist.lastIndex)
                adapter.workDetails.findViewById<ListView>(R.id.Works_Details_ListView).smoothScrollToPosition(position)

        }else{
            collapse(actionView.findViewById<ConstraintLayout>(R.id.Works_Details_Ticket_Action_View_ConstraintLayout_Child))
        }
    }
}
