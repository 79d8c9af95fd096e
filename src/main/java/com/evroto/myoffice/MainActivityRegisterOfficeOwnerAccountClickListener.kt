/*
 * Validates the owner's name and password with the same rules and order as lawyer registration,
 * then creates the owner's Firebase Authentication user. A progress dialog covers the request and
 * is closed in both outcomes. On success the name and password are stored on the activity, and
 * Set_Office_Owner runs with the new UID to continue office setup. Later steps, such as
 * MainActivitySetAdminAccountDataCompleteListener, read those stored values. On failure an error
 * dialog appears; when offline, dismissing the message finishes the activity.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.util.Log
import android.view.View
import com.crashlytics.android.Crashlytics
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.FirebaseAuth

class MainActivityRegisterOfficeOwnerAccountClickListener(val dialog: Dialog, val activity: MainActivity) : View.OnClickListener
{
    override fun onClick(v: View?)
    {
        if (isNetworkConnected(activity))
        {
            val name = dialog.findViewById<TextInputEditText>(R.id.New_Account_Dialog_TextInputEditText_Name)
            val password = dialog.findViewById<TextInputEditText>(R.id.New_Account_Dialog_TextInputEditText_Password)
            Crashlytics.log(Log.INFO, "MainActivity => Register_Office_Owner_Account", "Entered Name : ${name.text}")
            // Only the length is logged, as asterisks, and null text gives an empty string.
            Crashlytics.log(Log.INFO, "MainActivity => Register_Office_Owner_Account", "Entered Password : ${"*".repeat(password.text?.length ?: 0)}")
            // Clearing old errors first means only the rule that fails now is shown.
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
                password.error = "برجاء اختيار كلمة المرور"
            }
            else if (password.text.toString().length < 6)
            {
                password.error = "كلمة المرور ضعيفة"
            }
            else
            {
                val email = "${name.text}@gmail.com"
                Crashlytics.log(Log.INFO, "MainActivity => Register_Office_Owner_Account", "Email : ${email}")
                val prog = progressdialog(activity, "جاري انشاء الحساب")
                prog.show()
                FirebaseAuth.getInstance().createUserWithEmailAndPassword(email.replace(" ", "."), password.text.toString()).addOnCompleteListener {
                    if (it.isSuccessful)
                    {
                        Crashlytics.log(Log.INFO, "MainActivity => Register_Office_Owner_Account", "Crate Owner Account Successfully")
                        dialog.dismiss()
                        prog.dismiss()
                        // Both values must be set before Set_Office_Owner, because later steps
                        // read getGlobal_Name()!! without a null fallback.
                        activity.setGlobal_Name(name.text.toString())
                        activity.setGlobal_Password(password.text.toString())
                        // The !! calls assume a successful result always has a user.
                        activity.Set_Office_Owner(it.result!!.user!!.uid)
                    }
                    else
                    {
                        Crashlytics.log(Log.ERROR, "MainActivity => Register_Office_Owner_Account", "Cant Create Owner User => ${it.exception!!.message}")
                        prog.dismiss()
                        MDialog(activity, "حدث خطأ برجاء التحقق من كلمة المرور اسم المُستخدم")
                    }
                }
            }
        }
        else
        {
            MDialog(activity, "ﻻيوجد اتصال بالانترنت").setOnDismissListener { activity.finish() }
        }
    }
}
