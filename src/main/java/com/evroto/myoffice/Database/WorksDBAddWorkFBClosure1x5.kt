package com.evroto.myoffice.Database

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.evroto.myoffice.MDialog

class WorksDBAddWorkFBClosure1x5(
    private val parent: WorksDBAddWorkFBClosure
): OnCompleteListener<Void> {

    override fun onComplete(p0: Task<Void>) {
        MDialog(parent.db.context,
            "حدث خطأ اثناء اضافة العمل").
        setOnDismissListener(WorksDBAddWorkFBClosure1x3(parent))
    }
}
