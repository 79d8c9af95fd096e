/*
 * Lists the actions whose Result still holds a fixed placeholder string, filtered either by place
 * or by date, and lets the user send each one's result and cost to the office's Firebase database.
 * Setup_Data reads the actions and their works from local databases into two index-aligned lists
 * and gives them to an adapter built on Actions_Reply_Adapter. Each row checks its inputs and the
 * network, then Reply_Action reads the balance from Firebase, computes the new balance and case
 * cost, and pushes a payment record. Everything is then handed to a completion listener, and
 * DeleteItem keeps both lists aligned when a row is removed.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.crashlytics.android.Crashlytics
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.evroto.myoffice.Database.Actions_DB
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Lawyers_DB
import com.evroto.myoffice.Database.Payment_Data
import com.evroto.myoffice.Database.Work_Data
import com.evroto.myoffice.Database.Works_DB

import java.util.concurrent.atomic.AtomicReference

/**
 * The empty primary constructor lets the fragment manager re-create the page, so the fragment
 * keeps no state in fields.
 */
class Action_Reply_Fragment(): Fragment() {
    constructor(Place:String, context:AppCompatActivity, Filter_By:String, Date:Long=1): this() {
        // Kept as arguments, so a page the system re-creates gets them back
        arguments = Bundle().apply { putString("Place", Place); putString("Filter_By", Filter_By); putLong("Date", Date) }
    }
    /**
     * Each getter reads the arguments on every access: requireArguments throws if the fragment has
     * none, and !! throws if the key is missing.
     */
    val Place:String get() = requireArguments().getString("Place")!!
    /**
     * requireActivity throws once the fragment is detached, and the cast fails if the host is not
     * an AppCompatActivity.
     */
    val context:AppCompatActivity get() = requireActivity() as AppCompatActivity
    val Filter_By:String get() = requireArguments().getString("Filter_By")!!
    /**
     * Defaults to 1 when the secondary constructor is called without a date, and is read only when
     * Filter_By is not "Place".
     */
    val Date:Long get() = requireArguments().getLong("Date")


    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_action__reply, container, false)
    }

    /**
     * Setup_Data runs here rather than in onCreateView because it looks up the RecyclerView
     * through requireView, which throws until the view has been returned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Hides the no-data view
        requireView().findViewById<View>(R.id.Action_Reply_Fragment_Nodata).alpha=0f

        // Setup data
        Setup_Data()
    }

    /**
     * Builds the row data synchronously from the local databases each time it is called, and
     * installs a new layout manager and adapter on the list.
     */
    fun Setup_Data(){
        // The name is forced non-null, so a missing account name throws here before any query
        // runs.
        val name= Account_Data(context,"Name")!!
        val workDB= Works_DB(context)
        val actionDB= Actions_DB(context)
        val lawyerDB= Lawyers_DB(context)

        val Action_List = arrayListOf<Actions_Data>()
        val Work_List = arrayListOf<Work_Data>()

        // Only the exact string "Place" selects place filtering; any other value, including a
        // different letter case, takes the date branch.
        if (Filter_By == "Place"){
            val Actions = actionDB.Get_Actions_By_Place_And_Name(name, Place)
            for (Action in Actions){
                // Keeps only rows whose Result equals the placeholder exactly; an action that
                // already has a result is skipped.
                if (Action.Result == "لم يتم بعد") Action_List.add(Action)
            }
        }else{
            val Actions = actionDB.Get_Actions_By_Date_And_Name(name, Date)
            for (Action in Actions){
                if (Action.Result == "لم يتم بعد") Action_List.add(Action)
            }
        }

        Crashlytics.log(Log.INFO, "Action_Reply_Fragment => Setup_Data", "Actions_List_Count : ${Action_List.size}")
        // Work_List is filled in the same order as Action_List, so index i of both lists refers to
        // the same action; onBindViewHolder and DeleteItem rely on this.
        for (action in Action_List){
            val work= workDB.Get_Work_By_ID(action.Work_ID)
            Work_List.add(work)
        }
        Crashlytics.log(Log.INFO, "Action_Reply_Fragment => Setup_Data", "Work_List_Count : ${Work_List.size}")

        val adapter=ActionReplyFragmentReplyAdapter(this,Action_List,Work_List,actionDB,context,workDB,lawyerDB)



        requireView().findViewById<RecyclerView>(R.id.Action_Reply_Fragment_RecyclerView).layoutManager= LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
        requireView().findViewById<RecyclerView>(R.id.Action_Reply_Fragment_RecyclerView).adapter=adapter

    }

    /**
     * Shows one row per pending action from two parallel lists and turns a row's reply into a
     * Firebase payment; subclasses decide what happens once the list empties.
     */
    abstract class Actions_Reply_Adapter (var Action_List:ArrayList<Actions_Data>, var Work_List:ArrayList<Work_Data>,
                                          val ActionDB: Actions_DB, val Context: AppCompatActivity,val WorkDB: Works_DB,
                                          val Lawyer_DB_Obj:Lawyers_DB): RecyclerView.Adapter<Actions_Reply_Adapter.ViewHolder>(){

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v= LayoutInflater.from(parent.context).inflate(R.layout.actions_reply_ticket,parent,false)
            return ViewHolder(v)
        }

        override fun getItemCount(): Int {
            return Action_List.size

        }

        /**
         * Listeners are replaced on every bind, so each one captures the row's current items and
         * position.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val Action_Item=Action_List[position]
            val Work_Item=Work_List[position]

            holder.Client.text= Work_Item.Client
            holder.Place.text= Action_Item.Place
            holder.Subject.text=Work_Item.Subject
            holder.Request.text= Action_Item.Request
            holder.Notes.text= Action_Item.Note


            holder.Sent.setOnClickListener(object:View.OnClickListener{
                override fun onClick(v: View?) {

                    // Whitespace-only text counts as non-empty and passes this check.
                    if (holder.result.text.isNullOrEmpty()){
                        holder.result.error = "يجب ادخال النتيجة"
                    }else{
                        // toIntOrNull rejects "", "12.5" and values beyond Int range such as
                        // "9999999999", but accepts "-5".
                        if (holder.Cost.text.toString().toIntOrNull() == null){
                            holder.Cost.error = "يجب ادخال التكلفة"
                        }else{

                            // The connection is checked only at click time, before any dialog or
                            // Firebase read starts.
                            if (isNetworkConnected(Context)){
                                // toInt cannot fail here because the same text already parsed with
                                // toIntOrNull.
                                Reply_Action(Work_Item,Action_Item,holder.result.text.toString(),holder.Cost.text.toString().toInt(),position,Lawyer_DB_Obj)
                            }else{
                                MDialog(Context,"عفواً لا يوجد اتصال بالانترنت لتتمكن من القيام بهذا الاجراء")
                            }

                        }
                    }

                }
            })


            holder.Details.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    // Opens Work_Details with the action's work id under the extra key "Work_id".
                    val myIntent = Intent(Context, Work_Details::class.java)
                    myIntent.putExtra("Work_id",Action_Item.Work_ID)
                    Context.startActivity(myIntent)
                }
            })


        }

        // Removes a replied action and its work from the list
        internal fun DeleteItem(position:Int){
            // Both lists lose the same index so they stay aligned.
            Action_List.removeAt(position)
            Work_List.removeAt(position)
            notifyItemRemoved(position)
            // Rebinding every row refreshes the position captured by each click listener; without
            // it, later rows would keep positions that are now one too high.
            notifyItemRangeChanged(0, Action_List.size)
            if (Action_List.isEmpty()) List_Is_Empty()
        }

        /**
         * Looks up the row's views once per inflated row so binding only sets text and listeners.
         */
        class ViewHolder (view: View):RecyclerView.ViewHolder(view){

            val Client:TextView=view.findViewById(R.id.Actions_Replay_TextView_Client)
            val Place:TextView=view.findViewById(R.id.Actions_Replay_TextView_Place)
            val Subject:TextView=view.findViewById(R.id.Actions_Replay_TextView_Subject)
            val Request:TextView=view.findViewById(R.id.Actions_Replay_TextView_Request)
            val Notes:TextView=view.findViewById(R.id.Actions_Replay_TextView_Note)
            val result:TextInputEditText=view.findViewById(R.id.Actions_Replay_TextInputEditText_Result)
            val Cost:TextInputEditText=view.findViewById(R.id.Actions_Replay_TextInputEditText_Cost)
            val Sent:Button=view.findViewById(R.id.Actions_Replay_Button_Reply)
            val Details:Button=view.findViewById(R.id.Actions_Replay_Button_Details)





        }


        /**
         * Reads the balance once from Firebase, then does all arithmetic and the payment push
         * inside that callback, so every value written is based on the same balance read.
         */
        fun Reply_Action(Data_Work:Work_Data, Data_Action:Actions_Data, Result:String, Cost:Int, position:Int, Lawyer_DB_Obj:Lawyers_DB){

            Crashlytics.log(Log.INFO, "Actions_Reply_Adapter => Reply_Action"," Result : $Result && " +
                    "Cost : $Cost && " +
                    "position : $position")

            // Create Dialog
            val dialog: Dialog =progressdialog(Context,"جاري ارسال النتيجة")
            // The dialog is shown before the asynchronous read; onCancelled dismisses it,
            // otherwise it is passed on to the completion listener.
            dialog.show()

            //Variabls
            val office_code=Office_Code(Context)
            val Lawyer_Name= Account_Data(Context,"Name")
            // The balance is the server's: an admin may have added to it since the local copy was stored
            FirebaseDatabase.getInstance().getReference("Offices/$office_code/Lawyers/$Lawyer_Name/Balance").addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onCancelled(error: DatabaseError) {
                dialog.dismiss()
                MDialog(Context, "حدث خطأ")
            }
            override fun onDataChange(snapshot: DataSnapshot) {
            // Falls back to the locally stored balance when the server node holds no value; that
            // local value is forced non-null.
            val Balance=snapshot.getValue(Int::class.java) ?: Get_Balance(Context)!!
            val Date: Long=Get_toDay_Mill()
            // For example, a balance of 500 and a cost of 120 give a new balance of 380; a larger
            // cost makes it negative, since nothing here limits it.
            val New_Balance=(Balance - Cost)
            // Re-reads the work from the local database rather than using Data_Work, so the cost
            // is added to the stored total, e.g. 1000 + 120 = 1120.
            val New_case_Cost=((WorkDB.Get_Work_By_ID(Data_Work.Work_ID).Cost) + Cost)
            val Office_Lawyers_Count=Lawyers_DB(Context).Get_All_Lawyer()
            // Starts at 0 and is shared with the completion listener as a counter it can update
            // from callbacks.
            val lawyer_counter = AtomicReference<Int?>(0)

            //FireBase
            val FB_Lawyers=FirebaseDatabase.getInstance().getReference("Offices/$office_code/Lawyers")
            val FB_Work=FirebaseDatabase.getInstance().getReference("Offices/$office_code/Works/${Data_Work.Work_ID}")
            // push creates a new unique child key locally before anything is written, so the key
            // is known at once.
            val FB_Payments_Data=FirebaseDatabase.getInstance().getReference("Offices/$office_code/Payments/${Lawyer_Name}").push()
            val Payment_Key=FB_Payments_Data.key
            val Data_Payment=Payment_Data(Data_Action.Action_ID,Data_Work.Work_ID,Payment_Key.toString(),Date,Cost,Balance,New_Balance,Data_Action.Place)
            // The same key is also stored in the local payment map, so local and remote records
            // share one id.
            Data_Payment.Local_Payment_Data.put("Payment_ID",Payment_Key.toString())




            //All Updates Values
            val Case_Cost_Update_Map:HashMap<String,Any> = hashMapOf("Cost" to New_case_Cost)
            val Action_Indorsement_Update_Map:HashMap<String,Any> = hashMapOf("Cost" to Cost,"Result" to Result)



            //Log
            Crashlytics.log(Log.INFO, "Actions_Reply_Adapter => Reply_Action","INFO_Karim => ${Data_Action.Action_ID}")
            Crashlytics.log(Log.INFO, "Actions_Reply_Adapter => Reply_Action","INFO_Karim => ${Data_Action.Work_ID}")
            Crashlytics.log(Log.INFO, "Actions_Reply_Adapter => Reply_Action","INFO_Karim => ${Data_Work.Work_ID}")
            Crashlytics.log(Log.INFO, "Actions_Reply_Adapter => Reply_Action","INFO_Karim => Lawyer_Name : $Lawyer_Name")
            Crashlytics.log(Log.INFO, "Actions_Reply_Adapter => Reply_Action","INFO_Karim => Balance $Balance")
            Crashlytics.log(Log.INFO, "Actions_Reply_Adapter => Reply_Action","INFO_Karim => Date: $Date")
            Crashlytics.log(Log.INFO, "Actions_Reply_Adapter => Reply_Action","INFO_Karim => New_Balance : $New_Balance")
            Crashlytics.log(Log.INFO, "Actions_Reply_Adapter => Reply_Action","INFO_Karim => New_case_Cost : $New_case_Cost")
            Crashlytics.log(Log.INFO, "Actions_Reply_Adapter => Reply_Action","INFO_Karim => Office_Lawyers_Count $Office_Lawyers_Count")
            Crashlytics.log(Log.INFO, "Actions_Reply_Adapter => Reply_Action","INFO_Karim => Payment_Key: $Payment_Key")
            Crashlytics.log(Log.INFO, "Actions_Reply_Adapter => Reply_Action","INFO_Karim => Data_Payment_Work_ID : ${Data_Payment.Work_ID}")
            Crashlytics.log(Log.INFO, "Actions_Reply_Adapter => Reply_Action","INFO_Karim => Data_Payment_Action_ID : ${Data_Payment.Action_ID}")
            Crashlytics.log(Log.INFO, "Actions_Reply_Adapter => Reply_Action","INFO_Karim => Cost :$Cost")
            Crashlytics.log(Log.INFO, "Actions_Reply_Adapter => Reply_Action","INFO_Karim => Result : $Result")
            Crashlytics.log(Log.INFO, "Actions_Reply_Adapter => Reply_Action","INFO_Karim => position : $position")


            // Only the payment record is written here; the listener receives the balance, case
            // cost, action update maps and position for the steps that follow.
            FB_Payments_Data.updateChildren(Data_Payment.FB_Payment_Data).addOnCompleteListener(
                ActionReplyFragmentReplyCompleteListener(this@Actions_Reply_Adapter,FB_Lawyers,Lawyer_Name!!,New_Balance,FB_Work,Case_Cost_Update_Map,
                Data_Action,Action_Indorsement_Update_Map,Office_Lawyers_Count,Cost,Result,New_case_Cost,
                Data_Payment,Lawyer_DB_Obj,position,dialog,lawyer_counter))
            }
            })

        }
        /**
         * Called by DeleteItem after the last row is removed.
         */
        abstract fun List_Is_Empty()

    }




}
