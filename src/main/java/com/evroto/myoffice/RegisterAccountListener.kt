/*
 * Finishes the registration flow once the write of a new lawyer's record completes. On success, it
 * stores a default account in the "Account_Data" preferences: zero balance, Access, Admin and
 * Owner all false, and NewUser true. The name comes from the owner's field, and Password and UID
 * come from userData. It then inserts a matching row into Lawyers_DB and shows a message. On
 * failure, it logs the task's exception message and shows an error message. In both cases,
 * dismissing the message finishes the activity, and the progress dialog is dismissed.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.content.Context
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DatabaseReference
import com.evroto.myoffice.Database.Lawyer_Data
import com.evroto.myoffice.Database.Lawyers_DB

/**
 * userData is expected to hold "Password" and "UID". A missing key yields null, and its toString()
 * stores the text "null".
 */
class RegisterAccountListener(
    val owner: MainActivityRegisterNewLawyerCreateListener,
    val userData : HashMap<String,Any>,
    val reference: DatabaseReference,
    val progress: Dialog
) : OnCompleteListener<Void> {
    override fun onComplete(it: Task<Void>) {
        /******************************************************
         * If there is no problem, so  the lawyer account would
         * be saved in Local Preference and SQL
         *****************************************************/
        if (it.isSuccessful)
        {
            Crashlytics.log(Log.INFO,"MainActivity => Register_New_Lawyer","Lawyer Account Created Successfully in FB")


            //////// Save it in Preference /////////////////////
            owner.outer.activity.getSharedPreferences("Account_Data",Context.MODE_PRIVATE)
                .edit()
                .putString("Name",owner.name.text.toString())
                .putString("Password",userData.get("Password").toString())
                .putInt("Balance",0)
                .putBoolean("Access",false)
                .putBoolean("Admin",false)
                .putBoolean("Owner",false)
                .putString("UID",userData.get("UID").toString())
                .putBoolean("NewUser",true)
                .apply()

            Crashlytics.log(Log.INFO,"MainActivity => Register_New_Lawyer","Lawyer Account Saved Successfully in Local")

            /////// Save it in SQL ///////////////////////
            val activity = owner.outer.activity
            val db = Lawyers_DB(activity)
            // The row mirrors the preference defaults: no access, no admin, zero balance, not
            // owner.
            val insertion = db.Add_Lawyer(Lawyer_Data(owner.name.text.toString(),false,false,0,userData.get("UID").toString(),false))
            // -1 marks a failed insert, which is only logged. The success dialog is shown either
            // way.
            if (insertion.toLong() != -1L)
                Crashlytics.log(Log.INFO,"MainActivity => Register_New_Lawyer","Lawyer Account Saved Successfully in Local SQL")
            else
                Crashlytics.log(Log.INFO,"MainActivity => Register_New_Lawyer","Lawyer Account can't  Save in Local SQL")

            ////////// Tell Lawyer about it ///////////////
            MDialog(activity,"تم انشاء الحساب بنجاح و في انتظار الموافقة على العضوية")
                .setOnDismissListener {
                    activity.finish()
                }
            progress.dismiss()
        }
        else
        {

            // it.exception!! assumes a failed task carries an exception. Without one, this line
            // throws before the error dialog appears.
            Crashlytics.log(Log.INFO,"MainActivity => Register_New_Lawyer","Cant Create Lawyer Account => ${it.exception!!.message}")
            MDialog(owner.outer.activity,"حدث خطأ في انشاء الحساب برجاء المُحاولة في وقت \ufefbحق")
                .setOnDismissListener {
                    owner.outer.activity.finish()
                }
            // The progress dialog is dismissed after the message dialog is created, in both
            // branches.
            progress.dismiss()
        }

    }
}
