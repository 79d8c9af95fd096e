/*
 * Shows a lawyer's dashboard: the current balance, plus two lists of actions matched to the
 * lawyer's name, one for the Get_toDay_Mill() date and one for the Get_toDay_Mill(1) date, with
 * one entry kept per place. onCreate sets the balance text, sets up the toolbar and bottom sheet,
 * then builds both lists once through Get_My_Actions. onResume sets the balance again, but the
 * lists are not rebuilt. Layout click handlers open other screens and expand or collapse the two
 * list sections, and the bottom sheet fades the dashboard sections while it is dragged.
 */
package com.evroto.myoffice

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.crashlytics.android.Crashlytics
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.evroto.myoffice.Database.Actions_DB
import com.evroto.myoffice.Database.Actions_Data

class Lawyer_Dashboard : AppCompatActivity()
{
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lawyer__dashboard)
        //-----------------------------
        val balance = Get_Balance(this)!!
        findViewById<TextView>(R.id.Lawyer_Dashboard_TextView_YourBalance).text = "رصيدك الحالي : $balance"
        //-----------------------------
        setSupportActionBar(findViewById<Toolbar>(R.id.Lawyer_Dashboard_Toolbar))
        // Must come after setContentView, because the bottom sheet and every view it fades are
        // looked up by id in this layout.
        SetUp_BottomSheetBehavior()
        Get_My_Actions()
    }

    fun SetUp_BottomSheetBehavior()
    {
        // onSlide hides the app bar and the three section roots, and onStateChanged shows them
        // again. The two callbacks work as a pair.
        val bottomSheet = findViewById<ConstraintLayout>(R.id.Lawyer_Dashboard_Bottom_Sheet)
        BottomSheetBehavior.from<ConstraintLayout>(bottomSheet).apply {
            setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback()
            {
                override fun onStateChanged(bottomSheet: View, newState: Int)
                {
                    when (newState)
                    {
                        // Only the collapsed state restores the views. If the sheet stops expanded
                        // or in any other state, the sections stay faded out at alpha 0.
                        BottomSheetBehavior.STATE_COLLAPSED ->
                        {
                            findViewById<AppBarLayout>(R.id.appbar).animate().alpha(1f).setDuration(500).start()

                            findViewById<LinearLayout>(R.id.Lawyer_Dashboard_LinearLayout_Root_NextDayWorks).animate().alpha(
                                1f
                            ).setDuration(500).start()
                            findViewById<LinearLayout>(R.id.Lawyer_Dashboard_LinearLayout_Root_CurrentDayWorks).animate().alpha(
                                1f
                            ).setDuration(500).start()
                            findViewById<LinearLayout>(R.id.Lawyer_Dashboard_LinearLayout_Root_LawyerBalance).animate().alpha(
                                1f
                            ).setDuration(500).start()
                        }
                    }
                }

                override fun onSlide(bottomSheet: View, slideOffset: Float)
                {
                    // onSlide runs many times during one drag, and each call starts a new 500 ms
                    // fade to 0. The fade ignores slideOffset, so even a small drag hides the
                    // views completely.
                    findViewById<AppBarLayout>(R.id.appbar).animate().alpha(0f).setDuration(500).start()

                    findViewById<LinearLayout>(R.id.Lawyer_Dashboard_LinearLayout_Root_NextDayWorks).animate().alpha(0f)
                        .setDuration(500).start()
                    findViewById<LinearLayout>(R.id.Lawyer_Dashboard_LinearLayout_Root_CurrentDayWorks).animate().alpha(0f)
                        .setDuration(500).start()
                    findViewById<LinearLayout>(R.id.Lawyer_Dashboard_LinearLayout_Root_LawyerBalance).animate().alpha(0f)
                        .setDuration(500).start()
                }
            })
        }
    }

    fun Get_My_Actions()
    {
        // Reads every stored action and filters it in memory. The log below records the unfiltered
        // count.
        val DB = Actions_DB(this)
        val All_Actions = DB.Get_All_Actions()
        val Lawyer_Name = Account_Data(this, "Name")
        // Each day has two lists. The Actions_Data list feeds the adapter, and the String list
        // holds the places already taken, so a place is added only once.
        val current_Actions_to_Friends         = arrayListOf<Actions_Data>()
        val current_Actions_to_Places_Threads  = arrayListOf<String>()
        val Next_Actions_to_Friends            = arrayListOf<Actions_Data>()
        val Next_Actions_to_Places_Threads     = arrayListOf<String>()

        Crashlytics.log(Log.INFO, "Lawyer_Dashboard => Get_My_Actions", "Actions_Data_Count = ${All_Actions.size}")

        //-----------------------------  ترتيب الأعمال
        All_Actions.forEach {
            // Dates must match exactly, and the lawyer must equal the account "Name". Because of
            // the else-if, an action that matches the first date is never checked against the
            // second.
            if (it.Date == Get_toDay_Mill() && it.Lawyer == Lawyer_Name)
            {
                // Only the first action for each place is kept, in database order. For example,
                // today's actions A (place X), B (place X) and C (place Y) give the list [A, C].
                if (!current_Actions_to_Places_Threads.contains(it.Place))
                {
                    current_Actions_to_Places_Threads.add(it.Place)
                    current_Actions_to_Friends.add(it)
                }
            }
            else if (it.Date == Get_toDay_Mill(1) && it.Lawyer == Lawyer_Name)
            {
                if (!Next_Actions_to_Places_Threads.contains(it.Place))
                {
                    Next_Actions_to_Places_Threads.add(it.Place)
                    Next_Actions_to_Friends.add(it)
                }
            }
        }
        // These counts are taken after the per-place filter, so they can be lower than the number
        // of matching actions.
        Crashlytics.log(Log.INFO, "Lawyer_Dashboard => Get_My_Actions", "Next_Day_Actions_Count : ${Next_Actions_to_Friends.size}")
        Crashlytics.log(Log.INFO, "Lawyer_Dashboard => Get_My_Actions", "Current_Day_Actions_Count : ${current_Actions_to_Friends.size}")
        //============================ Next_Day_Actions_Lawyer =================================
        if (Next_Actions_to_Friends.isEmpty())
        {
            // When the list is empty, the RecyclerView gets no adapter and is hidden, and the
            // no-data view is shown in its place.
            findViewById<RecyclerView>(R.id.Lawyer_Dashboard_RecyclerView_NextDayWorks).visibility = View.GONE
            findViewById<View>(R.id.Lawyer_Dashboard_NoData_NextDayWorks).visibility = View.VISIBLE
        }
        else
        {
            findViewById<RecyclerView>(R.id.Lawyer_Dashboard_RecyclerView_NextDayWorks).apply {
                // The manager and adapter are set only here, in a single pass. New actions will
                // not appear until onCreate runs again.
                layoutManager = LinearLayoutManager(this@Lawyer_Dashboard, LinearLayoutManager.VERTICAL, false)
                adapter = Next_Day_Adapter_Lawyer(Next_Actions_to_Friends)
            }

        }
        //============================ Current_Day_Actions_Lawyer ==============================
        if (current_Actions_to_Friends.isEmpty())
        {
            // The current-day section follows the same empty or filled rule as the next-day
            // section above.
            findViewById<RecyclerView>(R.id.Lawyer_Dashboard_RecyclerView_CurrentDayWorks).visibility = View.GONE
            findViewById<View>(R.id.Lawyer_Dashbord_NoData_CurrentDayWork).visibility = View.VISIBLE
        }
        else
        {
            findViewById<RecyclerView>(R.id.Lawyer_Dashboard_RecyclerView_CurrentDayWorks).apply {
                layoutManager = LinearLayoutManager(this@Lawyer_Dashboard, LinearLayoutManager.VERTICAL, false)
                adapter = Current_Day_Adapter_Lawyer(current_Actions_to_Friends)
            }
        }
    }

    /**
     * Picks the screen to open from the id of the clicked view. A view whose id is not listed does
     * nothing.
     */
    fun Transfer(view: View)
    {
        when (view.id)
        {
            R.id.Lawyer_Dashboard_Fab_Calendar ->
            {
                val calendar = Intent(this, Show_Calendar::class.java)
                startActivity(calendar)
            }

            R.id.Lawyer_Dashboard_Fab_Works    ->
            {
                val calendar = Intent(this, Show_Works::class.java)
                startActivity(calendar)
            }

            R.id.Lawyer_Dashboard_Fab_Tasks    ->
            {
                val calendar = Intent(this, Tasks::class.java)
                startActivity(calendar)
            }

            R.id.Lawyer_Dashboard_Fab_payment  ->
            {
                val calendar = Intent(this, Show_Payment::class.java)
                startActivity(calendar)
            }

            R.id.Lawyer_Dashboard_Fab_reply    ->
            {
                // Only the reply screen checks the network first. When there is no connection, a
                // message dialog is shown and no activity is started.
                if (isNetworkConnected(this))
                {
                    val calendar = Intent(this, Actions_Reply::class.java)
                    startActivity(calendar)
                }
                else
                {
                    MDialog(this, "عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء")
                }
            }

        }
    }

    /**
     * Works as a toggle driven by the child layout's visibility. GONE expands the layout and turns
     * the arrow button to 180 degrees. Any other visibility, including INVISIBLE, collapses it and
     * turns the arrow back to 0.
     */
    fun Expand_Next_Day_Menu_Lawyer(view: View)
    {
        Log.d("Lawyer_Dashboard==>", "Expand_Next_Day_Menu==> Start")
        // This is the same view looked up again below as LinearLayoutExpandView, so the visibility
        // being checked belongs to the layout that is then expanded or collapsed.
        val cardView: View = this.findViewById(R.id.Lawyer_Dashboard_LinearLayout_chilled_NextDayWorks)
        when (cardView.visibility)
        {
            View.GONE ->
            {
                val LinearLayoutExpandView: LinearLayout = this.findViewById(R.id.Lawyer_Dashboard_LinearLayout_chilled_NextDayWorks)
                expand(LinearLayoutExpandView)
                this.findViewById<ImageButton>(R.id.Lawyer_Dashboard_imageButton_Next_DayWorks).animate().rotation(180f).setDuration(500).start()
            }
            else ->
            {
                val LinearLayoutExpandView: LinearLayout = this.findViewById(R.id.Lawyer_Dashboard_LinearLayout_chilled_NextDayWorks)
                collapse(LinearLayoutExpandView)
                this.findViewById<ImageButton>(R.id.Lawyer_Dashboard_imageButton_Next_DayWorks).animate().rotation(0f).setDuration(500).start()
            }
        }
    }

    /**
     * Mirrors Expand_Next_Day_Menu_Lawyer for the current-day section, using its own child layout
     * and arrow button.
     */
    fun Expand_Current_Day_Menu_Lawyer(view: View)
    {
        Log.d("Lawyer_Dashboard==>", "Expand_Current_Day_Menu==> Start")
        val cardView: View = this.findViewById(R.id.Lawyer_Dashboard_LinearLayout_chilled_CurrentDayWorks)
        when (cardView.visibility)
        {
            View.GONE ->
            {
                val LinearLayoutExpandView: LinearLayout = this.findViewById(R.id.Lawyer_Dashboard_LinearLayout_chilled_CurrentDayWorks)
                expand(LinearLayoutExpandView)
                this.findViewById<ImageButton>(R.id.Lawyer_Dashboard_imageButton_CurrentDayWorks).animate().rotation(180f).setDuration(500).start()
            }
            else ->
            {
                val LinearLayoutExpandView: LinearLayout = this.findViewById(R.id.Lawyer_Dashboard_LinearLayout_chilled_CurrentDayWorks)
                collapse(LinearLayoutExpandView)
                this.findViewById<ImageButton>(R.id.Lawyer_Dashboard_imageButton_CurrentDayWorks).animate().rotation(0f).setDuration(500).start()
            }
        }
    }

    override fun onResume()
    {
        // Runs after onCreate on first launch too, so the balance text is set twice then. On later
        // resumes this refreshes the balance after returning from other screens.
        val balance = Get_Balance(this)!!
        findViewById<TextView>(R.id.Lawyer_Dashboard_TextView_YourBalance).text = "رصيدك الحالي : $balance"
        super.onResume()
    }

    /**
     * Shows only the place of each action. The lawyer name, title and dot views in the shared
     * ticket layout are hidden.
     */
    class Next_Day_Adapter_Lawyer(var locallist: ArrayList<Actions_Data>) : RecyclerView.Adapter<Next_Day_Adapter_Lawyer.ViewHolder>()
    {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
        {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.dashboard_menu_ticket, parent, false)
            return ViewHolder(view)
        }

        /**
         * Holds the four text views of one dashboard_menu_ticket row, so bind does not repeat the
         * lookups.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
        {
            val Lawyer_Name: TextView = view.findViewById(R.id.Dashboard_Menu_TextView_LawyerName)
            val Mr : TextView = view.findViewById(R.id.textView19)
            val dot: TextView = view.findViewById(R.id.textView21)
            val Data     : TextView = view.findViewById(R.id.Dashboard_Menu_TextView_Data)
        }

        override fun getItemCount(): Int { return locallist.size }

        /**
         * Sets the three views to GONE on every bind, so a recycled row never shows them even if
         * the layout shows them by default.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            locallist[position].apply {
                holder.Data.text = Place
                holder.Mr.visibility = View.GONE
                holder.dot.visibility = View.GONE
                holder.Lawyer_Name.visibility = View.GONE
            }
        }

    }

    /**
     * Same as Next_Day_Adapter_Lawyer, a separate class with identical code, used for the
     * current-day list.
     */
    class Current_Day_Adapter_Lawyer(var locallist: ArrayList<Actions_Data>) : RecyclerView.Adapter<Current_Day_Adapter_Lawyer.ViewHolder>()
    {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
        {
            val view: View = LayoutInflater.from(parent.context).inflate(R.layout.dashboard_menu_ticket, parent, false)
            return ViewHolder(view)
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view)
        {
            val Lawyer_Name: TextView = view.findViewById(R.id.Dashboard_Menu_TextView_LawyerName)
            val Mr         : TextView = view.findViewById(R.id.textView19)
            val dot        : TextView = view.findViewById(R.id.textView21)
            val Data       : TextView = view.findViewById(R.id.Dashboard_Menu_TextView_Data)
        }

        override fun getItemCount(): Int { return locallist.size }

        /**
         * Binds exactly like the next-day adapter: the place text is shown and the other three
         * views are hidden each time.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            locallist[position].apply {
                holder.Data.text = Place
                holder.Mr.visibility = View.GONE
                holder.dot.visibility = View.GONE
                holder.Lawyer_Name.visibility = View.GONE
            }
        }

    }


}
