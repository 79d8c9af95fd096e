/*
 * Finishes lawyer registration once the auth user exists. On success it closes the entry dialog,
 * shows progress and writes a default lawyer record under the current office.
 * RegisterAccountListener then gets the map, the reference and the progress dialog to finish the
 * step. On failure it shows an error dialog and logs the exception.
 */
package com.evroto.myoffice

import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.auth.AuthResult
import com.google.firebase.database.FirebaseDatabase

class MainActivityRegisterNewLawyerCreateListener(val outer: MainActivityRegisterNewLawyerClickListener, val name: TextInputEditText, val password: TextInputEditText) : OnCompleteListener<AuthResult>
{
    override fun onComplete(task: Task<AuthResult>)
    {
        if (task.isSuccessful)
        {
            outer.dialog.dismiss()
            val prog = progressdialog(outer.activity, "جاري انشاء الحساب")
            prog.show()
            // The key is the raw name text, spaces included, while the email had spaces replaced,
            // so "Ali Hassan" is stored under "Lawyers/Ali Hassan".
            val root_Reference_Accounts = FirebaseDatabase.getInstance().getReference("Offices/${outer.activity.getLocal_Office_Code()}/Lawyers/${name.text}")
            val user_Data = HashMap<String, Any>()
            // The password must be set on the activity first, because the hash below reads it back
            // through getGlobal_Password()!!.
            outer.activity.setGlobal_Password(password.text.toString())
            // Stored value: the password's hash, salted with the new account's UID
            user_Data["Password"] = outer.activity.Password_Hash(task.result!!.user!!.uid, outer.activity.getGlobal_Password()!!)
            // A new lawyer starts with no access, no admin or owner rights, and a balance of 0.
            user_Data["Access"] = false
            user_Data["Admin"] = false
            user_Data["Balance"] = 0
            // The UID links this database record to the auth user created just before.
            user_Data["UID"] = task.result!!.user!!.uid
            user_Data["Owner"] = false
            Crashlytics.log(Log.INFO, "MainActivity => Register_New_Lawyer", "UID : ${user_Data["UID"]}")
            // updateChildren merges these keys into the node instead of replacing it.
            root_Reference_Accounts.updateChildren(user_Data).addOnCompleteListener(RegisterAccountListener(this, user_Data, root_Reference_Accounts, prog))
        }
        else
        {
            MDialog(outer.activity, "حدث خطأ برجاء التحقق من كلمة المرور اسم المُستخدم")
            // This assumes a failed task always carries an exception.
            Crashlytics.log(Log.ERROR, "MainActivity => Register_New_Lawyer", "Cant Create Lawyer Account => ${task.exception!!.message}")
        }
    }
}
