/*
 * Lists, for the signed-in lawyer, every place that has actions still awaiting a result, with one
 * tab and one swipeable page per place. onCreate sets up the toolbar, the tabs and the page
 * animation first, then Prepare_ViewPager builds the adapter. Prepare_ViewPager reads the lawyer's
 * name through Account_Data, loads that lawyer's actions through Actions_DB and reduces them to a
 * list of places. The adapter reads that single list for the page count, the tab titles and each
 * page's fragment.
 */
package com.evroto.myoffice

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import com.crashlytics.android.Crashlytics
import com.google.android.material.tabs.TabLayout
import com.evroto.myoffice.Database.Actions_DB

/**
 * Shows the signed-in lawyer's pending actions as pages of [Action_Reply_Fragment], one per place
 */
class Actions_Reply : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_actions_reply)

        // The navigation icon on this toolbar closes the screen instead of going to a parent
        // screen.
        setSupportActionBar(findViewById(R.id.Actions_Reply_Toolbar))
        findViewById<Toolbar>(R.id.Actions_Reply_Toolbar).setNavigationOnClickListener { finish() }

        // The tabs are linked before any adapter exists, and the adapter set later in
        // Prepare_ViewPager then fills them with its page titles.
        findViewById<TabLayout>(R.id.Actions_Reply_TabLayout).setupWithViewPager(findViewById(R.id.Actions_Reply_ViewPager))
        // Passing true draws the pages in reverse order while the transformer animates them.
        findViewById<ViewPager>(R.id.Actions_Reply_ViewPager).setPageTransformer(true, Add_Day.ZoomOutPageTransformer())

        Prepare_ViewPager()
    }

    fun Prepare_ViewPager() {
        // The !! throws a NullPointerException when no name is stored, so the screen fails to
        // open.
        val Lawyer_Name = Account_Data(this, "Name")!!
        val Actions = Actions_DB(this).Get_All_Actions_By_Lawyer_Name(Lawyer_Name)

        // Collect each place of the pending actions once
        val Places_List: ArrayList<String> = ArrayList()
        // The list keeps places in first-seen order, which becomes the tab order. For example,
        // pending actions at places A, B and A give two tabs, A then B.
        for (Action in Actions) {
            // Only actions whose Result equals this one fixed string count, and any other Result
            // is left out.
            if (Action.Result == "لم يتم بعد" && !Places_List.contains(Action.Place)) {
                Places_List.add(Action.Place)
            }
        }
        Crashlytics.log(Log.INFO, "Actions_Reply => Prepare_ViewPager", "Places_Count : ${Places_List.size}")

        // With no places, the no-data view is shown and the tabs are hidden, but an adapter with
        // zero pages is still set below.
        if (Places_List.isEmpty()) {
            findViewById<View>(R.id.Actions_Reply_Nodata).visibility = View.VISIBLE
            findViewById<TabLayout>(R.id.Actions_Reply_TabLayout).visibility = View.GONE
        }

        // This adapter type drops the fragments of pages that are far off screen and keeps their
        // saved state. getItem may then be called again for a place that was shown before.
        findViewById<ViewPager>(R.id.Actions_Reply_ViewPager).adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return Action_Reply_Fragment(Places_List[position], this@Actions_Reply, "Place")
            }

            override fun getCount(): Int {
                return Places_List.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return Places_List[position]
            }
        }
    }
}
