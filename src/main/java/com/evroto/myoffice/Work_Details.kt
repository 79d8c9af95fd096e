/*
 * Shows one work record and its actions as a single ListView. onCreate reads the work id from the
 * intent extras, loads the work through Works_DB and its actions through Actions_DB, then calls
 * Setup_Data, which flattens both into Data_List. The list holds field rows (kind 1), then one
 * divider (kind 3), then one row per action (kind 2). The inner adapter turns each row into a view
 * by its kind and attaches click listeners. Setup_Data must run after both loads, because it
 * dereferences Work_Data with !! and reads Actions_For_Work.
 */
package com.evroto.myoffice

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.crashlytics.android.Crashlytics
import com.evroto.myoffice.Database.Actions_DB
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Work_Data
import com.evroto.myoffice.Database.Works_DB
import java.sql.Timestamp

/**
 * Its state is filled once in onCreate and then turned into adapter rows.
 */
class Work_Details : AppCompatActivity() {

    var Action_Obj: Actions_DB? = null
    var Work_Obj: Works_DB? = null

    var Work_ID = ""
    var Work_Data: Work_Data? = null
    var Actions_For_Work: ArrayList<Actions_Data> = ArrayList()

    /**
     * kind selects how the adapter draws the row: 1 uses key and subject as a label/value pair, 2
     * uses date, request and result, and any other value gives a divider that reads no field.
     */
    class Data_show(val key: String = "", var subject: String = "", val kind: Int, val date: String = "", val request: String = "",
                    val result: String = "", val Action_id: String = "")

    var Data_List: ArrayList<Data_show> = ArrayList()


