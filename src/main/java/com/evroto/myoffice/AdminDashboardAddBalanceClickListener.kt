/*
 * Confirms the add-balance dialog. It validates the typed amount, reads the selected lawyer's
 * current balance from the server, writes the sum back, and on success mirrors the result into
 * local storage and the dashboard. Admin_Dashboard supplies the lawyer through
 * Lawyer_Name_FOR_Balance, which must already be set, and keeps the lawyer list that is refreshed
 * afterwards. balanceRef carries the amount from the click into the asynchronous callbacks. Local
 * changes are applied only after the success dialog is dismissed, and every outcome that shows a
 * dialog closes the input dialog when that dialog is dismissed.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.util.Log
import android.view.View
import com.crashlytics.android.Crashlytics
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.evroto.myoffice.Database.Lawyers_DB
import java.util.concurrent.atomic.AtomicReference

class AdminDashboardAddBalanceClickListener (
    private val dialog: Dialog,
    private val dashboard: Admin_Dashboard,
    private val balanceRef: AtomicReference<Int?>
) : View.OnClickListener {
    override fun onClick(view: View) {
        // Clears an earlier validation error so that it does not linger after a corrected entry.
        dialog.findViewById<TextInputEditText>(R.id.Add_Balance_TextInputEditText_Balance).error = null
        // Elvis binds tighter than !=, so this reads (toIntOrNull() ?: 0) != 0. Input such as "0",
        // "abc" or "99999999999", which is beyond Int, becomes 0 and is rejected. "-5" passes and
        // would lower the balance.
        if (!dialog.findViewById<TextInputEditText>(R.id.Add_Balance_TextInputEditText_Balance).text.isNullOrEmpty() &&
            dialog.findViewById<TextInputEditText>(R.id.Add_Balance_TextInputEditText_Balance).text
                .toString().toIntOrNull() ?: 0 != 0
        ) {
            //region <Var/>
            balanceRef.set(dialog.findViewById<TextInputEditText>(R.id.Add_Balance_TextInputEditText_Balance).text.toString().toInt())
            Crashlytics.log(Log.INFO,"Admin_Dashboard => Balance_Amount","Balance To Add = "+ balanceRef.get())
            //endregion <Var/>
            //region <OnClick/>
            val progress = progressdialog(dashboard,"\u062c\u0627\u0631\u064a \u0627\u0636\u0627\u0641\u0629 \u0627\u0644\u0631\u0635\u064a\u062f")
            // This is the local record of the lawyer. Its Balance serves only as a fallback when
            // the server node holds no value, and the same object is edited and saved on success.
            val db = Lawyers_DB(dashboard)
            val data = db.Get_Lawyer(dashboard.Lawyer_Name_FOR_Balance!!)
            // Add to the balance on the server: another device may have changed it since the local copy was stored
            FirebaseDatabase.getInstance()
                .getReference("Offices/${Office_Code(dashboard)}/Lawyers/${dashboard.Lawyer_Name_FOR_Balance}/Balance")
                .addListenerForSingleValueEvent(object : ValueEventListener {
            // If the read is cancelled, no write is attempted, and the input dialog closes once
            // the message is dismissed.
            override fun onCancelled(error: DatabaseError) {
                MDialog(dashboard,"\u062d\u062f\u062b \u062e\u0637\u0623 \u0628\u0631\u062c\u0627\u0621 \u0627\u0644\u0645\u064f\u062d\u0627\u0648\u0644\u0629 \u0641\u064a \u0648\u0642\u062a \ufefb\u062d\u0642").setOnDismissListener { dialog.dismiss() }
            }
            override fun onDataChange(snapshot: DataSnapshot) {
            // getValue returns null when the node is missing, and the locally stored balance is
            // used instead.
            val currentBalance = snapshot.getValue(Int::class.java) ?: data.Balance
            Crashlytics.log(Log.INFO,"Admin_Dashboard => Balance_Amount","Selected Lawyer current Balance :" + dashboard.Lawyer_Name_FOR_Balance)
            // For example, a server balance of 300 plus a typed 50 gives 350.
            val newBalance = balanceRef.get()!! + currentBalance
            // Writes the sum as a plain value; the progress dialog stays up until this write
            // completes.
            FirebaseDatabase.getInstance()
                .getReference("Offices/${Office_Code(dashboard)}/Lawyers/${dashboard.Lawyer_Name_FOR_Balance}")
                .child("Balance").setValue(newBalance)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        //region <The amount added successfully>
                        data.Local_Lawyer_Data.put("Balance", newBalance)
                        progress.dismiss()
                        // The local edits wait for this dialog to be dismissed. db.Edit_Lawyer
                        // stores data with its updated Local_Lawyer_Data before the dashboard list
                        // is reloaded from the database.
                        MDialog(dashboard,"\u062a\u0645 \u0627\u0636\u0627\u0641\u0629 \u0627\u0644\u0631\u0635\u064a\u062f \u0628\u0646\u062c\u0627\u062d").setOnDismissListener {
                            //region <Edit Local Database>
                            db.Edit_Lawyer(data)
                            //endregion <End of Edit Local Database>

                            //region <Edit office_Lawyers_Data>
                            Crashlytics.log(Log.INFO,"Admin_Dashboard => Balance_Amount","The Balance Changed Successfully For " +
                                    "${dashboard.Lawyer_Name_FOR_Balance} to $newBalance")
                            // For the matching lawyer, the in-memory entry is updated, then the
                            // whole list is reloaded from the already edited Lawyers_DB and the
                            // balances are redrawn. The loop keeps iterating the old list
                            // reference.
                            for (law in dashboard.Office_Lawyers_Data!!) {
                                if (law.Lawyer_Name.equals(dashboard.Lawyer_Name_FOR_Balance)) {
                                    law.Balance = newBalance
                                    dashboard.Office_Lawyers_Data = Lawyers_DB(dashboard).Get_All_Lawyer_With_Me()
                                    dashboard.Get_Lawyers_Balance()
                                }
                            }
                            // When the admin tops up their own account, the balance kept for the
                            // signed-in account is updated as well.
                            if (dashboard.Lawyer_Name_FOR_Balance == Account_Data(dashboard, "Name")!!) {
                                Update_Lawyer_Balance(newBalance, dashboard)
                            }
                            //endregion <Edit office_Lawyers_Data>

                            dialog.dismiss()
                        }
                        //endregion <End of the amount added successfully>
                    } else {
                        //region <Error Adding amount>
                        progress.dismiss()
                        Crashlytics.log(Log.ERROR,"Admin_Dashboard => Balance_Amount => FB", task.exception!!.message.toString())
                        // A failed write changes nothing locally, and the input dialog closes
                        // after the message.
                        MDialog(dashboard,"\u062d\u062f\u062b \u062e\u0637\u0623 \u0628\u0631\u062c\u0627\u0621 \u0627\u0644\u0645\u064f\u062d\u0627\u0648\u0644\u0629 \u0641\u064a \u0648\u0642\u062a \ufefb\u062d\u0642").setOnDismissListener {
                            dialog.dismiss()
                        }
                        //endregion <End of the Error Adding amount>
                    }
                }
            }
            })
            //endregion <OnClick/>
        } else
            dialog.findViewById<TextInputEditText>(R.id.Add_Balance_TextInputEditText_Balance).error = "\u064a\u062c\u0628 \u0627\u0646 \ufefb \u064a\u0642\u0644 \u0627\u0644\u0645\u0628\u0644\u063a \u0639\u0646 1 \u062c\u0646\u064a\u0629"
    }
}
