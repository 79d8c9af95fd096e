/*
 * Walks the user through adding a day's work: a lawyer is chosen in a single-choice dialog, then a
 * date, and only then is the tabbed pager filled with one page per distinct place among the
 * allowed works. The steps are chained through dialog callbacks, and each step stores its result
 * in the activity fields the next step reads. Cancelling either dialog closes the activity.
 */
package com.evroto.myoffice

import android.app.DatePickerDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.crashlytics.android.Crashlytics
import com.evroto.myoffice.Database.Lawyer_Data
import com.evroto.myoffice.Database.Lawyers_DB
import com.evroto.myoffice.Database.Work_Data
import com.evroto.myoffice.Database.Works_DB

import kotlinx.android.synthetic.main.activity_add_day.*

import java.util.Calendar
import java.util.GregorianCalendar

class Add_Day : AppCompatActivity() {

    /**
     * Set by the lawyer dialog's Next button and read unchecked when pager pages are built.
     */
    var lawyer_Name: String? = null
    /**
     * Epoch millis at local midnight of the picked day; null until the date dialog confirms.
     */
    var Date: Long? = null


    /**
     * The tab layout is bound to the pager before any adapter exists, so tabs appear only once
     * Prepare_ViewPager sets one.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_day)
        setSupportActionBar(Add_Day_Toolbar)
        Add_Day_Toolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()
            }
        })

        Add_Day_TabLayout.setupWithViewPager(Add_Day_ViewPager)
        Add_Day_ViewPager.setPageTransformer(true, ZoomOutPageTransformer())

        Select_Lawyer()
    }

    /**
     * Builds the name list in the order the database returns lawyers. Next reads the adapter's
     * current selection; a null or empty selection shows a toast and leaves the dialog open. A
     * valid selection dismisses it and moves on to the date step.
     */
    fun Select_Lawyer(){

        val Office_Lawyers : ArrayList<Lawyer_Data> = Lawyers_DB(this).Get_All_Lawyer_With_Me()
        Crashlytics.log(Log.INFO,"Add_Day => Select_Lawyer","Office_Lawyers_Count : ${Office_Lawyers.size}")
        val Lawyer_Name : ArrayList<String> = ArrayList()
        for(i in Office_Lawyers){
            Lawyer_Name.add(i.Lawyer_Name)
        }

        val Dialog = My_Dialog(this,R.layout.single_choice_dialog)
        Dialog.findViewById<TextView>(R.id.Single_Choice_Dialog_TextView_Title).text = "اختر اسم المحامي"
        Dialog.findViewById<RecyclerView>(R.id.Single_Choice_Dialog_RecyclerView).layoutManager = LinearLayoutManager(Dialog.context,LinearLayoutManager.VERTICAL,false)
        val Adapter = Single_Choice_Dialog_adabter(Lawyer_Name, Dialog.findViewById(R.id.Single_Choice_Dialog_RecyclerView))
        Dialog.findViewById<RecyclerView>(R.id.Single_Choice_Dialog_RecyclerView).adapter = Adapter
        Dialog.findViewById<Button>(R.id.Single_Choice_Dialog_Button_Next).setOnClickListener {
            lawyer_Name = Adapter.selected
            if(lawyer_Name.isNullOrEmpty()){
                Toast.makeText(this,"يجب اختيار المحامي",Toast.LENGTH_LONG).show()
            }else {
                Crashlytics.log(Log.INFO,"Add_Day => Select_Lawyer","The Selected Lawyer For New Work : $lawyer_Name")
                Dialog.dismiss()
                Select_Day()
            }
        }

        // Back or an outside touch cancels the dialog, which ends the whole flow instead of
        // showing an empty screen.
        Dialog.setOnCancelListener {
            finish()
        }
        Dialog.setCanceledOnTouchOutside(true)
        Dialog.setCancelable(true)
        Dialog.show()

    }

    /**
     * The picker opens on today's date, taken from the device's default calendar.
     */
    fun Select_Day(){

        val c = Calendar.getInstance()
        val mYear = c.get(Calendar.YEAR)
        val mMonth = c.get(Calendar.MONTH)
        val mDay = c.get(Calendar.DAY_OF_MONTH)

        // The callback's month is zero-based, as GregorianCalendar expects, so it passes straight
        // through; the result is midnight in the default time zone.
        val datePickerDialog = MyDatePickerDialog(this,
            DatePickerDialog.OnDateSetListener { _: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int ->

                Date = GregorianCalendar(year, monthOfYear, dayOfMonth).timeInMillis
                Crashlytics.log(Log.INFO,"Add_Day => Select_Day","Selected Data : $Date")
                Prepare_ViewPager()

            }, mYear, mMonth, mDay)

        datePickerDialog.setPermanentTitle("اختار اليوم")
        datePickerDialog.setCanceledOnTouchOutside(true)
        datePickerDialog.setOnCancelListener { finish() }
        datePickerDialog.show()

    }

