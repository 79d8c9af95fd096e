package com.evroto.myoffice

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.crashlytics.android.Crashlytics
import com.google.android.material.tabs.TabLayout
import com.evroto.myoffice.Database.Actions_DB
import com.evroto.myoffice.Database.Actions_Data
import com.evroto.myoffice.Database.Lawyers_DB
import java.sql.Timestamp

/**
 * Shows the calendar of actions as pages of [Calender_Fragment] in a [ViewPager]
 */
class Show_Calendar : AppCompatActivity()
{
    companion object
    {
        const val MIN_ALPHA = 0.5F
        const val MIN_SCALE = 0.85F
    }

    /**
     * One page per day that has actions: the day as "yyyy/MM/dd" and the time of an action on it
     */
    class Lawyer_Actions_By_Date(val Date: String, val Data_Long: Long)

    /**
     * Shrinks and fades pages as they are swiped out of view
     */
    class ZoomOutPageTransformer : ViewPager.PageTransformer
    {
        override fun transformPage(view: View, position: Float)
        {
            val pageWidth = view.width
            val pageHeight = view.height

            // Position is relative to the current page: 0 is centered, -1 is one full page to the
            // left and 1 is one full page to the right.
            if (position < -1)
            {
                // Page is off-screen to the left
                view.alpha = 0F
            }
            else if (position <= 1)
            {
                //[A page is visible]
                // Modify the default slide transition to shrink the page as well
                val scaleFactor =
                    MIN_SCALE.coerceAtLeast(1 - Math.abs(position)) //MIn_SCALE is the Minimum Size of the Calendar_View
                // With MIN_SCALE 0.85 a page is never smaller than 85%, so each margin is at most
                // 7.5% of that side: a 1000 px wide page at full shrink gets a horzMargin of 75.
                val vertMargin = pageHeight * (1 - scaleFactor) / 2
                val horzMargin = pageWidth * (1 - scaleFactor) / 2
                if (position < 0)
                {
                    // Pages left of center are shifted right (and pages to the right, shifted
                    // left) so the shrunken page stays close to the one in view.
                    view.translationX = horzMargin - vertMargin / 2
                }
                else
                {
                    view.translationX = -horzMargin + vertMargin / 2
                }

                // Scale the page down (between MIn_SCALE and 1)
                view.scaleX = scaleFactor
                view.scaleY = scaleFactor

                // Fade the page relative to its size.
                view.alpha = MIN_ALPHA + (scaleFactor - MIN_SCALE) /
                        (1 - MIN_SCALE) * (1 - MIN_ALPHA)
            }
            else
            {
                // Page is off-screen to the right
                view.alpha = 0F
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)

        setSupportActionBar(findViewById(R.id.Show_Calendar_Toolbar))
        findViewById<Toolbar>(R.id.Show_Calendar_Toolbar).setNavigationOnClickListener { finish() }

        Prepare_ViewPager()
    }

    /**
     * Fills the pager with calendar pages: one per office lawyer for an admin,
     * otherwise one per day on which the signed-in lawyer has actions
     */
    fun Prepare_ViewPager()
    {
        // Passing true draws pages in reverse order while they are transformed.
        findViewById<ViewPager>(R.id.Show_Calendar_ViewPager).setPageTransformer(true, ZoomOutPageTransformer())

        findViewById<TabLayout>(R.id.Show_Calendar_TapLayout).setupWithViewPager(findViewById(R.id.Show_Calendar_ViewPager))

        // Admin can see all office lawyers
        val context: Context = this@Show_Calendar
        if (Get_Admin(context))
        {
            val Lawyers_DBg = Lawyers_DB(this).Get_All_Lawyer_With_Me()
            Crashlytics.log(Log.INFO, "Show_Calendar => Prepare_ViewPager", "Office_Lawyer_Count : " + Lawyers_DBg.size);
            findViewById<ViewPager>(R.id.Show_Calendar_ViewPager).adapter =
                object : FragmentPagerAdapter(supportFragmentManager)
                {
                    override fun getItem(position: Int): Fragment
                    {
                        return Calender_Fragment(Lawyers_DBg[position].Lawyer_Name, this@Show_Calendar)
                    }

                    override fun getCount(): Int
                    {
                        return Lawyers_DBg.size
                    }

                    override fun getPageTitle(position: Int): CharSequence?
                    {
                        return Lawyers_DBg[position].Lawyer_Name
                    }
                }
        }
        else
        {
            val Lawyer_Name = Account_Data(context, "Name")
            val Actions_Date_List: ArrayList<Lawyer_Actions_By_Date> = ArrayList()
            // Throws if no "Name" is stored for the account.
            val Actions = Actions_DB(this).Get_All_Actions_By_Lawyer_Name(Lawyer_Name!!)
            val Actions_Date_String_List: MutableList<String> = ArrayList()

            if (Actions.isEmpty())
            {
                findViewById<View>(R.id.Show_Calender_Nodata).visibility = View.VISIBLE
                findViewById<TabLayout>(R.id.Show_Calendar_TapLayout).visibility = View.GONE
            }
            else
            {
                // Collect each distinct action day once
                for (k in Actions.indices)
                {
                    // Timestamp.toString() gives "yyyy-mm-dd hh:mm:ss.f" in the device time zone,
                    // so the day key follows local time rather than UTC.
                    val String_Date_Normal: String = Timestamp(Actions[k].Date).toString()
                    // Keeps only the date part and swaps dashes for slashes, turning "yyyy-mm-dd"
                    // into "yyyy/mm/dd".
                    val String_Date = String_Date_Normal.split(" ")[0].replace("-", "/")
                    if (!Actions_Date_String_List.contains(String_Date))
                    {
                        Actions_Date_String_List.add(String_Date)
                        // Only the first action found on a day is kept, so pages follow the order
                        // in which the database returns actions.
                        Actions_Date_List.add(Lawyer_Actions_By_Date(String_Date, Actions[k].Date))
                    }
                }

                Crashlytics.log(Log.INFO, "Show_Calendar => Prepare_ViewPager", "Lawyer_Actions_Count = " + Actions.size)
                Crashlytics.log(Log.INFO, "Show_Calendar => Prepare_ViewPager", "Actions_Date_List_Count = " + Actions_Date_List.size)
            }

            // The adapter is also set when there are no actions; getCount is then 0 and no pages
            // are shown.
            findViewById<ViewPager>(R.id.Show_Calendar_ViewPager).adapter =
                object : FragmentPagerAdapter(supportFragmentManager)
                {
                    override fun getItem(position: Int): Fragment
                    {
                        return Calender_Fragment(Lawyer_Name, this@Show_Calendar, Actions_Date_List[position].Data_Long)
                    }

                    override fun getCount(): Int
                    {
                        return Actions_Date_List.size
                    }

                    override fun getPageTitle(position: Int): CharSequence?
                    {
                        return Actions_Date_List[position].Date
                    }
                }
        }
    }
}
