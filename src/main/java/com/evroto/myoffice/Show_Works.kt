/*
 * Lists the office's work records from the local Works_DB and lets the user narrow them by place
 * or client through two spinners. onCreate loads every record into All_Works, collects the
 * distinct places and clients, wires both spinners, and binds the RecyclerView adapter to
 * Live_List, which Filter refills from All_Works on every filter change. Because the adapter holds
 * the very same Live_List object, Filter must mutate it in place and then notify the adapter. For
 * users who pass the Admin check, a left swipe sends an inverted Status for that record through a
 * Firebase updateChildren call completed by ShowWorksChangeWorkStatusCompleteListener.
 */
package com.evroto.myoffice

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.crashlytics.android.Crashlytics
import com.google.firebase.database.FirebaseDatabase
import com.evroto.myoffice.Database.Work_Data
import com.evroto.myoffice.Database.Works_DB

import java.util.concurrent.atomic.AtomicReference

import kotlinx.android.synthetic.main.activity_show__works.*

class Show_Works : AppCompatActivity(), RecyclerItemTouchHelper.RecyclerItemTouchHelperListener {

    var WorkDB: Works_DB? = null
    // Full snapshot from WorkDB.Get_All; null until Setup_Data_Lists runs, and never filtered
    // itself, so Filter can always rebuild from it.
    var All_Works: ArrayList<Work_Data>? = null
    var Recycler_Adabter: Show_Work_Adapter? = null
    // Distinct client names in first-seen order, used as the selection spinner's items in client
    // mode.
    var Clints_List: MutableList<String> = ArrayList()
    var Places_List: MutableList<String> = ArrayList()
    // The rows actually shown; the adapter keeps a reference to this exact list, so it is cleared
    // and refilled, never reassigned.
    var Live_List: ArrayList<Work_Data> = ArrayList()
    // Holds "All", "Place" or "Client"; Filter treats any value other than "All" and "Place" as
    // client matching.
    var SearchBy = "All"
    // Value compared against Place or Client in Filter; reset to "None" when the mode returns to
    // "All".
    var SearchSelection = "None"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show__works)

        setSupportActionBar(Show_Works_Toolbar)
        Show_Works_Toolbar.setNavigationOnClickListener {
            finish()
        }

        // INVISIBLE rather than GONE keeps the spinner's layout space, so the row does not shift
        // when a mode is picked.
        Show_Works_Spinner_SearchSelection.visibility = View.INVISIBLE

        // The second and third labels are matched literally in Setup_SearchBy_Listener, so any
        // text change here must be made there too; the first label falls to that listener's else
        // branch.
        val Search_By = arrayOf("الكل", "المكان", "المُوكل")
        val SearchBy_Adapter = ArrayAdapter(this, R.layout.spinner_item, Search_By)
        Show_Works_Spinner_SearchBy.adapter = SearchBy_Adapter

        WorkDB = Works_DB(this)

        // Setup_RecyclerView must create Recycler_Adabter before Filter runs, because Filter
        // dereferences it with !!; the spinner's selection callbacks are delivered after layout,
        // once onCreate has finished.
        Setup_Data_Lists()
        Setup_SearchBy_Listener()
        Setup_SearchSelection_Listener()
        Setup_RecyclerView()
    }

    fun Setup_Data_Lists() {
        All_Works = WorkDB!!.Get_All()
        // With no records the spinners are hidden, so no filtering can be requested on an empty
        // list.
        if (All_Works!!.isEmpty()) {
            Show_Works_NoData.visibility = View.VISIBLE
            Show_Works_LinearLayout_Spinners.visibility = View.GONE
        } else {
            // Deduplication keeps first occurrence order; e.g. three works with places A, B, A
            // give Places_List [A, B].
            for (work in All_Works!!) {
                if (!Clints_List.contains(work.Client)) {
                    Clints_List.add(work.Client)
                }

                if (!Places_List.contains(work.Place)) {
                    Places_List.add(work.Place)
                }
            }
            Crashlytics.log(Log.INFO, "Show_Works => Setup_Data_Lists", "All_Office_Work_Count : " + All_Works!!.size)
            Crashlytics.log(Log.INFO, "Show_Works => Setup_Data_Lists", "Client_List_Count : " + Clints_List.size)
            Crashlytics.log(Log.INFO, "Show_Works => Setup_Data_Lists", "Place_List_Count : " + Places_List.size)
        }
    }

    fun Setup_SearchBy_Listener() {
        Show_Works_Spinner_SearchBy.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view1: View?, i: Int, l: Long) {
                // The label text, not the index i, decides the mode.
                val search_by = adapterView!!.getItemAtPosition(i).toString()
                Crashlytics.log(Log.INFO, "Show_Works => onItemSelected", "Search By : $search_by")
                when (search_by) {
                    "المكان" -> {
                        SearchBy = "Place"
                        Show_Works_Spinner_SearchSelection.visibility = View.VISIBLE
                        Show_Works_Spinner_SearchSelection.adapter = ArrayAdapter(this@Show_Works, R.layout.spinner_item, Places_List)
                        // Registers the selection listener again after the selection spinner gets
                        // its new adapter.
                        Setup_SearchSelection_Listener()
                    }
                    "المُوكل" -> {
                        SearchBy = "Client"
                        Show_Works_Spinner_SearchSelection.visibility = View.VISIBLE
                        Show_Works_Spinner_SearchSelection.adapter = ArrayAdapter(this@Show_Works, R.layout.spinner_item, Clints_List)
                        Setup_SearchSelection_Listener()
                    }
                    else -> {
                        // Resetting SearchSelection and calling Filter restores the full list.
                        SearchBy = "All"
                        SearchSelection = "None"
                        Show_Works_Spinner_SearchSelection.visibility = View.INVISIBLE
                        Filter()

                    }
                }
            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        }
    }

    fun Setup_SearchSelection_Listener() {
        Show_Works_Spinner_SearchSelection.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(adapterView: AdapterView<*>?, view: View?, i: Int, l: Long) {
                val Selection = adapterView!!.getItemAtPosition(i).toString()
                Crashlytics.log(Log.INFO, "Show_Works => onItemSelected", "Search Selection : $SearchSelection")

                // In "All" mode selection events leave the list untouched.
                if (SearchBy != "All") {
                    for (work in All_Works!!) {
                        Live_List.add(work)
                    }
                    // Both branches store the picked value; Filter reads SearchBy to choose which
                    // field is compared.
                    when (SearchBy) {
                        "Place" -> {
                            SearchSelection = Selection
                            Filter()
                        }
                        "Client" -> {
                            SearchSelection = Selection
                            Filter()
                        }
                    }
                }

            }

            override fun onNothingSelected(adapterView: AdapterView<*>?) {

            }
        }
    }

    // Rebuilds Live_List from All_Works by exact string match; e.g. SearchBy "Place",
    // SearchSelection "B" and works at places A, B, B leave the two B works in Live_List.
    fun Filter() {
        Crashlytics.log(Log.INFO, "Show_Works => Filter", "Filter By : $SearchBy = $SearchSelection")
        // Clearing first keeps repeated calls from stacking duplicates.
        Live_List.clear()
        if (SearchBy == "All") {
            for (work in All_Works!!) {
                Live_List.add(work)
            }
        } else {
            if (SearchBy == "Place")
                for (work in All_Works!!) {
                    if (work.Place == SearchSelection) {
                        Live_List.add(work)
                    }
                }
            else
                for (work in All_Works!!) {
                    if (work.Client == SearchSelection) {
                        Live_List.add(work)
                    }
                }
        }
        // A full refresh is used because the filtered set can differ in any position and size.
        Recycler_Adabter!!.notifyDataSetChanged()
    }

    fun Setup_RecyclerView() {
        Show_Works_RecyclerView.layoutManager = LinearLayoutManager(this)
        Show_Works_RecyclerView.itemAnimator = DefaultItemAnimator()
        Show_Works_RecyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // Passing Live_List itself is what lets Filter's in-place changes reach the adapter.
        Recycler_Adabter = Show_Work_Adapter(this, Live_List)
        Show_Works_RecyclerView.adapter = Recycler_Adabter
        // Swiping is attached only when Account_Powers returns true for "Admin"; a null result
        // throws here.
        if (Account_Powers(this, "Admin")!!) {
            // No drag directions and only LEFT swipes; each swipe is reported to this activity's
            // onSwiped.
            val itemTouchHelperCallback: ItemTouchHelper.SimpleCallback = RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this)
            ItemTouchHelper(itemTouchHelperCallback).attachToRecyclerView(Show_Works_RecyclerView)
        }

        Crashlytics.log(Log.INFO, "Show_Works => Setup_RecyclerView", "IiveList_Count : " + Live_List.size)
    }

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int, position: Int) {
        if (viewHolder is Show_Work_Adapter.MyViewHolder) {
            val work = Live_List[viewHolder.getAdapterPosition()]
            val adapterIndex = viewHolder.getAdapterPosition()
            // Sends the inverse of the current Status; the local record is not changed here, only
            // the row index is passed on for the completion listener.
            Change_Work_Status("Status", !work.Status, work.Work_ID, adapterIndex)
        }
    }

    // Shows a progress dialog, then writes a one-entry map {KEY: Value} under
    // Offices/<Office_Code>/Works/<Work_ID> when a network is available.
    fun Change_Work_Status(KEY: String, Value: Boolean, Work_ID: String, archivedItemIndex: Int) {
        val mdialog = progressdialog(this@Show_Works, "جاري تعديل البيانات")
        mdialog.show()
        val Office_Code = Office_Code(this@Show_Works)
        val OFFICE_LAWYERS_DATA = Get_Office_Lawyers(this@Show_Works)
        // Starts at 0 and is handed to the completion listener together with the other request
        // values.
        val i_Data = AtomicReference<Int?>()
        i_Data.set(0)
        val updates = HashMap<String, Any>()
        updates[KEY] = Value
        Crashlytics.log(Log.INFO, "Show_Works => Change_Work_Status", "Start Changing Status For $Work_ID From ${!Value} To ${Value} Office_Code : $Office_Code")
        if (isNetworkConnected(this@Show_Works))
            // Office_Code is asserted non-null only on this connected path.
            FirebaseDatabase.getInstance().getReference("Offices/$Office_Code/Works/$Work_ID").updateChildren(updates)
                    .addOnCompleteListener(ShowWorksChangeWorkStatusCompleteListener(this, OFFICE_LAWYERS_DATA, KEY, Value, Work_ID, mdialog, archivedItemIndex, Office_Code!!, updates, i_Data))
        else {
            mdialog.dismiss()
            // After a swipe ItemTouchHelper leaves the row moved away; notifying the item redraws
            // it in place with its unchanged Status.
            Recycler_Adabter!!.notifyItemChanged(archivedItemIndex)
            MDialog(this@Show_Works, "عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء")
        }
    }

    // Binds each Work_Data to a ticket view; Local_List is the activity's Live_List, so it
    // reflects Filter without a copy.
    class Show_Work_Adapter(var context: AppCompatActivity, var Local_List: ArrayList<Work_Data>) : RecyclerView.Adapter<Show_Work_Adapter.MyViewHolder>() {
        override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): MyViewHolder {
            return MyViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.show_works_ticket, viewGroup, false))
        }

        override fun getItemCount(): Int {
            return Local_List.size
        }

        override fun onBindViewHolder(myViewHolder: MyViewHolder, i: Int) {
            val work = Local_List[i]
            myViewHolder.client.text = work.Client
            // Each bind sets a fresh listener capturing this position's work, so recycled views
            // open the right record in Work_Details via the "Work_id" extra.
            myViewHolder.root_View.setOnClickListener {
                val intent = Intent(context, Work_Details::class.java)
                intent.putExtra("Work_id", work.Work_ID)
                Crashlytics.log(Log.INFO, "Show_Work_Adapter => onBindViewHolder", "Forwarding To Details Of ${work.Work_ID}")
                context.startActivity(intent)
            }
            myViewHolder.place.text = work.Place
            myViewHolder.subject.text = work.Subject
            // The disable label is shown only for records whose Status is false.
            if (work.Status)
                myViewHolder.disable.visibility = View.GONE
            else
                myViewHolder.disable.visibility = View.VISIBLE
        }

        /**
         * Toggles Status on the shared Work_Data object, so the same record inside All_Works
         * changes too, then redraws only that row.
         */
        fun Archive(Index: Int) {
            Local_List[Index].Status = !Local_List[Index].Status
            notifyItemChanged(Index)
        }

        /**
         * Looks up the ticket's views once per holder so onBindViewHolder avoids repeated
         * findViewById calls.
         */
        class MyViewHolder(ticket: View) : RecyclerView.ViewHolder(ticket) {
            val client: TextView = ticket.findViewById(R.id.Show_Work_Ticket_TextView_Client)
            val place: TextView = ticket.findViewById(R.id.Show_Work_Ticket_TextView_Place)
            val subject: TextView = ticket.findViewById(R.id.Show_Work_Ticket_TextView_Subject)
            val root_View: ConstraintLayout = ticket.findViewById(R.id.Show_Work_Ticket_ConstraintLayout_Root)
            val disable: TextView = ticket.findViewById(R.id.Show_Work_Ticket_TextView_Disable)
            val viewForeground: ConstraintLayout = ticket.findViewById(R.id.Show_Work_Ticket_ConstraintLayout_Forground)
        }
    }

}
