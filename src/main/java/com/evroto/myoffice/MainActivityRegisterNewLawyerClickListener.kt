/*
 * Checks the name and password typed into the new-account dialog and, if both pass, creates a
 * Firebase Authentication user for a new lawyer. The result goes to
 * MainActivityRegisterNewLawyerCreateListener, which receives this listener and both fields so it
 * can reach the dialog and activity. The checks run in order, and only the first one that fails
 * marks its field. Without a network connection, a message is shown and the activity finishes when
 * it is dismissed.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.util.Log
import android.view.View
import com.crashlytics.android.Crashlytics
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth

class MainActivityRegisterNewLawyerClickListener(val dialog: Dialog, val activity: MainActivity) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        if (isNetworkConnected(activity))
        {
            val name = dialog.findViewById<TextInputEditText>(R.id.New_Account_Dialog_TextInputEditText_Name)
            val password = dialog.findViewById<TextInputEditText>(R.id.New_Account_Dialog_TextInputEditText_Password)
            Crashlytics.log(Log.INFO, "MainActivity => Register_New_Lawyer", "Name : ${name.text}")
            // Only the password's length is logged, as asterisks: "secret1" logs "*******", and
            // null text logs an empty string.
            Crashlytics.log(Log.INFO, "MainActivity => Register_New_Lawyer", "Password : ${"*".repeat(password.text?.length ?: 0)}")
            // Errors left from an earlier click are cleared, so only the rule that fails now is
            // shown.
            name.error = null
            password.error = null
            if (name.text.toString().isEmpty())
            {
                name.error = "برجاء ادخال الاسم"
            }
            else if (name.text.toString().contains(Regex("[.#$\\[\\]/]")))
            {
                name.error = "الاسم لا يجب ان يحتوي على . # $ [ ] /"
            }
            else if (password.text.toString().isEmpty())
            {
                password.error = "برجاء ختيار كلمة المرور"
            }
            else if (password.text.toString().length < 6)
            {
                password.error = "كلمة المرور ضعيفة"
            }
            else
            {
                val email = "${name.text}@gmail.com"
                FirebaseAuth.getInstance().createUserWithEmailAndPassword(email.replace(" ", "."), password.text.toString()).addOnCompleteListener(MainActivityRegisterNewLawyerCreateListener(this, name, password))
            }
        }
        else
        {
            MDialog(activity, "ﻻيوجد اتصال بالانترنت").setOnDismissListener { activity.finish() }
        }
    }
}
