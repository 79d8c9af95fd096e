/*
 * Handles the add button of the new-task dialog. After checking the text is not empty, it writes
 * the task under a fresh push key in the office's Tasks node and copies it under each lawyer's
 * Tasks with the same key. Only then does it save the task locally and refresh the Tasks screen.
 * The counter, supplied by the caller, counts lawyer replies of either outcome and decides when
 * the local save happens. A failed main write shows an error and saves nothing.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.util.Log
import android.view.View
import com.crashlytics.android.Crashlytics
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.FirebaseDatabase
import java.util.concurrent.atomic.AtomicReference

class TasksAddTaskClickListener(private val tasks: Tasks, private val addTaskDialog: Dialog, private val counter: AtomicReference<Int?>) : View.OnClickListener
{
    override fun onClick(view: View?)
    {
        // An empty field gets an error on the input and the dialog stays open; nothing is sent.
        if (addTaskDialog.findViewById<TextInputEditText>(R.id.Tasks_Dialog_TextInputEditText).text!!.isEmpty())
        {
            addTaskDialog.findViewById<TextInputEditText>(R.id.Tasks_Dialog_TextInputEditText).error = "\u0627\u0644\u0631\u062c\u0627\u0621 \u0623\u062f\u062e\u0627\u0644 \u0627\u0644\u0645\u0647\u0645\u0629"
        }
        else
        {
            // The dialog is dismissed before the upload, but its input view is still read later in
            // the callbacks to get the task text.
            addTaskDialog.dismiss()
            val prog = progressdialog(tasks, "\u062c\u0627\u0631\u064a \u0631\u0641\u0639 \u0627\u0644\u0628\u064a\u0627\u0646\u0627\u062a")
            prog.show()
            val officeCode = Office_Code(tasks)
            // push() creates a new unique key on the client, so the main copy and every lawyer
            // copy share that key.
            val notePush = FirebaseDatabase.getInstance().getReference("Offices/$officeCode/Tasks").push()
            Crashlytics.log(Log.INFO, "Tasks => onOptionsItemSelected", "Adding New Task With ID: ${notePush.key} In Office : $officeCode Main Data")
            Crashlytics.log(Log.INFO, "Tasks => onOptionsItemSelected", "Note Text : " + addTaskDialog.findViewById<TextInputEditText>(R.id.Tasks_Dialog_TextInputEditText).text)
            notePush.setValue(addTaskDialog.findViewById<TextInputEditText>(R.id.Tasks_Dialog_TextInputEditText).text.toString())
                    .addOnCompleteListener { task ->
                        if (task.isSuccessful)
                        {
                            Crashlytics.log(Log.INFO, "Tasks => onOptionsItemSelected", "Successfully Added New Task")
                            // With no lawyers no per-lawyer reply would come, so the local save
                            // and refresh happen here right after the main write.
                            if (tasks.Lawyers_Names.isEmpty())
                            {
                                // The push key is the preference key and the task text the value,
                                // the same key-to-text layout the office task download writes into
                                // this file.
                                tasks.getSharedPreferences("Tasks", 0).edit().putString(notePush.key, addTaskDialog.findViewById<TextInputEditText>(R.id.Tasks_Dialog_TextInputEditText).text.toString()).apply()
                                tasks.Tasks_List.add(Tasks.Note(notePush.key!!, addTaskDialog.findViewById<TextInputEditText>(R.id.Tasks_Dialog_TextInputEditText).text.toString()))
                                tasks.Setup_Data()
                                prog.dismiss()
                            }
                            for (lawyer in tasks.Lawyers_Names)
                            {
                                Crashlytics.log(Log.INFO, "Tasks => onOptionsItemSelected", "Send Task To $lawyer")
                                // Writing with child(key) rather than push() keeps each lawyer's
                                // copy under the same ID as the main task.
                                FirebaseDatabase.getInstance().getReference("Offices/$officeCode/Lawyers/$lawyer/Tasks").child(notePush.key.toString()).setValue(addTaskDialog.findViewById<TextInputEditText>(R.id.Tasks_Dialog_TextInputEditText).text.toString())
                                        .addOnCompleteListener(object : OnCompleteListener<Void>
                                        {
                                            override fun onComplete(task: Task<Void>)
                                            {
                                                // Counted before the success check, so a failed copy
                                                // still moves the count toward the total.
                                                counter.set(counter.get()!! + 1)

                                                if (task.isSuccessful)
                                                {
                                                    Crashlytics.log(Log.INFO, "Tasks => onOptionsItemSelected", "Note Successfully Send To $lawyer")
                                                }
                                                else
                                                {
                                                    Crashlytics.log(Log.ERROR, "Tasks => onOptionsItemSelected", "Note UnSuccessfully Send To $lawyer")
                                                }

                                                // Finish once every lawyer's copy has been answered
                                                if (counter.get() == tasks.Lawyers_Names.size)
                                                {
                                                    // Example: with three lawyers and a counter starting
                                                    // at 0, only the third reply reaches 3 and triggers
                                                    // the save; the two earlier replies only log.
                                                    tasks.getSharedPreferences("Tasks", 0).edit().putString(notePush.key, addTaskDialog.findViewById<TextInputEditText>(R.id.Tasks_Dialog_TextInputEditText).text.toString()).apply()
                                                    tasks.Tasks_List.add(Tasks.Note(notePush.key!!, addTaskDialog.findViewById<TextInputEditText>(R.id.Tasks_Dialog_TextInputEditText).text.toString()))
                                                    tasks.Setup_Data()
                                                    prog.dismiss()
                                                }
                                            }
                                        })
                            }
                        }
                        else
                        {
                            // When the main write fails, no lawyer copy is attempted and nothing
                            // is saved locally.
                            Crashlytics.log(Log.ERROR, "Tasks => onOptionsItemSelected", "Can't Save Task In Main Office Data => ${task.exception!!.message}")
                            MDialog(tasks, "\u062d\u062f\u062b \u062e\u0637\u0623 \u0627\u062b\u0646\u0627\u0621 \u0627\u0636\u0627\u0641\u0629 \u0627\u0644\u0645\u0647\u0645\u0629")
                            prog.dismiss()
                        }
                    }
        }
    }
}
