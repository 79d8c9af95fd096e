package com.evroto.myoffice.Database

import android.content.DialogInterface

class WorksDBAddWorkFBClosure1x3(
    private val parent: WorksDBAddWorkFBClosure
): DialogInterface.OnDismissListener {

    override fun onDismiss(p0: DialogInterface?) {
        parent.db.context.finish()
    }
}
