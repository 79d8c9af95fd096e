/*
 * Lets an admin edit one field of a work from the details list. It checks for a network connection
 * and opens a text dialog prefilled with the current value. On confirm, it writes the new value to
 * Firebase through Work_Obj.Edit_Work_FB and mirrors it into the adapter's row so the list updates
 * at once. The Firebase field written is chosen from the row's displayed label. Without a
 * connection only a message dialog appears and no editor opens.
 */
package com.evroto.myoffice

import android.text.InputType
import android.util.Log
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView

import com.crashlytics.android.Crashlytics

internal class WorkDetailsEditWorkFieldClickListener(private val adapter: Work_Details.Works_Details_Adapter, private val item: Work_Details.Data_show, private val position: Int) :View.OnClickListener {
    override fun onClick(v: View?) {
        Crashlytics.log(Log.INFO,"Works_Details_Adapter => getView","The User is Admin")
        // Editing needs the network because each change is written straight to Firebase; the local
        // row changes only in the same step.
        if (isNetworkConnected(adapter.workDetails)) {
            Crashlytics.log(Log.INFO,"Works_Details_Adapter => getView","Start Editing ${item.key}")
            val editDialog= My_Dialog(adapter.workDetails, R.layout.edittext_dialog)
            editDialog.findViewById<TextView>(R.id.EditText_Dialog_TextView_Title).visibility=View.VISIBLE
            // The title joins a fixed prefix with the row's label, so the user sees which field is
            // being changed.
            editDialog.findViewById<TextView>(R.id.EditText_Dialog_TextView_Title).text="تعديل ${item.key}"
            editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).setText(item.subject)
            // Only the cost row switches the keyboard to digits; every other label keeps free
            // text.
            if(item.key=="التكلفة"){
                editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).setRawInputType(InputType.TYPE_CLASS_NUMBER)
                editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).setInputType(InputType.TYPE_CLASS_NUMBER)

            }
            editDialog.findViewById<Button>(R.id.EditText_Dialog_button).setOnClickListener(object :
                View.OnClickListener {
                override fun onClick(v: View?) {
                    // The edit is accepted only if the text is non-empty and, for the cost row,
                    // parses as an Int: "150" passes, while "15a" or a number beyond Int range
                    // gives null and is refused with the field error. This check lets the cost
                    // branch call toInt without throwing.
                    if (editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).length() !=0 && (item.key!="التكلفة" || editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).text.toString().toIntOrNull()!=null)){
                        Crashlytics.log(Log.INFO,"Works_Details_Adapter => getView","Change: ${item.key} From ${item.subject} To ${editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).text}")
                        // Each label maps to the Firebase child named in the first argument. A
                        // label matching none of the branches sends nothing, yet the dialog still
                        // closes below.
                        when(item.key) {
                            "الموضوع" -> {

                                adapter.workDetails.Work_Obj!!.Edit_Work_FB("Subject",editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).text.toString(),adapter.workDetails.Work_ID)
                                // The row's subject is updated locally and the adapter notified
                                // without waiting for the Firebase write to finish.
                                adapter.locallist[position].subject = editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).text.toString()
                                adapter.notifyDataSetChanged()
                            }
                            "الملاحظات" -> {

                                adapter.workDetails.Work_Obj!!.Edit_Work_FB("Notes",editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).text.toString(),adapter.workDetails.Work_ID)
                                adapter.locallist[position].subject = editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).text.toString()
                                adapter.notifyDataSetChanged()
                            }
                            "المكان" -> {

                                adapter.workDetails.Work_Obj!!.Edit_Work_FB("Place",editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).text.toString(),adapter.workDetails.Work_ID)
                                adapter.locallist[position].subject = editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).text.toString()
                                adapter.notifyDataSetChanged()
                            }
                            "الموكل" -> {
                                adapter.workDetails.Work_Obj!!.Edit_Work_FB("Client",editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).text.toString(),adapter.workDetails.Work_ID)
                                adapter.locallist[position].subject = editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).text.toString()
                                adapter.notifyDataSetChanged()
                            }
                            "الخصم" -> {
                                adapter.workDetails.Work_Obj!!.Edit_Work_FB("X",editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).text.toString(),adapter.workDetails.Work_ID)
                                adapter.locallist[position].subject = editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).text.toString()
                                adapter.notifyDataSetChanged()
                            }
                            "التكلفة" -> {
                                // The cost is stored as a number
                                adapter.workDetails.Work_Obj!!.Edit_Work_FB("Cost",editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).text.toString().toInt(),adapter.workDetails.Work_ID)
                                // The local row keeps the text form while Firebase receives the
                                // Int.
                                adapter.locallist[position].subject = editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).text.toString()
                                adapter.notifyDataSetChanged()
                            }
                        }
                        editDialog.dismiss()
                    }else{
                        editDialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).error = "الرجاء ادخال التعديلات"
                    }
                }
            })
            // The editor can be left by back or an outside touch, which changes neither Firebase
            // nor the row.
            editDialog.setCancelable(true)
            editDialog.setCanceledOnTouchOutside(true)
            editDialog.show()
        }else{
            MDialog(adapter.workDetails, "عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء")
        }
    }
}
