/*
 * Finishes the activity held as the parent's db context once the closing message dialog is
 * dismissed.
 */
package com.evroto.myoffice.Database

import android.content.DialogInterface

class WorksDBAddWorkFinishDismissListener(
    private val parent: WorksDBAddWorkCompleteListener
): DialogInterface.OnDismissListener {

    override fun onDismiss(p0: DialogInterface?) {
        parent.db.context.finish()
    }
}
