/*
 * Click handler for users without admin rights: logs that the user is not an admin and shows a
 * message dialog instead of opening any editor.
 */
package com.evroto.myoffice

import android.util.Log
import android.view.View

import com.crashlytics.android.Crashlytics

internal class WorkDetailsNoEditAccessClickListener(private val adapter: Work_Details.Works_Details_Adapter) : View.OnClickListener {
    override fun onClick(v: View?) {
        Crashlytics.log(Log.INFO,"Works_Details_Adapter => getView","The User isn't Admin")
        MDialog(adapter.workDetails, "عفواً هذا الحساب لا يملك صلاحيات التعديل")
    }
}
