/*
 * Click handler for the register choice: starts MainActivity's new-lawyer registration, then
 * closes the choice dialog.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.view.View

class MainActivityRegisterChoiceClickListener(private val dialog: Dialog,private val activity: MainActivity) :
        View.OnClickListener {
    override fun onClick(v: View?) {
        activity.Register_New_Lawyer()
        dialog.dismiss()
    }

}