    /**
     * Date picker whose title stays fixed when the date changes.
     */
    inner class MyDatePickerDialog(context: Context, callBack: DatePickerDialog.OnDateSetListener, year: Int, monthOfYear: Int, dayOfMonth: Int) : DatePickerDialog(context, callBack, year, monthOfYear, dayOfMonth) {

        // Title kept across date changes
        private var permanentTitle: CharSequence? = null

        fun setPermanentTitle(title: String) {
            permanentTitle = title
            setTitle(title)
        }

        /**
         * The title is set again after the superclass handler runs, so the fixed title wins; the
         * activity title is the fallback when none was set.
         */
        override fun onDateChanged(view: DatePicker, year: Int, month: Int, day: Int) {
            super.onDateChanged(view, year, month, day)
            setTitle(permanentTitle ?: this@Add_Day.title)
        }
    }

    /**
     * Collects distinct places in first-seen order, for example works at places A, B, A give two
     * pages, A then B. Every page gets the full works list plus its own place.
     */
    fun Prepare_ViewPager(){
        val OFFICE_Works :ArrayList<Work_Data> = Works_DB(this).Get_All_Allow()
        Crashlytics.log(Log.INFO, "Add_Day => Prepare_ViewPager","Count Of Allowed Works : ${OFFICE_Works.size}")

        val OFFICE_PLACES :ArrayList<String> = ArrayList()
        for(i in OFFICE_Works){
            if(!OFFICE_PLACES.contains(i.Place)){
                OFFICE_PLACES.add(i.Place)
            }
        }
        Crashlytics.log(Log.INFO, "Add_Day => Prepare_ViewPager","Count Of Office Places ${OFFICE_PLACES.size}")

        Add_Day_ViewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager){
            val officePlaces = OFFICE_PLACES
            val officeWorks = OFFICE_Works
            override fun getItem(position: Int): Fragment {
                // Safe to force-unwrap only because this adapter is created after both the lawyer
                // and date steps have succeeded.
                return Add_Day_Fragment(officePlaces[position] ,officeWorks,Date!!,lawyer_Name!!,this@Add_Day)
            }

            override fun getCount(): Int {
                return officePlaces.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return "ملفات ${officePlaces[position]}"
            }

        }

    }

    /**
     * Position is the page's offset from the centre: 0 is centred and ±1 is one full page away.
     * Pages farther than that are hidden.
     */
    class ZoomOutPageTransformer : ViewPager.PageTransformer {
        override fun transformPage(view: View, position: Float) {
            val pageWidth = view.width
            val pageHeight = view.height
            if (position < -1) { // [-Infinity,-1)
// This page is way off-screen to the left.
                view.alpha = 0f
            } else if (position <= 1) { // [-1,1]
// Modify the default slide transition to shrink the page as well
                val scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position))
                // Shrinking leaves empty margins; the translation pulls the page back toward the
                // centre so neighbouring pages stay close.
                val vertMargin = pageHeight * (1 - scaleFactor) / 2
                val horzMargin = pageWidth * (1 - scaleFactor) / 2
                if (position < 0) {
                    view.translationX = horzMargin - vertMargin / 2
                } else {
                    view.translationX = -horzMargin + vertMargin / 2
                }

// Scale the page down (between MIN_SCALE and 1)
                view.scaleX = scaleFactor
                // Example: position 0.1 gives scale max(0.85, 0.9) = 0.9 and alpha 0.5 + (0.05 /
                // 0.15) * 0.5 ≈ 0.67. From |position| 0.15 outward the scale stays at 0.85 and
                // alpha at 0.5.
                view.scaleY = scaleFactor

// Fade the page relative to its size.
                view.alpha = (MIN_ALPHA +
                        (scaleFactor - MIN_SCALE) /
                        (1 - MIN_SCALE) * (1 - MIN_ALPHA))
            } else { // (1,+Infinity]
// This page is way off-screen to the right.
                view.alpha = 0f
            }
        }
    }

    /**
     * Lower limits for page scale and opacity in the transformer; MIN_SCALE must stay below 1 or
     * the alpha formula divides by zero.
     */
    companion object {
        const val MIN_SCALE = 0.85f
        const val MIN_ALPHA = 0.5f
    }

}
