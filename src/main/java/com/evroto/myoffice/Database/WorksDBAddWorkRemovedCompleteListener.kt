/*
 * Shows the add-failed message dialog once the removal task completes, whether it succeeded or
 * not. Dismissing that dialog then finishes the activity through the shared finish listener.
 */
package com.evroto.myoffice.Database

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.evroto.myoffice.MDialog

class WorksDBAddWorkRemovedCompleteListener(
    private val parent: WorksDBAddWorkCompleteListener
): OnCompleteListener<Void> {

    override fun onComplete(p0: Task<Void>) {
        MDialog(parent.db.context,
            "حدث خطأ اثناء اضافة العمل").
        setOnDismissListener(WorksDBAddWorkFinishDismissListener(parent))
    }
}
