package com.evroto.myoffice

import android.app.Dialog
import android.util.Log
import android.view.View
import com.crashlytics.android.Crashlytics
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth

/*************************************************************************************
 * The LogInClickListener would check the data if valid, and after verification,
 * would call the SignInCompleteListener to complete the sign in processes
 ***************************************************************************************/
class LogInClickListener(
    val dialog: Dialog,
    val activity: MainActivity
) : View.OnClickListener {
    /**
     * The checks run in order, and only the first failing one sets an error. Sign-in starts only
     * when every check passes.
     */
    override fun onClick(view: View) {
        val name = dialog.findViewById<TextInputEditText>(R.id.Log_In_Dialog_TextInputEditText_Name)
        val password = dialog.findViewById<TextInputEditText>(R.id.Log_In_Dialog_TextInputEditText_Password)
        Crashlytics.log(Log.INFO, "MainActivity => Log_In", "Name : "+name.text )
        // Only the password length is logged, as asterisks: "abc" logs "***".
        Crashlytics.log(Log.INFO, "MainActivity => Log_In", "Password : "+"*".repeat(password.text?.length ?: 0))

        /*********************************************************************************************************
         *  Check if the user left the name and password entry as empty, and give him error
         *  and await the user reenter the data
         ********************************************************************************************************/
        when {
            name.text.toString().count() == 0 -> {
                name.error = "برجاء ادخال الاسم"
            }
            // The name later becomes a Realtime Database path segment. Firebase does not allow . #
            // $ [ ] / in keys, so such names are rejected here.
            name.text.toString().contains(Regex("[.#$\\[\\]/]")) -> {
                name.error = "الاسم لا يجب ان يحتوي على . # $ [ ] /"
            }
            password.text.toString().count() == 0 -> {
                password.error = "برجاء ادخال كلمة المرور"
            }
            // Passwords of 1 to 5 characters are rejected without contacting the server. Six or
            // more characters go through to sign-in.
            password.text.toString().count() in 1..5 -> {
                password.error = "كلمة المرور غير صحيحة"
            }
            /*****************************************************
             * Sign in if there is an internet connection
             *****************************************************/
            else -> {
                // With no connection there is no retry. Dismissing the message finishes the
                // activity.
                if (isNetworkConnected(activity)) {
                    // SignInCompleteListener receives this progress dialog and dismisses it on
                    // every outcome.
                    val progress = progressdialog(activity, "جاري تسجيل الدخول")
                    progress.show()


                    /**********************************************************
                     *  Get The Sign in certification from FireBase.
                     *  while authenticating user
                     ***********************************************************/
                    val email = name.text.toString() + "@gmail.com"
                    Crashlytics.log(Log.INFO, "MainActivity => Log_In", "Email : "+email)
                    val acc = FirebaseAuth.getInstance()
                    acc.signInWithEmailAndPassword(email.replace(" ","."), password.text.toString())
                        .addOnCompleteListener( SignInCompleteListener(this, name, progress, password) )
                    /**************************************************
                    * After completing Getting the access certification
                    * go to next step
                    *************************************************/

                }
                else {
                    /////////////// case where the NO internet Connection ///////////
                    MDialog(activity, "\ufefbيوجد اتصال بالانترنت")
                        .setOnDismissListener {
                            activity.finish()
                        }
                }
            }
        }
    }
}