    /**
     * Setup_Data picks labels by index, so reordering this array changes which label each field
     * row shows.
     */
    var keys: Array<String> = arrayOf("الموكل", "الملاحظات", "نوع العمل", "رقم الدعوي", "المكان", "الموضوع", "الخصم", "التكلفة")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_work__details)

        setSupportActionBar(findViewById(R.id.Work_Details_Toolbar))
        findViewById<Toolbar>(R.id.Work_Details_Toolbar).setNavigationOnClickListener { finish() }

        // extras!! throws when the intent has no extras; if "Work_id" is absent, the null from
        // getString becomes the text "null" through toString.
        Work_ID = intent.extras!!.getString("Work_id").toString()
        Crashlytics.log(4, "Work_Details => onCreate", "Work_ID = $Work_ID")
        Work_Obj = Works_DB(this)
        Action_Obj = Actions_DB(this)

        // Both results are used by Setup_Data below, so these loads must stay ahead of that call.
        Work_Data = Work_Obj!!.Get_Work_By_ID(Work_ID)
        Actions_For_Work = Action_Obj!!.Get_All_Actions_By_Work_ID(Work_ID)



        Setup_Data()
    }

    fun Setup_Data() {
        // The comparison is exact and case-sensitive. Only "Case" adds the Number row (keys[3]).
        // Every other kind gets the same rows without it.
        if (Work_Data!!.Kind == "Case") {

            this.Data_List.add(Data_show(keys[0], Work_Data!!.Client, 1))
            this.Data_List.add(Data_show(keys[6], Work_Data!!.X, 1))
            this.Data_List.add(Data_show(keys[4], Work_Data!!.Place, 1))
            Data_List.add(Data_show(keys[5], Work_Data!!.Subject, 1))
            Data_List.add(Data_show(keys[3], Work_Data!!.Number, 1))
            Data_List.add(Data_show(keys[7], Work_Data!!.Cost.toString(), 1))
            Data_List.add(Data_show(keys[1], Work_Data!!.Notes, 1))



            Crashlytics.log(4, "Work_Details => Setup_Data", "Client : " + Work_Data!!.Client)
            Crashlytics.log(4, "Work_Details => Setup_Data", "X : " +    Work_Data!!.X)
            Crashlytics.log(4, "Work_Details => Setup_Data", "Place : " +Work_Data!!.Place)
            Crashlytics.log(4, "Work_Details => Setup_Data", "Subject : " + Work_Data!!.Subject)
            Crashlytics.log(4, "Work_Details => Setup_Data", "Number : " +Work_Data!!.Number)
            Crashlytics.log(4, "Work_Details => Setup_Data", "Cost : " +Work_Data!!.Cost)
            Crashlytics.log(4, "Work_Details => Setup_Data", "Notes : " +Work_Data!!.Notes)

        } else {

            Data_List.add(Data_show(keys[0], Work_Data!!.Client, 1))
            Data_List.add(Data_show(keys[6], Work_Data!!.X, 1))
            Data_List.add(Data_show(keys[4], Work_Data!!.Place, 1))
            Data_List.add(Data_show(keys[5], Work_Data!!.Subject, 1))
            Data_List.add(Data_show(keys[7], Work_Data!!.Cost.toString(), 1))
            Data_List.add(Data_show(keys[1], Work_Data!!.Notes, 1))

            Crashlytics.log(4, "Work_Details => Setup_Data", "Client : " + Work_Data!!.Client)
            Crashlytics.log(4, "Work_Details => Setup_Data", "X : " +    Work_Data!!.X)
            Crashlytics.log(4, "Work_Details => Setup_Data", "Place : " +Work_Data!!.Place)
            Crashlytics.log(4, "Work_Details => Setup_Data", "Subject : " + Work_Data!!.Subject)
            Crashlytics.log(4, "Work_Details => Setup_Data", "Cost : " +Work_Data!!.Cost)
            Crashlytics.log(4, "Work_Details => Setup_Data", "Notes : " +Work_Data!!.Notes)

        }
        // A row built only from defaults with kind 3 falls into the adapter's else branch and
        // draws the divider between field rows and action rows.
        this.Data_List.add(Data_show(kind = 3))

        // Action rows keep the order returned by Get_All_Actions_By_Work_ID.
        for (action in Actions_For_Work) {
            // keep only the date part of the timestamp, with '/' separators
            val date = Timestamp(action.Date).toString().split(" ")[0].replace("-", "/")
            // Action_id is stored with the row so the listeners can tell which action a row stands
            // for.
            Data_List.add(Data_show(kind = 2, date = date, request = action.Request, result = action.Result, Action_id = action.Action_ID))

        }


        Crashlytics.log(4, "Work_Details => Setup_Data", "Action Count For The Selected Work : "+Actions_For_Work.size)


        val list = findViewById<ListView>(R.id.Works_Details_ListView)
        // The adapter receives the same Data_List object, not a copy, so it reads exactly the rows
        // built above.
        list.adapter = Works_Details_Adapter(Data_List)
    }


    /**
     * It is declared inner so it can use the activity as the context for inflating layouts and for
     * Get_Admin.
     */
    inner class Works_Details_Adapter(var locallist: ArrayList<Data_show>) : BaseAdapter() {

        val workDetails = this@Work_Details

        override fun getCount(): Int {
            return locallist.size

        }  //size of list

        override fun getItem(position: Int): Any {
            return locallist[position]
        }

        /**
         * The row id is just its position, so ids are not stable if rows are inserted or removed.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }


        /**
         * All three layouts are inflated on every call, and convertView is never reused. Only the
         * one matching the row's kind is returned, so each call gives a new view.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {


            val view1: View = LayoutInflater.from(this@Work_Details).inflate(R.layout.works_details_ticket_work_view, null, false)
            val view2: View = LayoutInflater.from(this@Work_Details).inflate(R.layout.works_details_ticket_divider_view, null, false)
            val view3: View = LayoutInflater.from(this@Work_Details).inflate(R.layout.works_details_ticket_action_view, null, false)
            val temp = locallist[position]

            when (temp.kind) {
                //Works Data Row
                1 -> {
                    view1.findViewById<TextView>(R.id.Works_Details_Ticket_Work_View_TixtView_Key).text = temp.key
                    view1.findViewById<TextView>(R.id.Works_Details_Ticket_Work_View_TixtView_Value).text = temp.subject


                    // Admin rights are checked each time a field row is bound. Admins see the edit
                    // button, and it edits this row. Others get a listener that reports missing
                    // access, and the button keeps its layout's default visibility.
                    if (Get_Admin(this@Work_Details)) {
                        view1.findViewById<ImageButton>(R.id.Works_Details_Ticket_Work_View_ImageButton).visibility = View.VISIBLE
                        view1.findViewById<ImageButton>(R.id.Works_Details_Ticket_Work_View_ImageButton).setOnClickListener(
                            WorkDetailsEditWorkFieldClickListener(this, temp, position))
                    } else view1.findViewById<ImageButton>(R.id.Works_Details_Ticket_Work_View_ImageButton).setOnClickListener(
                        WorkDetailsNoEditAccessClickListener(this))
                    return view1
                }


                // The whole row gets the expand listener, which receives the inflated row view,
                // its position and the parent. The info button gets a separate listener that
                // receives the row's data.
                2 -> {
                    //Actions Data Rows
                    view3.findViewById<TextView>(R.id.Works_Details_Ticket_Action_View_TextView_Date).text = temp.date
                    view3.findViewById<TextView>(R.id.Works_Details_Ticket_Action_View_TextView_Request).text = " المطلوب : " + temp.request
                    view3.findViewById<TextView>(R.id.Works_Details_Ticket_Action_View_TextView_Result).text = " النتيجة : " + temp.result

                    view3.findViewById<ConstraintLayout>(R.id.Works_Details_Ticket_Action_View_ConstraintLayout_Root).setOnClickListener(
                        WorkDetailsExpandActionClickListener(this, view3, position, parent))

                    view3.findViewById<ImageButton>(R.id.Works_Details_Ticket_Action_View_imageButton_Info).setOnClickListener(
                        WorkDetailsShowActionClickListener(this, temp))


                    return view3
                }


                //Divider Rows
                else -> return view2
            }

        }
    }

}
