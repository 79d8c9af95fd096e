/*
 * Confirm button of the lawyer picker for a balance top-up. Without a selection it shows a long
 * toast and keeps the picker open. Otherwise it records the chosen name on the dashboard, closes
 * the picker and opens the amount dialog.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.Toast
import com.crashlytics.android.Crashlytics
import java.util.ArrayList

class AdminDashboardSelectLawyerForBalanceClickListener (
    val dialog: Dialog, val adapter: Single_Choice_Dialog_adabter,
    val dashboard: Admin_Dashboard, val lawyersNames: ArrayList<String>)
    : View.OnClickListener {
    override fun onClick(view: View) {
        // isNullOrEmpty treats both no selection and an empty string as nothing chosen.
        if (adapter.selected.isNullOrEmpty()) {
            Toast.makeText(dashboard, "\u0628\u0631\u062c\u0627\u0621 \u0627\u062e\u062a\u064a\u0627\u0631 \u0645\u062d\u0627\u0645\u064a", Toast.LENGTH_LONG).show()
        } else {
            // This must be set before Balance_Amount runs, since the add-balance listener reads
            // Lawyer_Name_FOR_Balance with !!.
            dashboard.Lawyer_Name_FOR_Balance = adapter.selected
            Crashlytics.log(Log.INFO,"Admin_Dashboard => Select_Lawyer_FOR_Balance","the Lawyer_Name is : " + dashboard.Lawyer_Name_FOR_Balance)
            dialog.dismiss()
            dashboard.Balance_Amount()
        }
    }
}
