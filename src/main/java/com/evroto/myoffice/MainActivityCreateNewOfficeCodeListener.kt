/*
 * Creates a new office from a read that contains Offices_Count. The new code is the count plus
 * one. That value is written back as the new count, and only after that write succeeds is
 * Offices_List/<code>/New_Office set to true. On success the code is saved to the Office_Data
 * preferences and shown to the user, and dismissing that dialog hands control to the register
 * dismiss listener, which receives this object. Any failure shows an error whose dismissal
 * finishes the activity, either through the finish dismiss listener or directly.
 */
package com.evroto.myoffice

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener

class MainActivityCreateNewOfficeCodeListener
constructor(
    val mainActivity: MainActivity,
    val Pog: Dialog
) : ValueEventListener {
    // A cancelled read does not touch the count or the office list; the dismiss listener receives
    // this object and takes over after the error dialog closes.
    override fun onCancelled(error: DatabaseError) {
        Crashlytics.log(
            Log.INFO,
            "MainActivity => Create_New_Office",
            "Cant Access Data in Offices_Count"
        )
        MDialog(mainActivity, "حدث خطأ برجاء المُحاولة في وقت لاحق")
            .setOnDismissListener(MainActivityNewOfficeCodeFinishDismissListener(this))
        Pog.dismiss()
    }

    override fun onDataChange(p0: DataSnapshot) {
        // The !! means the snapshot must contain an Int Offices_Count child; without one this
        // throws before anything is written.
        mainActivity.setOffices_Count(p0.child("Offices_Count").getValue(Int::class.java)!!)

        Crashlytics.log(
            Log.INFO, "MainActivity => Create_New_Office",
            "Offices_Count From FB  = ${mainActivity.getOffices_Count()}"
        )
        // For example, a stored count of 41 gives the office code "42", and 42 is also the value
        // written back as the new count below.
        mainActivity.setLocal_Office_Code((mainActivity.getOffices_Count()!! + 1).toString())


        Crashlytics.log(
            Log.INFO, "MainActivity => Create_New_Office",
            "Start changing Office_Count in FB To: ${mainActivity.getLocal_Office_Code()}"
        )

        // The count is written under Offices_Data before the office entry exists, so a failure
        // here leaves no new office in Offices_List.
        FirebaseDatabase.getInstance().getReference("Offices_Data")
            .child("Offices_Count")
            .setValue(mainActivity.getOffices_Count()!! + 1)
            .addOnCompleteListener(
                OnCompleteListener {
                    if (it.isSuccessful) {
                        Crashlytics.log(
                            Log.INFO, "MainActivity => Create_New_Office",
                            "New Value For Offices_Count in FB changed to = ${mainActivity.getLocal_Office_Code()}"
                        )
                        Crashlytics.log(
                            Log.INFO, "MainActivity => Create_New_Office",
                            "Start Creating New Office With Office Code : ${mainActivity.getLocal_Office_Code()}"
                        )

                        // The New_Office flag set here is the one the office-code check later
                        // reads to treat the user as the owner.
                        FirebaseDatabase.getInstance()
                            .getReference("Offices_List/${mainActivity.getLocal_Office_Code()}")
                            .child("New_Office").setValue(true)
                            .addOnCompleteListener(object : OnCompleteListener<Void> {
                                override fun onComplete(it: Task<Void>) {
                                    if (it.isSuccessful) {
                                        Crashlytics.log(
                                            Log.INFO, "MainActivity => Create_New_Office",
                                            "Create Office In Office List task is Successfully"
                                        )

                                        // The code is kept under the key Code in Office_Data, the
                                        // same place the office-code check writes a found code.
                                        mainActivity
                                            .getSharedPreferences("Office_Data", Activity.MODE_PRIVATE)
                                            .edit().putString("Code", mainActivity.getLocal_Office_Code()).apply()


                                        // The next registration step starts only when the user
                                        // dismisses the dialog showing the new code.
                                        MDialog(mainActivity, "كود المكتب الخاص بك هو ${mainActivity.getLocal_Office_Code()}")
                                            .setOnDismissListener(
                                                MainActivityNewOfficeCodeRegisterDismissListener(this@MainActivityCreateNewOfficeCodeListener)
                                            )
                                        Pog.dismiss()
                                    } else {
                                        Crashlytics.log(
                                            Log.INFO, "MainActivity => Create_New_Office",
                                            "Create Office In Office List task is UnSuccessfully"
                                        )
                                        // At this point the count has already been raised, but no
                                        // office entry was created.
                                        MDialog(mainActivity, "حدث خطأ برجاء المُحاولة في وقت لاحق")
                                            .setOnDismissListener(
                                                MainActivityNewOfficeCodeFinishDismissListener(this@MainActivityCreateNewOfficeCodeListener)
                                            )
                                        Pog.dismiss()
                                    }
                                }
                            })


                    } else {
                        Crashlytics.log(
                            Log.INFO,
                            "MainActivity => Create_New_Office",
                            "Can't Change The Offices_Count Value in FB"
                        )
                        // This error path finishes the activity with its own inline listener
                        // instead of the shared finish dismiss listener.
                        MDialog(mainActivity, "حدث خطأ برجاء المُحاولة في وقت لاحق")
                            .setOnDismissListener(object : DialogInterface.OnDismissListener {
                                override fun onDismiss(di: DialogInterface?) {
                                    mainActivity.finish()
                                }
                            })
                        Pog.dismiss()
                    }
                }
            )

    }

}
