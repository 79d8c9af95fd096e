/*
 * Shows an office dashboard. On creation it loads the office's lawyers from Lawyers_DB, sets up a
 * bottom sheet that fades the page sections while it moves, fills the lawyer balance list and
 * hides owner-only controls from other accounts. onResume reloads the lawyers and rebuilds the
 * balance list, then reads every action from Actions_DB and splits them into next-day and
 * current-day lists, keeping one entry per place. Office_Lawyers_Data is shared state: it must be
 * loaded before Get_Lawyers_Balance or Select_Lawyer_FOR_Balance runs, because both dereference it
 * with !!. Click handlers open other screens, some only after a network check, and expand or
 * collapse the dashboard sections.
 */
package com.evroto.myoffice

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.widget.Button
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
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.evroto.myoffice.Database.Actions_DB
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Lawyer_Data
import com.evroto.myoffice.Database.Lawyers_DB

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicReference

 /**
  * Activity holding the dashboard state; its three nested adapters render the balance, next-day
  * and current-day lists with the same row layout.
  */
 class Admin_Dashboard : AppCompatActivity() {


    /**Global_Variables*/
    var Lawyer_Name_FOR_Balance:String?=null
    /**
     * Lawyers loaded from Lawyers_DB. It is null until onCreate fills it, and onResume replaces it
     * with a fresh list each time, so the balance adapter's list reflects the last reload.
     */
    var Office_Lawyers_Data: ArrayList<Lawyer_Data>?=null
    /**
     * Adapter currently attached to the balance RecyclerView; Get_Lawyers_Balance builds a new one
     * on every call instead of updating the old one.
     */
    var Global_Lawyers_Blance_Adapter: Lawyer_Balance_Adapter?=null





    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_admin__dashboard)

        setSupportActionBar(findViewById<Toolbar>(R.id.Admin_Dashboard_Toolbar))


        //get all the lawyers belong to that Office
        val Lawyer_DB=Lawyers_DB(this)
        // Must run before Get_Lawyers_Balance below, which calls !! on this field and would throw
        // if it were still null.
        Office_Lawyers_Data= Lawyer_DB.Get_All_Lawyer_With_Me()

        /**Set up the BottomSheetBehavior*/
         SetUp_BottomSheetBehavior()




        /**get the Lawyer Balance if any*/
         Get_Lawyers_Balance()

        /**Now we have to handle the view only for the owner*/
         Setup_Owner_View()

    }

     /**
      * Registers the callback that fades the app bar and the three dashboard sections while the
      * bottom sheet moves, and brings them back once it settles.
      */
     fun SetUp_BottomSheetBehavior() {
        val sheetBehavior = BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.Admin_Dashboard_Bottom_sheet))
        sheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // onSlide fires repeatedly during any drag, up or down, so each call restarts a 500 ms
            // fade to fully transparent; the sections stay hidden until onStateChanged restores
            // them.
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
                findViewById<AppBarLayout>(R.id.appbar).animate().alpha(0f).setDuration(500).start()
                findViewById<LinearLayout>(R.id.Admin_Dashboard_LinearLayout_Root_NextDayWorks).animate().alpha(0f).setDuration(500).start()
                findViewById<LinearLayout>(R.id.Admin_Dashboard_LinearLayout_Root_CurrentDayWorks).animate().alpha(0f).setDuration(500).start()
                findViewById<LinearLayout>(R.id.Admin_Dashboard_LinearLayout_Root_LawyersBalance).animate().alpha(0f).setDuration(500).start()

            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {

               // 4 is BottomSheetBehavior.STATE_COLLAPSED, so the sections fade back in only when
               // the sheet returns to its collapsed position; other settled states, such as
               // expanded, leave them transparent.
               when (newState){
                   4 -> {
                       findViewById<AppBarLayout>(R.id.appbar).animate().alpha(1f).setDuration(500).start()
                       findViewById<LinearLayout>(R.id.Admin_Dashboard_LinearLayout_Root_NextDayWorks).animate().alpha(1f).setDuration(500).start()
                       findViewById<LinearLayout>(R.id.Admin_Dashboard_LinearLayout_Root_CurrentDayWorks).animate().alpha(1f).setDuration(500).start()
                       findViewById<LinearLayout>(R.id.Admin_Dashboard_LinearLayout_Root_LawyersBalance).animate().alpha(1f).setDuration(500).start()

                   }
               }
            }
        })


    }

     /**
      * Chooses between the balance list and its empty placeholder. It runs once from onCreate and
      * again from onResume, so on first launch the adapter is built twice.
      */
     fun Get_Lawyers_Balance() {
        // The !! dereference throws if Office_Lawyers_Data was never loaded, which is why onCreate
        // and onResume assign it before calling here.
        Crashlytics.log(Log.INFO,"Admin_Dashboard => Get_Lawyers_Balance","Lawyer_Count = ${Office_Lawyers_Data!!.size}")
       // With no lawyers, the RecyclerView is hidden and the no-data view is shown; the two
       // visibilities are always set as an opposite pair.
       if(Office_Lawyers_Data!!.isEmpty()){
           findViewById<RecyclerView>(R.id.Admin_Dashboard_RecyclerView_LawyersBalance).visibility=GONE
           findViewById<View>(R.id.Admin_Dashboard_NoData_LawyersBalance).visibility=VISIBLE
       }
       else {


           //set up the recyclerView
           findViewById<RecyclerView>(R.id.Admin_Dashboard_RecyclerView_LawyersBalance).visibility=VISIBLE
           findViewById<View>(R.id.Admin_Dashboard_NoData_LawyersBalance).visibility=GONE
           findViewById<RecyclerView>(R.id.Admin_Dashboard_RecyclerView_LawyersBalance).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
           // The adapter receives the field's list object itself, not a copy, so it shows whatever
           // list onCreate or onResume last assigned.
           Global_Lawyers_Blance_Adapter = Lawyer_Balance_Adapter(Office_Lawyers_Data!!)
           findViewById<RecyclerView>(R.id.Admin_Dashboard_RecyclerView_LawyersBalance).adapter = Global_Lawyers_Blance_Adapter!!
       }

    }

     /**
      * Reads all actions and keeps the first action per place for the next day and for the current
      * day, then fills each section or shows its placeholder. It is called only from onResume, so
      * these lists refresh whenever the screen returns.
      */
     fun Get_Office_Actions(){

        val DB=Actions_DB(this)
        // Wrapped in a new ArrayList so the loop and filtering work on a local copy of the
        // returned collection.
        val Actions_Data= ArrayList<Actions_Data>(DB.Get_All_Actions())
        val Filterd_Actions_Data=ArrayList<Actions_Data>()
        val Current_Day_Actions_Data=ArrayList<Actions_Data>()
        // These two lists track places already taken for each day. Place is nullable, so a null
        // place also counts once.
        val CC_Places_Next=ArrayList<String?>()
        val CC_Places_Current=ArrayList<String?>()

        Crashlytics.log(Log.INFO,"Admin_Dashboard => Get_Office_Actions","Actions_Data_Count = ${Actions_Data.size}")


        /**Diffrentiate the Actions_Data depending on the date*/
        for (s in Actions_Data){
            // The next-day check comes first, and the current-day check runs only in the else
            // branch, so an action is placed in at most one list. Example: A (place X, next day),
            // B (place X, next day) and C (place Y, today) give next-day [A] and current-day [C];
            // B is dropped as a duplicate place.
            if(s.Date==Get_toDay_Mill(1)){
                // Duplicates are skipped by place only, so two different lawyers at the same place
                // on the same day produce a single row showing the first lawyer found.
                if(!CC_Places_Next.contains(s.Place)){
                    CC_Places_Next.add(s.Place)
                    Filterd_Actions_Data.add(s)
                }
            }
            else{
                if(s.Date==Get_toDay_Mill()){
                    if(!CC_Places_Current.contains(s.Place)){
                        CC_Places_Current.add(s.Place)
                        Current_Day_Actions_Data.add(s)
                    }
                }
            }
        }

        Crashlytics.log(Log.INFO,"Admin_Dashboard => Get_Office_Actions","Next_Day_Actions_Count : ${Filterd_Actions_Data.size}")
        Crashlytics.log(Log.INFO,"Admin_Dashboard => Get_Office_Actions","Current_Day_Actions_Count : ${Current_Day_Actions_Data.size}")

        /**First PoP the Filterd_Actions_Data*/
        if(Filterd_Actions_Data.isEmpty()){
            findViewById<RecyclerView>(R.id.Admin_Dashboard_RecyclerView_NextDayWorks).visibility=GONE
            findViewById<View>(R.id.Admin_Dashboard_NoData_NextDayWorks).visibility=VISIBLE

        }
        else {
            /*then setup the adapter*/
            findViewById<RecyclerView>(R.id.Admin_Dashboard_RecyclerView_NextDayWorks).visibility=VISIBLE
            findViewById<View>(R.id.Admin_Dashboard_NoData_NextDayWorks).visibility=GONE
            findViewById<RecyclerView>(R.id.Admin_Dashboard_RecyclerView_NextDayWorks).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            // A fresh adapter is attached on every call, replacing the one from the previous
            // resume.
            findViewById<RecyclerView>(R.id.Admin_Dashboard_RecyclerView_NextDayWorks).adapter = Next_Day_Adapter(Filterd_Actions_Data)
        }

        /**second PoP the Current_Day_Actions_Data*/
        if(Current_Day_Actions_Data.isEmpty()){
            findViewById<RecyclerView>(R.id.Admin_Dashboard_RecyclerView_CurrentDayWorks).visibility=GONE
            findViewById<View>(R.id.Admin_Dashboard_NoData_CurrentDayWorks).visibility=VISIBLE
        }
        else {
            /*then setup the adapter*/
            findViewById<RecyclerView>(R.id.Admin_Dashboard_RecyclerView_CurrentDayWorks).visibility=VISIBLE
            findViewById<View>(R.id.Admin_Dashboard_NoData_CurrentDayWorks).visibility=GONE
            findViewById<RecyclerView>(R.id.Admin_Dashboard_RecyclerView_CurrentDayWorks).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            findViewById<RecyclerView>(R.id.Admin_Dashboard_RecyclerView_CurrentDayWorks).adapter = Current_Day_Adapter(Current_Day_Actions_Data)
        }
    }

     /**
      * Hides the access button and its label and divider when Account_Powers reports the account
      * is not "Owner". Nothing shown here makes them visible again, so owners see the layout's
      * default state.
      */
     fun Setup_Owner_View() {
        // Account_Powers returns a nullable Boolean, and !! throws if it returns null.
        if(!Account_Powers(this,"Owner")!!){
            Crashlytics.log(Log.INFO,"Admin_Dashboard => Setup_Owner_View","Not The Owner")
            //get the Fab access Button View and hide it
            findViewById<FloatingActionButton>(R.id.Admin_Dashboard_Fab_Access).hide()
            findViewById<TextView>(R.id.textView35).visibility= GONE
            findViewById<View>(R.id.divider30).visibility= GONE
        }

    }

     /**
      * Dispatches on the clicked view's id; an id not listed here does nothing.
      */
     fun Transfer(view: View) {
        when(view.id){
            R.id.Admin_Dashboard_Fab_Calendar->{
                startActivity(Intent(this,Show_Calendar()::class.java))
            }
            // Adding a balance, a work, a day or changing access first needs isNetworkConnected;
            // without a connection an MDialog message is shown instead. Calendar, payment, works,
            // tasks and reply open directly.
            R.id.Admin_Dashboard_Fab_Add_Balance->{
                if(isNetworkConnected(this)) Select_Lawyer_FOR_Balance()
                else MDialog(this, "\u0639\u0641\u0648\u0627\u064b \u0644\u0627 \u064a\u0648\u062c\u062f \u0627\u062a\u0635\u0627\u0644 \u0628\u0627\u0644\u0627\u0646\u062a\u0631\u0646\u062a \u0644\u062a\u062a\u0645\u0643\u0646 \u0645\u0646 \u0627\u0644\u0642\u064a\u0627\u0645 \u0628\u0647\u0630\u0627 \u0627\u0644\u0627\u062c\u0631\u0627\u0621")
            }
            R.id.Admin_Dashboard_Fab_Add_Work->{
                if(isNetworkConnected(this)) startActivity(Intent(this,Add_Works()::class.java))
                else MDialog(this, "\u0639\u0641\u0648\u0627\u064b \u0644\u0627 \u064a\u0648\u062c\u062f \u0627\u062a\u0635\u0627\u0644 \u0628\u0627\u0644\u0627\u0646\u062a\u0631\u0646\u062a \u0644\u062a\u062a\u0645\u0643\u0646 \u0645\u0646 \u0627\u0644\u0642\u064a\u0627\u0645 \u0628\u0647\u0630\u0627 \u0627\u0644\u0627\u062c\u0631\u0627\u0621")
            }
            R.id.Admin_Dashboard_Fab_Add_Day->{
                if(isNetworkConnected(this)) startActivity(Intent(this,Add_Day()::class.java))
                else MDialog(this, "\u0639\u0641\u0648\u0627\u064b \u0644\u0627 \u064a\u0648\u062c\u062f \u0627\u062a\u0635\u0627\u0644 \u0628\u0627\u0644\u0627\u0646\u062a\u0631\u0646\u062a \u0644\u062a\u062a\u0645\u0643\u0646 \u0645\u0646 \u0627\u0644\u0642\u064a\u0627\u0645 \u0628\u0647\u0630\u0627 \u0627\u0644\u0627\u062c\u0631\u0627\u0621")
            }
            R.id.Admin_Dashboard_Fab_payment->{
                startActivity(Intent(this,Show_Payment()::class.java))
            }
            R.id.Admin_Dashboard_Fab_Works->{
                startActivity(Intent(this,Show_Works()::class.java))
            }
            R.id.Admin_Dashboard_Fab_Tasks->{
                startActivity(Intent(this,Tasks()::class.java))
            }
            R.id.Admin_Dashboard_Fab_reply->{
                startActivity(Intent(this,Actions_Reply()::class.java))
            }
            R.id.Admin_Dashboard_Fab_Access->{
                if(isNetworkConnected(this)) startActivity(Intent(this,Lawyer_Access()::class.java))
                else MDialog(this, "\u0639\u0641\u0648\u0627\u064b \u0644\u0627 \u064a\u0648\u062c\u062f \u0627\u062a\u0635\u0627\u0644 \u0628\u0627\u0644\u0627\u0646\u062a\u0631\u0646\u062a \u0644\u062a\u062a\u0645\u0643\u0646 \u0645\u0646 \u0627\u0644\u0642\u064a\u0627\u0645 \u0628\u0647\u0630\u0627 \u0627\u0644\u0627\u062c\u0631\u0627\u0621")
            }
        }

    }

     /**
      * Toggles the balance section: a GONE child is expanded and its arrow turned to 180 degrees;
      * anything else is collapsed and the arrow turned back to 0. The two methods below use the
      * same pattern for the next-day and current-day sections.
      */
     fun Expand_Lawyer_Balance_Menu(view: View) {
        // The GONE check on the child layout is the only toggle state, so expand and collapse must
        // leave the view GONE when collapsed, or the next click will collapse it again.
        if(findViewById<LinearLayout>(R.id.Admin_Dashboard_LinearLayout_chilled_LawyersBalance).visibility==GONE){
            /**Expand*/
            expand(findViewById<LinearLayout>(R.id.Admin_Dashboard_LinearLayout_chilled_LawyersBalance))
            findViewById<ImageButton>(R.id.Admin_Dashboard_imageButton_LawyersBalance).animate().rotation(180f).setDuration(500L).start()
        }
        else{
            /**Collapse*/
            collapse(findViewById<LinearLayout>(R.id.Admin_Dashboard_LinearLayout_chilled_LawyersBalance))
            findViewById<ImageButton>(R.id.Admin_Dashboard_imageButton_LawyersBalance).animate().rotation(0f).setDuration(500L).start()

        }

    }

     fun Expand_Next_Day_Menu(view: View) {
        if(findViewById<LinearLayout>(R.id.Admin_Dashboard_LinearLayout_chilled_NextDayWorks).visibility==GONE){
            /**Expand*/
            expand(findViewById<LinearLayout>(R.id.Admin_Dashboard_LinearLayout_chilled_NextDayWorks))
            findViewById<ImageButton>(R.id.Admin_Dashboard_imageButton_Next_Day).animate().rotation(180f).setDuration(500L).start()
        }
        else{
            /**Collapse*/
            collapse(findViewById<LinearLayout>(R.id.Admin_Dashboard_LinearLayout_chilled_NextDayWorks))
            findViewById<ImageButton>(R.id.Admin_Dashboard_imageButton_Next_Day).animate().rotation(0f).setDuration(500L).start()

        }

    }

     fun Expand_Current_Day_Menu(view: View) {
        if(findViewById<LinearLayout>(R.id.Admin_Dashboard_LinearLayout_chilled_CurrentDayWorks).visibility==GONE){
            /**Expand*/
            expand(findViewById<LinearLayout>(R.id.Admin_Dashboard_LinearLayout_chilled_CurrentDayWorks))
            findViewById<ImageButton>(R.id.Admin_Dashboard_imageButton_CurrentDayWorks).animate().rotation(180f).setDuration(500L).start()
        }
        else{
            /**Collapse*/
            collapse(findViewById<LinearLayout>(R.id.Admin_Dashboard_LinearLayout_chilled_CurrentDayWorks))
            findViewById<ImageButton>(R.id.Admin_Dashboard_imageButton_CurrentDayWorks).animate().rotation(0f).setDuration(500L).start()

        }

    }

     /**
      * Builds the list of lawyer names in Office_Lawyers_Data order and shows them in a cancelable
      * single-choice dialog. The choice is handled by
      * AdminDashboardSelectLawyerForBalanceClickListener, which receives the dialog, the adapter,
      * this activity and the names.
      */
     fun Select_Lawyer_FOR_Balance() {

        val Lawyer_Names=ArrayList<String>()
        // Office_Lawyers_Data must already be loaded; Transfer reaches this method only after
        // onCreate has filled it.
        for(s in Office_Lawyers_Data!!){
            Lawyer_Names.add(s.Lawyer_Name)
        }

        Crashlytics.log(Log.INFO,"Admin_Dashboard => Select_Lawyer_FOR_Balance","Lawyer_Names_Count : $Lawyer_Names")


        //show the Single Choice Dialog
        /*setup the Dialog*/
        val dialog= My_Dialog(this,R.layout.single_choice_dialog)
        /*set the title*/
        dialog.findViewById<TextView>(R.id.Single_Choice_Dialog_TextView_Title).text="اختر اسم المحامي"
        /*setup the reyclerview*/
        dialog.findViewById<RecyclerView>(R.id.Single_Choice_Dialog_RecyclerView).layoutManager= LinearLayoutManager(dialog.context,RecyclerView.VERTICAL,false)
        // The adapter gets the RecyclerView as well as the names, and that same adapter is passed
        // to the button listener below so it can read the choice.
        val customAdabter= Single_Choice_Dialog_adabter(Lawyer_Names,dialog.findViewById<RecyclerView>(R.id.Single_Choice_Dialog_RecyclerView))
        dialog.findViewById<RecyclerView>(R.id.Single_Choice_Dialog_RecyclerView).adapter=customAdabter
        /*setup Button click listener*/
        dialog.findViewById<Button>(R.id.Single_Choice_Dialog_Button_Next).setOnClickListener(AdminDashboardSelectLawyerForBalanceClickListener(dialog, customAdabter,this,Lawyer_Names))

        /*Setup the dialog*/
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()

    }

     /**
      * Shows the add-balance dialog. Its button listener receives this activity and the
      * AtomicReference, which starts as null, to hold the amount once it is entered.
      */
     fun Balance_Amount() {

        // holds the entered amount, shared with the click listener
        val v=AtomicReference<Int?>(null)
        //create the dialog
        val dialog=My_Dialog(this,R.layout.add_balance_dialog)
        // The listener receives the same AtomicReference instance created above, so a value it
        // stores is visible through v.
        dialog.findViewById<Button>(R.id.Add_Balance_Dialg_Button_Add).setOnClickListener(AdminDashboardAddBalanceClickListener(dialog,this,v))


        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    /**
     * Runs after onCreate on first start and again every time the screen returns, so lawyers and
     * actions edited on other screens show up here.
     */
    override fun onResume() {
        super.onResume()

        //Get the list of the current Lawyer inorder to renew the view if any action occurred:::
        val lawyer_DB=Lawyers_DB(this)
        // Replaces the shared list before Get_Lawyers_Balance reads it, so the new adapter binds
        // the fresh data.
        Office_Lawyers_Data=lawyer_DB.Get_All_Lawyer_With_Me()

        Get_Lawyers_Balance()
        Get_Office_Actions()
    }
     /**
      * Shows each lawyer's name and balance as one dashboard_menu_ticket row, one row per list
      * entry.
      */
     class Lawyer_Balance_Adapter (var locallist: ArrayList<Lawyer_Data>)
        : RecyclerView.Adapter<Lawyer_Balance_Adapter.ViewHolder>(){


         /**
          * Looks up both TextViews once per inflated row, so binding only sets their text.
          */
         class ViewHolder (view: View): RecyclerView.ViewHolder(view){
             /**Imp::: all needed Views by local or used in specific Events*/
            val Lawyer_Name=view.findViewById<TextView>(R.id.Dashboard_Menu_TextView_LawyerName)
            val Data=view.findViewById<TextView>(R.id.Dashboard_Menu_TextView_Data)

        }

         override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            val v= LayoutInflater.from(parent.context).inflate(R.layout.dashboard_menu_ticket,parent,false)

            return ViewHolder(v)
        }

         override fun getItemCount(): Int {
            return locallist.size
        }

         override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val currentItem = locallist[position]
            holder.Lawyer_Name.text=currentItem.Lawyer_Name
             // Balance is shown through toString, so it appears without any number formatting.
             holder.Data.text=currentItem.Balance.toString()


        }
    }

     /**
      * Shows one row per next-day action: the lawyer in the name field and the place in the data
      * field.
      */
     class Next_Day_Adapter (var locallist: ArrayList<Actions_Data>)
        : RecyclerView.Adapter<Next_Day_Adapter.ViewHolder>(){


         class ViewHolder (view: View): RecyclerView.ViewHolder(view){
             /**Imp::: all needed Views by local or used in specific Events*/
            val Lawyer_Name=view.findViewById<TextView>(R.id.Dashboard_Menu_TextView_LawyerName)
            val Data=view.findViewById<TextView>(R.id.Dashboard_Menu_TextView_Data)

        }

         override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            val v= LayoutInflater.from(parent.context).inflate(R.layout.dashboard_menu_ticket,parent,false)

            return ViewHolder(v)
        }

         override fun getItemCount(): Int {
            return locallist.size
        }

         /**
          * Binds the same fields as Current_Day_Adapter; only the list they receive differs.
          */
         override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            val currentItem = locallist[position]
            holder.Lawyer_Name.text=currentItem.Lawyer
             holder.Data.text=currentItem.Place


        }
    }

     /**
      * Shows one row per current-day action, using the same row layout and fields as
      * Next_Day_Adapter.
      */
     class Current_Day_Adapter (var locallist: ArrayList<Actions_Data>)
        : RecyclerView.Adapter<Current_Day_Adapter.ViewHolder>(){


         class ViewHolder (view: View): RecyclerView.ViewHolder(view){
             /**Imp::: all needed Views by local or used in specific Events*/
            val Lawyer_Name=view.findViewById<TextView>(R.id.Dashboard_Menu_TextView_LawyerName)
            val Data=view.findViewById<TextView>(R.id.Dashboard_Menu_TextView_Data)

        }

         override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

            val v= LayoutInflater.from(parent.context).inflate(R.layout.dashboard_menu_ticket,parent,false)

            return ViewHolder(v)
        }

         override fun getItemCount(): Int {
            return locallist.size
        }

         override fun onBindViewHolder(holder: ViewHolder, position: Int) {

            // The list index comes from RecyclerView and is always below getItemCount, which is
            // the list size.
            val currentItem = locallist[position]
            holder.Lawyer_Name.text=currentItem.Lawyer
             holder.Data.text=currentItem.Place


        }
    }



    
}
