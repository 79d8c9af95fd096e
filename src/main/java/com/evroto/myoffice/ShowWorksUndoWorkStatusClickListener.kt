/*
 * Undo action for the status snackbar: calls Change_Work_Status with the inverse of the applied
 * value for the same work ID and row index.
 */
package com.evroto.myoffice

import android.view.View

internal class ShowWorksUndoWorkStatusClickListener(
        private val owner: ShowWorksChangeWorkStatusCompleteListener
) : View.OnClickListener {
    override fun onClick(v: View?) {
        owner.works.Change_Work_Status("Status", !owner.Value, owner.Work_ID, owner.archivedItemIndex)
    }
}
