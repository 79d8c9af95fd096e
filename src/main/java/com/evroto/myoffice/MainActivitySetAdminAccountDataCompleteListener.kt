/*
 * Last step of office creation, run after the owner's account record is written to Firebase. On
 * success the account is copied into the "Account_Data" SharedPreferences and into the local
 * lawyers table through Lawyers_DB. Then a success dialog appears, and dismissing it opens
 * Admin_Dashboard and closes MainActivity. On failure an error dialog appears and MainActivity
 * finishes when it is dismissed. The progress dialog is closed in both outcomes.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.evroto.myoffice.Database.Lawyer_Data
import com.evroto.myoffice.Database.Lawyers_DB

class MainActivitySetAdminAccountDataCompleteListener(private val activity: MainActivity, private val user_Data: HashMap<String, Any?>, private val prog: Dialog) : OnCompleteListener<Void>
{
    override fun onComplete(task2: Task<Void>)
    {
        if (task2.isSuccessful)
        {
            Crashlytics.log(Log.INFO, "MainActivity => Set_Admin_Account_Data", "Owner Account Data Set Successfully in FB")
            //Save Data In Shared Preferences
            activity.getSharedPreferences("Account_Data", Context.MODE_PRIVATE).edit().putString("Name", activity.getGlobal_Name()!!).putString("Password", user_Data["Password"].toString()).putInt("Balance", 0).putBoolean("Access", true).putBoolean("Admin", true).putBoolean("Owner", true).putString("UID", user_Data["UID"].toString()).apply()
            Crashlytics.log(Log.INFO, "MainActivity => Set_Admin_Account_Data", "Save Account Data In Local Successfully")

            //Save Data In SQL Database
            if (Lawyers_DB(activity).Add_Lawyer(Lawyer_Data(activity.getGlobal_Name()!!, true, true, 0, user_Data["UID"].toString(), true))!=-1L)
            {
                Crashlytics.log(Log.INFO, "MainActivity => Set_Admin_Account_Data", "Save Account Data In Local SQL Successfully")
            }
            else
            {
                Crashlytics.log(Log.INFO, "MainActivity => Set_Admin_Account_Data", "Owner Account Data can't  Save in Local SQL")
            }
            // Moving to the dashboard waits until the user dismisses the success message.
            MDialog(activity, "تم انشاء المكتب بنجاح").setOnDismissListener {
                activity.startActivity(Intent(activity,Admin_Dashboard::class.java))
                activity.finish()
            }
            prog.dismiss()
        }
        else
        {
            Crashlytics.log(Log.ERROR, "MainActivity => Set_Admin_Account_Data", "Cant't Set Owner Account Data in FB => ${task2.exception!!.message}")
            // Dismissing this message finishes the activity, so setup ends without further
            // retries.
            MDialog(activity, "حدث خطأ في تسجيل بيانات الحساب برجاء المُحاولة في وقت ﻻحق").setOnDismissListener { activity.finish() }
            prog.dismiss()
        }
    }
}
