/*
 * Shows the allowed office works held at one place as a list of cards, one per work, for a given
 * date and lawyer. On each card the user picks a request, note and place, then sends it to
 * Firebase as a new action. The fragment keeps place, date and lawyer name in its arguments and
 * reads the works and the activity through getters, so each access fetches them afresh.
 * onViewCreated filters the works by place and hands them to a concrete subclass of
 * Add_Work_Adapter. That adapter binds each card, drops it on ignore, and on send builds an
 * Actions_Data and passes it to Add_Actions_FB, whose completion listener receives the adapter,
 * the row position and a shared counter.
 */
package com.evroto.myoffice

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.crashlytics.android.Crashlytics
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.FirebaseDatabase
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Lawyer_Data
import com.evroto.myoffice.Database.Lawyers_DB
import com.evroto.myoffice.Database.Work_Data
import com.evroto.myoffice.Database.Works_DB
import java.util.concurrent.atomic.AtomicReference

/**
 * The empty primary constructor lets the system re-create the fragment, after which every value
 * comes back from the arguments or the attached activity.
 */
class Add_Day_Fragment() : Fragment() {
    constructor(Place: String, Office_Works: ArrayList<Work_Data>, Date: Long, Lawyer_Name: String, context_2: AppCompatActivity) : this() {
        // Kept as arguments, so a page the system re-creates gets them back; the works are the allowed ones of Works_DB
        arguments = Bundle().apply { putString("Place", Place); putLong("Date", Date); putString("Lawyer_Name", Lawyer_Name) }
    }
    /**
     * requireArguments throws when no bundle was set, and !! throws when the key is missing, so
     * these getters only work after the secondary constructor ran.
     */
    val Place: String get() = requireArguments().getString("Place")!!
    /**
     * Queries Works_DB on each access; onViewCreated reads it once, for its loop.
     */
    val Office_Works: ArrayList<Work_Data> get() = Works_DB(context_2).Get_All_Allow()
    val Date: Long get() = requireArguments().getLong("Date")
    val Lawyer_Name: String get() = requireArguments().getString("Lawyer_Name")!!
    /**
     * Valid only while attached, and the cast throws if the host activity is not an
     * AppCompatActivity.
     */
    val context_2: AppCompatActivity get() = requireActivity() as AppCompatActivity

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add__day, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val Place_Works = ArrayList<Work_Data>()

        // Keeps only works whose Place equals this page's place exactly; works at A, B, A for
        // place A give a two-item list, and no match gives an empty adapter.
        for (data in Office_Works){
            if (data.Place == Place)
                Place_Works.add(data)
        }

        Crashlytics.log(Log.INFO, "Add_Day_Fragment => onViewCreated", "Place Works Count ${Place_Works.size}")

        val dayWorksAdapter = AddDayFragmentWorkAdapter(this@Add_Day_Fragment, Place_Works, Date, Place, Lawyer_Name, context_2)

        requireView().findViewById<RecyclerView>(R.id.Fragment_Add_Day_RecyclerView).layoutManager = LinearLayoutManager(context_2, RecyclerView.VERTICAL, false)

