/*
 * Handles the confirm button of the office-code dialog. An empty code is rejected in place.
 * Otherwise the dialog closes and the whole Offices_List is read once and scanned for a key equal
 * to the entered code. A match stores the code in the activity and in the Office_Data preferences,
 * and records that office's New_Office flag in owner. The found and owner references then decide
 * whether the activity registers an owner account, checks for an existing account, or asks for the
 * code again.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.View
import com.crashlytics.android.Crashlytics
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import java.util.concurrent.atomic.AtomicReference

class MainActivityCheckOfficeCodeClickListener(private val editDialog: Dialog, val editText: TextInputEditText, val found: AtomicReference<Boolean?>, val owner: AtomicReference<Boolean?>, val activity: MainActivity) :
        View.OnClickListener {
    override fun onClick(v: View?) {
        // An empty field keeps the dialog open and only marks the field with an error.
        if (editText.text!!.isEmpty()) editText.error = "برجاء ادخال كود المكتب"
        else {
            Crashlytics.log(
                    Log.INFO,
                    "MainActivity => Check_Office_Code",
                    "Entered Office_Key = ${editText.text}"
            )

            // The entry dialog is closed before the lookup, and the callback below still reads the
            // code from editText.
            editDialog.dismiss()
            val prog = progressdialog(activity, "جاري التحقق من كود المكتب")
            prog.show()
            // A single-value read fetches every office entry at once; the match is then found by
            // scanning the children on the device.
            FirebaseDatabase.getInstance().getReference("Offices_List")
                    .addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onCancelled(error: DatabaseError) {
                            Crashlytics.log(
                                    Log.INFO, "MainActivity => Check_Office_Code => onCancelled",
                                    "Cant Get Office List From FB => ${error.message}"
                            )
                            // A failed read dismisses progress, and dismissing the error dialog
                            // finishes the activity rather than asking for the code again.
                            prog.dismiss()
                            MDialog(
                                    activity,
                                    "حدث خطأ برجاء المُحاولة في وقت لاحق"
                            ).setOnDismissListener {
                                activity.finish()
                            }
                        }

                        override fun onDataChange(data: DataSnapshot) {

                            data.children.forEach {
                                // The match is an exact string comparison between the child key
                                // and the entered text, with no trimming.
                                if (it.key == editText.text.toString()) {

                                    found.set(true)
                                    // The code is saved to the activity first, and the preference
                                    // write then reads it back from the activity.
                                    activity.setLocal_Office_Code(editText.text.toString())

                                    // apply() writes the preference asynchronously, under the key
                                    // Code in the Office_Data file.
                                    activity.getSharedPreferences("Office_Data", Context.MODE_PRIVATE)
                                            .edit()
                                            .putString("Code", activity.getLocal_Office_Code())
                                            .apply()

                                    // The !! requires every matched office entry to have a Boolean
                                    // New_Office child; without one this throws.
                                    owner.set(it.child("New_Office").getValue(Boolean::class.java)!!)
                                }
                            }
                            Crashlytics.log(
                                    Log.INFO,
                                    "MainActivity => Check_Office_Code => onDataChange",
                                    "Found : ${found.get()}"
                            )
                            Crashlytics.log(
                                    Log.INFO,
                                    "MainActivity => Check_Office_Code => onDataChange",
                                    "Owner : ${owner.get()}"
                            )
                            // Both checks use == true, so a null reference counts the same as
                            // false.
                            if (found.get() == true) {
                                if (owner.get() == true) {
                                    Crashlytics.log(
                                            Log.INFO,
                                            "MainActivity => Check_Office_Code => onDataChange",
                                            "THE USER IS OWNER"
                                    )
                                    prog.dismiss()
                                    // A true New_Office flag sends the user to owner account
                                    // registration.
                                    activity.Register_Office_Owner_Account()


                                } else {
                                    Crashlytics.log(
                                            Log.INFO,
                                            "MainActivity => Check_Office_Code => onDataChange",
                                            "The user is't The Owner"
                                    )
                                    prog.dismiss()
                                    // A matched office without the owner flag goes to the
                                    // existing-account check.
                                    activity.Check_Exiting_Account()
                                }
                            } else {
                                Crashlytics.log(
                                        Log.INFO,
                                        "MainActivity => Check_Office_Code => onDataChange",
                                        "Can't Find Office Code"
                                )
                                prog.dismiss()
                                // When no code matches, dismissing the message reopens the code
                                // entry through Check_Office_Code, so the user can retry.
                                MDialog(activity, "لا يمكن العثور على كود المكتب").setOnDismissListener {
                                    activity.Check_Office_Code()
                                }
                            }
                        }

                    })
        }
    }

}
