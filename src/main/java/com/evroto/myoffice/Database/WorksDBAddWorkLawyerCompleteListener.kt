/*
 * Counts finished per-lawyer writes of a work add. The listener whose answer completes the count
 * closes the progress dialog and shows the success dialog, which finishes the activity when
 * dismissed.
 */
package com.evroto.myoffice.Database

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.evroto.myoffice.MDialog
import java.util.concurrent.atomic.AtomicReference

class WorksDBAddWorkLawyerCompleteListener(
    private val parent: WorksDBAddWorkCompleteListener,
    private val counter: AtomicReference<Int?>,
    private val lawyerList: ArrayList<*>,
): OnCompleteListener<Void> {

    override fun onComplete(p0: Task<Void>) {
        // count every lawyer's answer, failed or not, as the edit listeners do
        if (p0.isComplete) {
            counter.set(counter.get()!! + 1)
            // Every listener of one add must share this counter, starting at 0. For example, with
            // 3 lawyers only the third answer reaches 3 and runs this block.
            if (counter.get() == lawyerList.size) {
                parent.progress.dismiss()
                MDialog(parent.db.context,
                    "تم اضافة العمل بنجاح").
                setOnDismissListener(WorksDBAddWorkFinishDismissListener(parent))
            }

        }
    }
}
