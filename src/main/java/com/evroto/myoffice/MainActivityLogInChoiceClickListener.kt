/*
 * Click handler for the log-in choice: starts MainActivity's log-in flow, then closes the choice
 * dialog.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.view.View

class MainActivityLogInChoiceClickListener(private val dialog: Dialog, private val activity: MainActivity) :
        View.OnClickListener {
    override fun onClick(v: View?) {
        activity.Log_In()
        dialog.dismiss()

    }
}
