/*
 * Handles a single read of the signed-in lawyer's database record. If the read is cancelled, it
 * logs the error, dismisses the shared progress dialog and shows a dialog whose dismissal finishes
 * the activity. If data arrives, it checks the Access flag. When Access is true, it reads Admin,
 * Balance, UID and Owner and logs them. It then writes them into the "Account_Data" preferences,
 * along with the typed name and a password hash. After that it inserts a row through Lawyers_DB,
 * dismisses the progress dialog and calls Get_Office_Data. The owning SignInCompleteListener
 * supplies the input fields, the progress dialog and the activity. The sign-in task supplies the
 * authenticated uid.
 */
package com.evroto.myoffice

import android.content.Context
import android.util.Log
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.AuthResult
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.evroto.myoffice.Database.Lawyer_Data
import com.evroto.myoffice.Database.Lawyers_DB

/**
 * owner.owner.activity is the activity every step works on. it is read only through
 * result!!.user!!.uid, so it must be a successful sign-in task.
 */
class LawyerDataListener(
    val owner: SignInCompleteListener,
    val it: Task<AuthResult>
) : ValueEventListener {
    override fun onCancelled(p0: DatabaseError) {
        /*********************************************************************
         * If the user is Not able to Get the data we would popup error
         **********************************************************************/
        Crashlytics.log(
            Log.ERROR,
            "MainActivity => Log_In=> onCancelled",
            "Cant Get LAwyer Data => ${p0.message}"
        )
        // Dismissed before the message dialog is created, so the progress dialog does not stay on
        // screen over the error.
        owner.progress.dismiss()
        MDialog(
            owner.owner.activity, "لا تملك صلاحيات الدخول"
        ).setOnDismissListener {
            owner.owner.activity.finish()
        }


    }

    /**
     * Children are read by key from p0. Access counts as granted only when it is exactly true, so
     * a missing or null Access child takes the denied branch.
     */
    override fun onDataChange(p0: DataSnapshot) {
        val activity = owner.owner.activity
        // The name is set on the activity before Access is checked, so a denied user's name is
        // also set.
        activity.setLawyer_Name(owner.nameInput.text.toString())


        /*********************************************************
         * Get the user access
         ************************************************************/
        val Access = p0.child("Access").getValue(Boolean::class.java) == true
        // Admin, Balance, UID and Owner are unwrapped with !!. For an allowed user, each child
        // must exist with the matching type, or a NullPointerException is thrown before anything
        // is saved.
        if (Access) {
            /****************************************************
             * Get the admin priviliges
             ****************************************************/
            val Admin = p0.child("Admin").getValue(Boolean::class.java)!!
            /******************************************************************
             * Get the user Balance
             *****************************************************************/
            val Balance = p0.child("Balance").getValue(Int::class.java)!!
            /******************************************************************
             * Get the user UID
             *****************************************************************/
            val UID = p0.child("UID").getValue(String::class.java)!!
            /**********************************************************
             * Get the user Owner priviliges
             **********************************************************/
            val Owner = p0.child("Owner").getValue(Boolean::class.java)!!

            Crashlytics.log(
                Log.INFO,
                "MainActivity => Log_In=> onDataChange",
                "Access From FB : $Access"
            )
            Crashlytics.log(
                Log.INFO,
                "MainActivity => Log_In=> onDataChange",
                "Admin From FB : $Admin"
            )
            Crashlytics.log(
                Log.INFO,
                "MainActivity => Log_In=> onDataChange",
                "Balance From FB : $Balance"
            )
            // Unlike the other log lines, this one logs the uid from the sign-in result, not the
            // UID child read from the record.
            Crashlytics.log(
                Log.INFO,
                "MainActivity => Log_In=> onDataChange",
                "UID From FB : ${it.result!!.user!!.uid}"
            )
            Crashlytics.log(
                Log.INFO,
                "MainActivity => Log_In=> onDataChange",
                "Owner From FB : $Owner"
            )


            /***********************************************************
             * Save the data in preference
            ************************************************************/
            activity.getSharedPreferences("Account_Data", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("Access", Access)
                .putString("Name", owner.nameInput.text.toString())
                .putString("Password", activity.Password_Hash(it.result!!.user!!.uid, owner.passwordInput.text.toString()))
                .putBoolean("Admin", Admin)
                .putBoolean("Owner", Owner)
                .putString("UID", it.result!!.user!!.uid)
                .putInt("Balance", Balance)
                .apply()

            // apply() only queues the preference write, so this message does not confirm that the
            // data has reached disk.
            Crashlytics.log(
                Log.INFO,
                "MainActivity => Log_In=> onDataChange",
                "Account Data Saved Successfully in Local"
            )

            /****************************************************************************************
             * Save the Lawyer data in SQL
             ****************************************************************************************/
            val db = Lawyers_DB(activity)
            // The SQL row takes UID from the record, while the preferences above take it from the
            // sign-in result.
            val insertion = db.Add_Lawyer(
                Lawyer_Data(
                    owner.nameInput.text.toString(),
                    Access,
                    Admin,
                    Balance,
                    UID, Owner
                )
            )
            // A value of -1 marks a failed insert. Either way the outcome is only logged, and the
            // flow continues to load office data.
            if (insertion.toLong() != -1L) {
                Crashlytics.log(
                    Log.INFO,
                    "MainActivity => Log_In=> onDataChange",
                    "Account Data Saved Successfully in Local SQL"
                )
            } else
            {
                Crashlytics.log(
                    Log.INFO,
                    "MainActivity => Log_In=> onDataChange",
                    "Account Data Can't Saved in Local SQL"
                )
            }
            // The progress dialog is dismissed before Get_Office_Data runs, so that call starts
            // with no dialog from this class showing.
            owner.progress.dismiss()
            /*******************************************************
             * Get The Office Data
             ******************************************************/
            activity.Get_Office_Data()
        }

        //////////// case where the user Access deinied ////////////////////////////
        else {
            Crashlytics.log(
                Log.INFO,
                "MainActivity Log_In => => onDataChange",
                "the user Access is $Access"
            )
            // Dismissing this dialog finishes the activity, so a denied user cannot continue past
            // it.
            MDialog(
                activity, "لا تملك صلاحيات الدخول"
            ).setOnDismissListener {
                activity.finish()
            }
            owner.progress.dismiss()
        }
    }
}
