// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic; its compiler plugin
// no longer runs with this Kotlin): the view ids of layout/activity_add_day.xml as properties.
package kotlinx.android.synthetic.main.activity_add_day

import android.app.Activity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.evroto.myoffice.R
import com.google.android.material.tabs.TabLayout

val Activity.Add_Day_Toolbar: Toolbar get() = findViewById(R.id.Add_Day_Toolbar)
val Activity.Add_Day_TabLayout: TabLayout get() = findViewById(R.id.Add_Day_TabLayout)
val Activity.Add_Day_ViewPager: ViewPager get() = findViewById(R.id.Add_Day_ViewPager)