        requireView().findViewById<RecyclerView>(R.id.Fragment_Add_Day_RecyclerView).adapter = dayWorksAdapter

    }

    /**
     * Abstract so each host supplies List_Is_Empty; locallist is changed in place by ignore and
     * DeleteItem, and context serves the suggestions, dialogs, network check and local databases.
     */
    abstract class Add_Work_Adapter(var locallist: ArrayList<Work_Data>, val Date: Long, val Place: String, val Lawyer_Name: String, val context: AppCompatActivity) : RecyclerView.Adapter<Add_Work_Adapter.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.add_work_ticket, parent, false))
        }

        override fun getItemCount(): Int = locallist.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val item: Work_Data = locallist[position]

            // A fixed list of eighteen suggestions, rebuilt on every bind; the field still accepts
            // typed text that is not in the list.
            val Requests_list: Array<String> = arrayOf(
                    "الاستعلام عن المحضر",
                    "صورة رسمية من محضر",
                    "صورة رسمية من حكم",
                    "صورة رسمية من عريضة",
                    "صورة رسمية من ملف الدعوى",
                    "صورة ضؤية من محضر",
                    "صورة ضؤية من حكم",
                    "صورة ضؤية من عريضة",
                    "صورة ضؤية من ملف الدعوى",
                    "حضور جليسة",
                    "قرار جلسة",
                    "تسليم اعلان",
                    "استلام الاعلان رقم",
                    "معلومات على الاعلان",
                    "معلومات على اعادة الاعلان",
                    "معلومات من السكرتير على",
                    "شهادة من واقع الجدول في الدعوى رقم",
                    "شهادة من واقع الجدول في المحضر رقم")

            val requestsAdapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, Requests_list)

            holder.Request.setAdapter(requestsAdapter)

            holder.Client.text = item.Client
            holder.Subject.text = item.Subject
            // The work's own place appears only as a hint, so the field stays empty unless typed
            // in, and on send an empty field falls back to the adapter's Place rather than
            // item.Place.
            holder.Place.hint = "مكان تنفيذ الاجراء الافتراضي : ${item.Place}"

            // item and position are captured at bind time; remove(item) drops the first entry
            // equal to item, while the removal notice uses the bound position.
            holder.Ignore.setOnClickListener(object: View.OnClickListener{
                override fun onClick(v: View?) {
                    locallist.remove(item)
                    notifyItemRemoved(position)
                    // Rebind the remaining rows so their captured positions stay valid
                    notifyItemRangeChanged(0, locallist.size)
                    if (locallist.isEmpty()) List_Is_Empty()
                }

            })

            holder.Sent.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {

                    // Clears an error left by an earlier failed send before validating again.
                    holder.Request.error = null
                    val Action_Request = holder.Request.text.toString()
                    val Action_Note = java.lang.String.valueOf(holder.Note.text)
                    var Action_Place = holder.Place.text.toString()

                    var isError = false

                    // Only the request is required; place and note get defaults below, so they
                    // never block a send.
                    if (Action_Request.isEmpty()){
                        holder.Request.error = "يجب تحديد المطلوب"
                        isError = true
                    }

                    if (Action_Place.isEmpty()) Action_Place = Place

                    val action_Place = Action_Place

                    // An empty note is stored as a fixed placeholder text, so the action never
                    // carries an empty note.
                    val action_Note = if (Action_Note.isEmpty()) "لا توجد ملاحظات"
                    else Action_Note

                    if (!isError) {

                        Crashlytics.log(Log.INFO, "Add_Work_Adapter => onBindViewHolder", "Action_Request = $Action_Request")
                        Crashlytics.log(Log.INFO, "Add_Work_Adapter => onBindViewHolder", "Action_Place = $action_Place")
                        Crashlytics.log(Log.INFO, "Add_Work_Adapter => onBindViewHolder", "Action_Note = $action_Note")

                        // Connectivity is checked before anything is written; offline, only a
                        // message dialog appears and the card stays in the list.
                        if (isNetworkConnected(context)){
                            // Positional fields: cost starts at 0 and the result at a fixed
                            // initial text, while Action_ID is filled in later by Add_Actions_FB.
                            val actions_Data = Actions_Data(
                                    item.Work_ID,
                                    Date,
                                    0,
                                    action_Place,
                                    Lawyer_Name,
                                    action_Note,
                                    Action_Request,
                                    "لم يتم بعد")

                            Add_Actions_FB(actions_Data, position)
                        }else{
                            MDialog(context, "عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء")
                        }
                    }
                }

            })
        }

        /**
         * Removes by index and rebinds all remaining rows so their listeners capture current
         * positions; a position outside the list throws.
         */
        fun DeleteItem(position: Int){
            locallist.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(0, locallist.size)

            if (locallist.isEmpty()) List_Is_Empty()
        }

        /**
         * Writes one action under its work in Firebase; what happens after the write finishes is
         * left to AddDayFragmentAddActionCompleteListener.
         */
        fun Add_Actions_FB(data: Actions_Data, position: Int) {
            Crashlytics.log(Log.INFO, "Add_Work_Adapter==>", "Add_Actions_FB==> Work_ID : ${data.Work_ID}")
            Crashlytics.log(Log.INFO, "Add_Work_Adapter==>", "Add_Actions_FB==> Date : ${data.Date}")
            Crashlytics.log(Log.INFO, "Add_Work_Adapter==>", "Add_Actions_FB==> Cost : ${data.Cost}")
            Crashlytics.log(Log.INFO, "Add_Work_Adapter==>", "Add_Actions_FB==> Place : ${data.Place}")
            Crashlytics.log(Log.INFO, "Add_Work_Adapter==>", "Add_Actions_FB==> Lawyer : ${data.Lawyer}")
            Crashlytics.log(Log.INFO, "Add_Work_Adapter==>", "Add_Actions_FB==> Note : ${data.Note}")
            Crashlytics.log(Log.INFO, "Add_Work_Adapter==>", "Add_Actions_FB==> Request : ${data.Request}")
            Crashlytics.log(Log.INFO, "Add_Work_Adapter==>", "Add_Actions_FB==> Result : ${data.Result}")


            //Open Progress Dialog
            val m_dialog = progressdialog(context, "جاري اضافة العمل")
            // The shown dialog is passed to the completion listener together with the rest of the
            // state.
            m_dialog.show()

            val Office_name = Office_Code(context)

            // All lawyers in the local database are loaded now and handed to the listener.
            val officeLawyer: ArrayList<Lawyer_Data> = Lawyers_DB(context).Get_All_Lawyer()

            // Number of lawyers already handled by the completion listeners
            val counter = AtomicReference<Int?>(0)

            //push into firebase
            val reference = FirebaseDatabase.getInstance().getReference("Offices/$Office_name/Works/${data.Work_ID}/Actions").push()

            // push() creates the new child key on the client, so the Action_ID is known before any
            // network write and is reused for the local copy.
            data.Action_ID = reference.key.toString()

            Crashlytics.log(Log.INFO, "Add_Work_Adapter==>", "Add_Actions_FB==> Action_ID : ${data.Action_ID}")


            data.Local_Actions_Data.put("Action_ID", reference.key.toString())

            // updateChildren writes only the keys in FB_Actins_Data under the pushed node, and the
            // listener gets the same reference and office name so it can address that node again.
            reference.updateChildren(data.FB_Actins_Data).addOnCompleteListener(
                    AddDayFragmentAddActionCompleteListener(this, data, officeLawyer, m_dialog, position, reference, Office_name!!, counter))
        }

        /**
         * Called by the ignore button and by DeleteItem once the last row has been removed.
         */
        abstract fun List_Is_Empty()

        /**
         * Holds one card's views, looked up once per inflated card and reused on each rebind.
         */
        class ViewHolder(view: View): RecyclerView.ViewHolder(view){
            val Client: TextView = view.findViewById(R.id.Add_Work_Ticket_TextView_Client)
            val Subject: TextView = view.findViewById(R.id.Add_Work_Ticket_TextView_Subject)
            val Request: AutoCompleteTextView = view.findViewById(R.id.Add_Work_Ticket_TextInputEditText_Request2)
            val Note: TextInputEditText = view.findViewById(R.id.Add_Work_Ticket_TextInputEditText_Note)
            val Place: AutoCompleteTextView = view.findViewById(R.id.Add_Work_Ticket_AutoCompleteTextView_Place)
            val Sent: Button = view.findViewById(R.id.Add_Work_Ticket_Button_Sent)
            val Ignore: Button = view.findViewById(R.id.Add_Work_Ticket_Button_Ignore)
        }
    }
}
