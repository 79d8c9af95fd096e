/*
 * Shows a lawyer's actions as a list of cards and lets the user edit or delete each one through
 * dialogs. The fragment reads the lawyer name and a date from its arguments. It loads actions from
 * Actions_DB: every action of that lawyer when Get_Admin returns true, otherwise only the actions
 * for that lawyer and date. For each action it looks up the work in Works_DB, which gives two
 * lists aligned by index. The nested adapter binds both lists into rows. Each row's edit button
 * opens a choice or text dialog, and the dialog's button listener receives the dialog, the action,
 * its row position and the adapter.
 */
package com.evroto.myoffice

import android.app.DatePickerDialog
import android.content.Context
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
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.crashlytics.android.Crashlytics
import com.google.firebase.database.FirebaseDatabase
import com.evroto.myoffice.Database.Actions_DB
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Lawyers_DB
import com.evroto.myoffice.Database.Work_Data
import com.evroto.myoffice.Database.Works_DB
import java.sql.Timestamp
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.concurrent.atomic.AtomicReference

/**
 * The no-argument constructor is the one the system uses to re-create the fragment, so every value
 * the fragment needs must come from arguments rather than from constructor fields.
 */
class Calender_Fragment() : Fragment() {
    /**
     * Puts the name and the date into the arguments Bundle. With the defaults, the name is an
     * empty string and the date is 1.
     */
    constructor(Lawyer_Name: String = "", context: AppCompatActivity, Date: Long = 1) : this() {
        // Kept as arguments, so a page the system re-creates gets them back
        arguments = Bundle().apply { putString("Lawyer_Name", Lawyer_Name); putLong("Date", Date) }
    }
    /**
     * requireArguments throws if the fragment was built without arguments, and the !! throws if
     * the Bundle has no "Lawyer_Name" key. Create the fragment through the secondary constructor.
     */
    val Lawyer_Name: String get() = requireArguments().getString("Lawyer_Name")!!
    /**
     * Read on each access from the hosting activity. It throws if the fragment is not attached, or
     * if the activity is not an AppCompatActivity, so it may only be used between attach and
     * detach.
     */
    val context: AppCompatActivity get() = requireActivity() as AppCompatActivity
    /**
     * getLong returns 0 when the key is absent, so a fragment missing this argument queries for
     * date 0 instead of failing.
     */
    val Date: Long get() = requireArguments().getLong("Date")

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_calender, container, false)

    }

    /**
     * Setup_Data calls requireView, so it can only run from here or later, once onCreateView has
     * returned the inflated layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Setup Data
        Setup_Data()
    }

    /**
     * Fills the RecyclerView once per view creation and does not reload on its own. The two
     * branches differ only in which Actions_DB query they run, and any change to the no-data
     * handling or the list building must be made in both.
     */
    fun Setup_Data() {
        val Works_DB_Obj = Works_DB(context)
        val Actions_DB_Obj = Actions_DB(context)
        // The layout manager is set before either branch, so the empty case and the filled case
        // both leave the RecyclerView in a usable state.
        requireView().findViewById<RecyclerView>(R.id.Calender_Fragment_RecyclerView).layoutManager = LinearLayoutManager(
            context,
            LinearLayoutManager.VERTICAL,
            false
        )
        // The admin path ignores Date and lists all of the lawyer's actions; the other path
        // restricts them to the single Date value.
        if (Get_Admin(context)) {
            val Action_Data_List =
                Actions_DB_Obj.Get_All_Actions_By_Lawyer_Name(Lawyer_Name)
            Crashlytics.log(
                Log.INFO,
                "Calender_Fragment => Setup_Data",
                "Lawyer_Actions_Count : " + Action_Data_List.size
            )
            // An empty result shows the no-data view and removes the list from layout, and no
            // adapter is attached in that case.
            if (Action_Data_List.isEmpty())
            {
                requireView().findViewById<View>(R.id.Calender_Fragment_Nodata).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.Calender_Fragment_RecyclerView).visibility = View.GONE
            } else
            {
                // Builds a list parallel to Action_Data_List: entry i is the work that action i
                // belongs to. For example, actions with Work_IDs 7, 7, 9 give three entries, the
                // work with id 7 twice and then the work with id 9. The adapter depends on this
                // index alignment.
                val Works_Data_List = arrayListOf<Work_Data>()
                for (Data in Action_Data_List)
                {
                    Works_Data_List.add(Works_DB_Obj.Get_Work_By_ID(Data.Work_ID))
                }
                // This count always equals the action count, because exactly one lookup is added
                // per action.
                Crashlytics.log(
                    Log.INFO,
                    "Calender_Fragment => Setup_Data",
                    "Works_Data_Count : " + Works_Data_List.size
                )
                requireView().findViewById<RecyclerView>(R.id.Calender_Fragment_RecyclerView).adapter = Calender_Fragment_Adapter(
                    Action_Data_List,
                    Works_Data_List,
                    context,
                    Actions_DB_Obj
                )
            }
        } else {
            // The non-admin query is keyed by both the lawyer name and the Date argument, so the
            // same lawyer sees different lists on different dates.
            val Action_Data_List =
                Actions_DB_Obj.Get_Actions_By_Date_And_Name(
                    Lawyer_Name,
                    Date
                )
            Crashlytics.log(
                Log.INFO,
                "Calender_Fragment => Setup_Data",
                "Lawyer_Actions_Count : " + Action_Data_List.size
            )
            if (Action_Data_List.isEmpty())
            {
                requireView().findViewById<View>(R.id.Calender_Fragment_Nodata).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.Calender_Fragment_RecyclerView).visibility = View.GONE
            } else
            {
                // Same index-aligned construction as the admin branch, so row i pairs action i
                // with its work.
                val Works_Data_List = arrayListOf<Work_Data>()
                for (Data in Action_Data_List)
                {
                    Works_Data_List.add(Works_DB_Obj.Get_Work_By_ID(Data.Work_ID))
                }
                Crashlytics.log(
                    Log.INFO,
                    "Calender_Fragment => Setup_Data",
                    "Works_Data_Count : " + Works_Data_List.size
                )
                requireView().findViewById<RecyclerView>(R.id.Calender_Fragment_RecyclerView).adapter = Calender_Fragment_Adapter(
                    Action_Data_List,
                    Works_Data_List,
                    context,
                    Actions_DB_Obj
                )
            }
        }
    }

    /**
     * Binds two parallel lists: Action_Data_List[i] and Works_Data_List[i] describe the same row.
     * Every removal or insertion must touch both lists at the same index, otherwise rows show the
     * wrong client and subject. actionDbObj is shared by all rows for writes back to the database.
     */
    class Calender_Fragment_Adapter(
        val Action_Data_List: ArrayList<Actions_Data>,
        val Works_Data_List: ArrayList<Work_Data>,
        val context: AppCompatActivity,
        val actionDbObj: Actions_DB
    ): RecyclerView.Adapter<Calender_Fragment_Adapter.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            // Each row is inflated from show_calendar_ticket without attaching it to the parent;
            // RecyclerView attaches it itself.
            return ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.show_calendar_ticket, parent, false))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            // Both lookups use the same position. A Works_Data_List shorter than Action_Data_List
            // would throw here, because getItemCount counts only actions.
            val Action_Data = Action_Data_List[position]
            val Work_Data = Works_Data_List[position]

            // Timestamp.toString renders the millis in the device's default time zone as
            // "yyyy-mm-dd hh:mm:ss.f...". Taking the part before the first space and swapping
            // dashes gives "yyyy/mm/dd", so the time of day is dropped.
            val Action_Date: String =
                Timestamp(Action_Data.Date).toString()
            val Action_Date_Splited = Action_Date.split(" ")
            val Final_Action_Date = Action_Date_Splited[0].replace("-", "/")

            holder.Client.text = Work_Data.Client
            holder.Place.text = Action_Data.Place
            holder.Cost.text = Action_Data.Cost.toString()
            holder.Date.text = Final_Action_Date
            holder.Note.text = Action_Data.Note
            holder.Request.text = Action_Data.Request
            holder.Result.text = Action_Data.Result
            holder.Subject.text = Work_Data.Subject

            // The listener captures Action_Data and position at bind time. It stays correct only
            // while the row is rebound after items shift, which is why DeleteItem notifies the
            // whole range.
            holder.Edit_Button.setOnClickListener {

                // For admins, an action whose result still equals the placeholder literal gets the
                // full menu of changes; any other result allows only a note edit. For non-admins,
                // only actions whose result differs from that literal can be edited, and only
                // their result. A non-admin tapping a placeholder row gets no dialog.
                if (Get_Admin(context))
                {
                    if (Action_Data.Result == "لم يتم بعد")
                        Admin_Edit_Action(Action_Data, position)
                    else
                        Edit_Action_Note(Action_Data, position)
                }
                else if (Action_Data.Result != "لم يتم بعد")
                {
                    Edit_Action_Result(Action_Data, position)
                }
            }
        }

        /**
         * Offers six choices in a single-choice list. The Next button's listener receives the
         * dialog, the choice adapter, this adapter, the action and its row position, so it must
         * match each choice by the order in which the strings are added below.
         */
        fun Admin_Edit_Action(Action_Data: Actions_Data, position: Int) {
            val Single_Choice_Dialog_Object = My_Dialog(context, R.layout.single_choice_dialog)
            val data = arrayListOf<String>()
            data.add("تعديل المطلوب")
            data.add("تعديل الملاحظات")
            data.add("تعديل التاريخ")
            data.add("تعديل المحامي")
            data.add("تعديل المكان")
            data.add("حذف العمل")
            val Single_Choice_Dialog_Object_Title: TextView = Single_Choice_Dialog_Object.findViewById(R.id.Single_Choice_Dialog_TextView_Title)
            Single_Choice_Dialog_Object_Title.text = "اختار الاجراء"
            // Both findViewById calls return the same RecyclerView. The layout manager set here is
            // therefore the one the adapter attached below runs with.
            val recyclerView: RecyclerView = Single_Choice_Dialog_Object.findViewById(R.id.Single_Choice_Dialog_RecyclerView)
            recyclerView.layoutManager = LinearLayoutManager(Single_Choice_Dialog_Object.context,
                LinearLayoutManager.VERTICAL,
                false)
            val Single_Choice_Dialog_RecyclerView: RecyclerView = Single_Choice_Dialog_Object.findViewById(R.id.Single_Choice_Dialog_RecyclerView)
            val Single_Choice_dialog_adabter_Object =
                Single_Choice_Dialog_adabter(
                    data,
                    Single_Choice_Dialog_RecyclerView
                )
            Single_Choice_Dialog_RecyclerView.adapter = Single_Choice_dialog_adabter_Object
            // The Next button is the only place the choice is acted on. Closing the dialog by
            // touching outside or pressing back, which the two calls below allow, changes nothing.
            Single_Choice_Dialog_Object.findViewById<Button>(R.id.Single_Choice_Dialog_Button_Next).setOnClickListener(
                CalenderFragmentAdminEditActionClickListener(
                    Single_Choice_Dialog_Object,
                    Single_Choice_dialog_adabter_Object,
                    this,
                    Action_Data,
                    position
                )
            )
            Single_Choice_Dialog_Object.setCanceledOnTouchOutside(true)
            Single_Choice_Dialog_Object.setCancelable(true)
            Single_Choice_Dialog_Object.show()
        }

        /**
         * Loads the action's work up front so that the cost listener receives both the action and
         * its work together with the Works_DB instance.
         */
        fun Edit_Action_Cost(Action_Data: Actions_Data, position: Int) {
            val Works_DB_Object = Works_DB(context)
            val Work_Data_Object =
                Works_DB_Object.Get_Work_By_ID(Action_Data.Work_ID)
            // Both are filled in by the dialog's button listener
            val Check = AtomicReference<Int?>(null)
            val CheckFlag = AtomicReference<Int?>(null)
            val action_normal_note_dialog = My_Dialog(context, R.layout.edittext_dialog)
            action_normal_note_dialog.findViewById<TextView>(R.id.EditText_Dialog_TextView_Title).visibility = View.VISIBLE
            action_normal_note_dialog.findViewById<TextView>(R.id.EditText_Dialog_TextView_Title).text = "تعديل التكلفة"
            // Prefilled with the current cost as text, for example 150 becomes "150", so the user
            // edits the existing value rather than typing from empty.
            action_normal_note_dialog.findViewById<AutoCompleteTextView>(
                R.id.EditText_Dialog_AutoCompleteTextView).setText(
                Action_Data.Cost.toString()
            )
            action_normal_note_dialog.findViewById<Button>(R.id.EditText_Dialog_button).setOnClickListener(
                CalenderFragmentEditActionCostClickListener(
                    action_normal_note_dialog,
                    this,
                    Action_Data,
                    Check,
                    CheckFlag,
                    Work_Data_Object,
                    position,
                    Works_DB_Object
                )
            )
            action_normal_note_dialog.setCanceledOnTouchOutside(true)
            action_normal_note_dialog.setCancelable(true)
            action_normal_note_dialog.show()
        }

        /**
         * Removes the row from both lists at the same index to keep them aligned, then rebinds
         * every remaining row. Rows after the removed one move up one index, and their click
         * listeners must capture the new positions. For example, removing row 1 of 4 leaves three
         * rows whose positions are re-bound as 0, 1 and 2.
         */
        fun DeleteItem(position: Int) {
            Action_Data_List.removeAt(position)
            Works_Data_List.removeAt(position)
            notifyItemRemoved(position)
            notifyItemRangeChanged(0, Action_Data_List.size)
            if (Action_Data_List.isEmpty())
            {
            }
        }

        /**
         * The progress dialog is shown before the network check, so both branches are responsible
         * for dismissing it. When online, the completion listener receives the dialog and handles
         * it there.
         */
        fun Delete_Action(Action_Data: Actions_Data, position: Int) {
            val Delete_Action_Progressdialog = progressdialog(context,"جاري حدف العمل")
            Delete_Action_Progressdialog.show()
            if (isNetworkConnected(context)) {
                Crashlytics.log(
                    Log.INFO,
                    "Calender_Fragment_Adapter => Delete_Action",
                    "Start Removing Action: " + Action_Data.Action_ID + " From Work " + Action_Data.Work_ID
                )
                // Deletes only this action's node under its work, at Offices/<office
                // code>/Works/<Work_ID>/Actions/<Action_ID>. The work and its other actions are
                // left in place. The local lists are not changed here.
                FirebaseDatabase.getInstance()
                    .getReference("Offices/" + Office_Code(context) + "/Works/" + Action_Data.Work_ID + "/Actions/" + Action_Data.Action_ID)
                    .removeValue()
                    .addOnCompleteListener(
                        CalenderFragmentDeleteActionCompleteListener(
                            this,
                            Action_Data,
                            position,
                            Delete_Action_Progressdialog
                        )
                    )
            } else {
                // Offline, nothing is sent, and the user sees a message that an internet
                // connection is needed for this action.
                MDialog(
                    context, "عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء"
                )
                Delete_Action_Progressdialog.dismiss()
            }
        }

        /**
         * Opens a date picker that starts on today's date, not on the action's current date.
         */
        fun Edit_Action_Date(Action_Data: Actions_Data, position: Int) {
            val New_Calendar =
                Calendar.getInstance()
            var New_Date: Long? = null
            // DatePicker months are zero-based, as are GregorianCalendar's, so Month passes
            // through unchanged. For example, picking the fifth day of the third month gives Month
            // = 2. The result is local midnight of that day in millis.
            val callBack = DatePickerDialog.OnDateSetListener { view, Year, Month, Day_Of_Month ->
                New_Date = GregorianCalendar(Year, Month, Day_Of_Month).timeInMillis
                if (isNetworkConnected(context)) {
                    Crashlytics.log(
                        Log.INFO,
                        "Calender_Fragment_adabter => onDateSet",
                        "New Data is : $New_Date"
                    )
                    // The in-memory list is updated before the Firebase write is started, so a
                    // rebind after this shows the new date even though the write has not yet
                    // finished. Edit_Action_FB receives the field name "Date", the value, this
                    // adapter and the position.
                    Action_Data_List[position].Date = New_Date as Long
                    actionDbObj.Edit_Action_FB(
                        Action_Data,
                        "Date",
                        New_Date!!,
                        this,
                        position
                    )
                } else {
                    // Offline, neither the list nor Firebase is changed.
                    MDialog(
                        context,
                        "عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء"
                    )
                }
            }
            val dialog = context?.let {
                MyDatePickerDialog(
                    it, callBack,
                    New_Calendar
                        .get(Calendar.YEAR),
                    New_Calendar
                        .get(Calendar.MONTH),
                    New_Calendar
                        .get(Calendar.DAY_OF_MONTH)
                )
            }
            dialog?.setPermanentTitle("اختار اليوم")
            dialog?.show()
        }

        /**
         * DatePickerDialog subclass used only to set a title on the picker before it is shown.
         */
        inner class MyDatePickerDialog(
            context: Context, callBack: DatePickerDialog.OnDateSetListener, year: Int, monthOfYear: Int,
            dayOfMonth: Int
        ) :
            DatePickerDialog(context, callBack, year, monthOfYear, dayOfMonth) {
            fun setPermanentTitle(title: String) {
                setTitle(title)
            }

        }

        /**
         * The picker lists only lawyers other than the action's current one. For example, lawyers
         * A, B and C with the action assigned to B give the choices A and C. New_Name is passed to
         * the listener so it can store the chosen name.
         */
        fun Edit_Action_Lawyer(Action_Data: Actions_Data, position: Int) {
            val New_Name = AtomicReference<String?>(null)
            val lawyers_db_obj = Lawyers_DB(context)
            val lawyers_list = lawyers_db_obj.Get_All_Lawyer_With_Me()
            val lawyers_name = arrayListOf<String>()
            for (data in lawyers_list) {
                if (Action_Data.Lawyer != data.Lawyer_Name) {
                    lawyers_name.add(data.Lawyer_Name)
                }
            }
            // When no other lawyer exists, only a message dialog is shown and no picker opens.
            if (lawyers_name.isEmpty()) {
                MDialog(context, "\ufefb يوجد محامين بالمكتب لتوكيل العمل اليهم")
            } else {
                val Single_Choice_Dialog_Object = My_Dialog(context, R.layout.single_choice_dialog)
                val Single_Choice_Dialog_Object_Title: TextView = Single_Choice_Dialog_Object.findViewById(R.id.Single_Choice_Dialog_TextView_Title)
                Single_Choice_Dialog_Object_Title.text = "اختر اسم المحامي"
                val recyclerView: RecyclerView = Single_Choice_Dialog_Object.findViewById(R.id.Single_Choice_Dialog_RecyclerView)
                recyclerView.layoutManager = LinearLayoutManager(Single_Choice_Dialog_Object.context,
                    LinearLayoutManager.VERTICAL,
                    false)
                val Single_Choice_Dialog_RecyclerView: RecyclerView = Single_Choice_Dialog_Object.findViewById(R.id.Single_Choice_Dialog_RecyclerView)
                val Single_Choice_dialog_adabter_Object =
                    Single_Choice_Dialog_adabter(
                        lawyers_name,
                        Single_Choice_Dialog_RecyclerView
                    )
                Single_Choice_Dialog_RecyclerView.adapter = Single_Choice_dialog_adabter_Object
                Single_Choice_Dialog_Object.findViewById<Button>(R.id.Single_Choice_Dialog_Button_Next).setOnClickListener(
                    CalenderFragmentEditActionLawyerClickListener(
                        Single_Choice_Dialog_Object,
                        Single_Choice_dialog_adabter_Object,
                        this,
                        lawyers_name,
                        New_Name,
                        Action_Data,
                        position
                    )
                )
                Single_Choice_Dialog_Object.setCanceledOnTouchOutside(true)
                Single_Choice_Dialog_Object.setCancelable(true)
                Single_Choice_Dialog_Object.show()
            }
        }

        /**
         * Prefills the current result. The entered text is read only when the dialog's button is
         * pressed, by the listener that also gets New_Result and the row position.
         */
        fun Edit_Action_Result(Action_Data: Actions_Data, position: Int) {
            val New_Result = AtomicReference<String?>(null)
            val action_normal_result_dialog = My_Dialog(context, R.layout.edittext_dialog)
            action_normal_result_dialog.findViewById<TextView>(R.id.EditText_Dialog_TextView_Title).visibility = View.VISIBLE
            action_normal_result_dialog.findViewById<TextView>(R.id.EditText_Dialog_TextView_Title).text = "تعديل النتيجة"
            action_normal_result_dialog.findViewById<AutoCompleteTextView>(R.id.EditText_Dialog_AutoCompleteTextView).setText(
                Action_Data.Result
            )
            action_normal_result_dialog.findViewById<Button>(R.id.EditText_Dialog_button).setOnClickListener(
                CalenderFragmentEditActionResultClickListener(
                    action_normal_result_dialog,
                    this,
                    Action_Data,
                    New_Result,
                    position
                )
            )
            action_normal_result_dialog.setCanceledOnTouchOutside(true)
            action_normal_result_dialog.setCancelable(true)
            action_normal_result_dialog.show()
        }

        /**
         * Suggestions come from the Place of every work in Works_DB, not only this lawyer's works.
         * Each work adds one entry, so a place shared by several works appears as several
         * suggestions.
         */
        fun Edit_Action_Place(Action_Data: Actions_Data, position: Int) {
            val stringlist: ArrayList<String> = arrayListOf()
            val New_Place = AtomicReference<String?>(null)
            val All_Works = Works_DB(context).Get_All()
            val new_action_place_dialog_autocompletetextview_local_adabter: ArrayAdapter<String>
            for (Data in All_Works)
            {
                stringlist.add(Data.Place)
            }
            new_action_place_dialog_autocompletetextview_local_adabter = ArrayAdapter(
                context, android.R.layout.simple_list_item_1,
                stringlist
            )
            val action_normal_place_dialog = My_Dialog(context, R.layout.edittext_dialog)
            action_normal_place_dialog.findViewById<TextView>(R.id.EditText_Dialog_TextView_Title).visibility = View.VISIBLE
            action_normal_place_dialog.findViewById<TextView>(R.id.EditText_Dialog_TextView_Title).text = "تعديل مكان العمل"
            action_normal_place_dialog.findViewById<AutoCompleteTextView>(
                R.id.EditText_Dialog_AutoCompleteTextView).setText(
                Action_Data.Place
            )
            action_normal_place_dialog.findViewById<AutoCompleteTextView>(
                R.id.EditText_Dialog_AutoCompleteTextView).setAdapter(
                new_action_place_dialog_autocompletetextview_local_adabter
            )
            // The listener also receives the suggestion adapter along with the dialog, action,
            // holder for the new place and position.
            action_normal_place_dialog.findViewById<Button>(R.id.EditText_Dialog_button).setOnClickListener(
                CalenderFragmentEditActionPlaceClickListener(
                    action_normal_place_dialog,
                    this,
                    Action_Data,
                    new_action_place_dialog_autocompletetextview_local_adabter,
                    New_Place,
                    position
                )
            )
            action_normal_place_dialog.setCanceledOnTouchOutside(true)
            action_normal_place_dialog.setCancelable(true)
            action_normal_place_dialog.show()
        }

        /**
         * Same edit-text dialog as the result and place edits, prefilled with the current note. It
         * is the only edit admins get for actions whose result is no longer the placeholder
         * literal.
         */
        fun Edit_Action_Note(Action_Data: Actions_Data, position: Int) {
            val New_Note = AtomicReference<String?>(null)
            val action_normal_note_dialog = My_Dialog(context, R.layout.edittext_dialog)
            action_normal_note_dialog.findViewById<TextView>(R.id.EditText_Dialog_TextView_Title).visibility = View.VISIBLE
            action_normal_note_dialog.findViewById<TextView>(R.id.EditText_Dialog_TextView_Title).text = "تعديل الملاحظات"
            action_normal_note_dialog.findViewById<AutoCompleteTextView>(
                R.id.EditText_Dialog_AutoCompleteTextView).setText(
                Action_Data.Note
            )
            action_normal_note_dialog.findViewById<Button>(R.id.EditText_Dialog_button).setOnClickListener(
                CalenderFragmentEditActionNoteClickListener(
                    action_normal_note_dialog,
                    this,
                    Action_Data,
                    New_Note,
                    position
                )
            )
            action_normal_note_dialog.setCanceledOnTouchOutside(true)
            action_normal_note_dialog.setCancelable(true)
            action_normal_note_dialog.show()
        }

        fun Edit_Action_Request(Action_Data: Actions_Data, position: Int) {
            // A fixed list of request phrases used only as autocomplete suggestions. An
            // AutoCompleteTextView still accepts any typed text, so a request does not have to be
            // one of these.
            val Actions_Requests = arrayOf(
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
                "شهادة من واقع الجدول في المحضر رقم"
            )
            var new_action_request_dialog_autocompletetextview_local_adabter =
                ArrayAdapter(
                    context, android.R.layout.simple_list_item_1,
                    Actions_Requests
                )
            val New_Request = AtomicReference<String?>(null)
            val action_normal_request_dialog = My_Dialog(context, R.layout.edittext_dialog)
            action_normal_request_dialog.findViewById<TextView>(R.id.EditText_Dialog_TextView_Title).visibility = View.VISIBLE
            action_normal_request_dialog.findViewById<TextView>(R.id.EditText_Dialog_TextView_Title).text = "تعديل المطلوب"
            action_normal_request_dialog.findViewById<AutoCompleteTextView>(
                R.id.EditText_Dialog_AutoCompleteTextView).setText(
                Action_Data.Request
            )
            action_normal_request_dialog.findViewById<AutoCompleteTextView>(
                R.id.EditText_Dialog_AutoCompleteTextView).setAdapter(
                new_action_request_dialog_autocompletetextview_local_adabter
            )
            action_normal_request_dialog.findViewById<Button>(R.id.EditText_Dialog_button).setOnClickListener(
                CalenderFragmentEditActionRequestClickListener(
                    action_normal_request_dialog,
                    this,
                    Action_Data,
                    new_action_request_dialog_autocompletetextview_local_adabter,
                    New_Request,
                    position
                )
            )
            action_normal_request_dialog.setCanceledOnTouchOutside(true)
            action_normal_request_dialog.setCancelable(true)
            action_normal_request_dialog.show()
        }

        /**
         * Offers two choices, the result and the cost, handled by
         * CalenderFragmentLawyerEditActionClickListener. As with the admin menu, the listener sees
         * the choices in the order in which they are added here.
         */
        fun Lawyer_Edit_Action(Action_Data: Actions_Data, position: Int) {
            val Single_Choice_Dialog_Object = My_Dialog(context, R.layout.single_choice_dialog)
            val data = arrayListOf<String>()
            data.add("النتيجة")
            data.add("التكلفة")
            val Single_Choice_Dialog_Object_Title: TextView = Single_Choice_Dialog_Object.findViewById(R.id.Single_Choice_Dialog_TextView_Title)
            Single_Choice_Dialog_Object_Title.text = "اختار البيان المطلوب تعديلة"
            val recyclerView: RecyclerView = Single_Choice_Dialog_Object.findViewById(R.id.Single_Choice_Dialog_RecyclerView)
            recyclerView.layoutManager = LinearLayoutManager(
                Single_Choice_Dialog_Object.context,
                LinearLayoutManager.VERTICAL,
                false
            )
            val Single_Choice_Dialog_RecyclerView: RecyclerView = Single_Choice_Dialog_Object.findViewById(R.id.Single_Choice_Dialog_RecyclerView)
            val Single_Choice_dialog_adabter_Object =
                Single_Choice_Dialog_adabter(
                    data,
                    Single_Choice_Dialog_RecyclerView
                )
            Single_Choice_Dialog_RecyclerView.adapter = Single_Choice_dialog_adabter_Object
            Single_Choice_Dialog_Object.findViewById<Button>(R.id.Single_Choice_Dialog_Button_Next).setOnClickListener(
                CalenderFragmentLawyerEditActionClickListener(
                    Single_Choice_Dialog_Object,
                    Single_Choice_dialog_adabter_Object,
                    this,
                    Action_Data,
                    position
                )
            )
            Single_Choice_Dialog_Object.setCanceledOnTouchOutside(true)
            Single_Choice_Dialog_Object.setCancelable(true)
            Single_Choice_Dialog_Object.show()
        }

        /**
         * The row count comes only from the action list; the work list must stay at least as long
         * for binding to succeed.
         */
        override fun getItemCount(): Int {
            return Action_Data_List.size
        }

        /**
         * Looks up every view of a row once, when the holder is created, so binding only sets text
         * and listeners.
         */
        class ViewHolder(view: View): RecyclerView.ViewHolder(view) {
            val CardView: CardView = view.findViewById(R.id.Show_Calendar_Ticket_CardView)
            val Client: TextView = view.findViewById(R.id.Show_Calendar_Ticket_TextView_Client)
            val Place: TextView = view.findViewById(R.id.Show_Calendar_Ticket_TextView_Place)
            val Cost: TextView = view.findViewById(R.id.Show_Calendar_Ticket_TextView_Cost)
            val Date: TextView = view.findViewById(R.id.Show_Calendar_Ticket_TextView_Date)
            val Note: TextView = view.findViewById(R.id.Show_Calendar_Ticket_TextView_Note)
            val Request: TextView = view.findViewById(R.id.Show_Calendar_Ticket_TextView_Request)
            val Result: TextView = view.findViewById(R.id.Show_Calendar_Ticket_TextView_Result)
            val Subject: TextView = view.findViewById(R.id.Show_Calendar_Ticket_TextView_Subject)
            val Edit_Button: Button = view.findViewById(R.id.Show_Calender_Ticket_Edit)
        }
    }

}
