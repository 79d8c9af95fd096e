package com.evroto.myoffice

import android.app.Dialog
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.AuthResult
import com.google.firebase.database.FirebaseDatabase

/**
 * Receives the outcome of the email sign-in. On success, it starts the one-time read of the lawyer
 * record.
 */
class SignInCompleteListener(
    val owner: LogInClickListener,
    val nameInput: TextInputEditText,
    val progress: Dialog,
    val passwordInput: TextInputEditText )
    : OnCompleteListener<AuthResult>
{
    override fun onComplete(it: Task<AuthResult>) {
        /**************************************************************
         * If there is error in the getting the authorization,
         * so the interface would not be changed, and the erro will
         * popped
         **************************************************************/
        if (!it.isSuccessful) {
            // On failure the login dialog stays open, so the user can correct the input and retry.
            // Only the progress dialog closes.
            MDialog(
                owner.activity, "حدث خطأ برجاء التحقق من" +
                        " كلمة المرور اسم المُستخدم"
            )
            progress.dismiss()
            Crashlytics.log(Log.INFO, "MainActivity => Log_In", "Can't Sign in => ${it.exception!!.message}")
        }

            /**************************************************************
             * If the user verification is correct, so and the user is
             * able to Get the lawyer Data , legal rights from firebase
             * we save it in local preference with the name
             ***************************************************************/


        else {
            // The login dialog is closed only once sign-in has succeeded.
            owner.dialog.dismiss()

            /***********************************************************************
             * Get the Lawyer data
             ***********************************************************************/
            val myRef =
                FirebaseDatabase.getInstance().getReference("Offices/${owner.activity.getLocal_Office_Code()}/Lawyers/${nameInput.text}")
            // The record key is the name as typed, with spaces kept. The dots added for sign-in do
            // not apply here. A single-value listener reads the record once and does not watch for
            // later changes.
            myRef.addListenerForSingleValueEvent(LawyerDataListener(this, it))
        }
    }
}
