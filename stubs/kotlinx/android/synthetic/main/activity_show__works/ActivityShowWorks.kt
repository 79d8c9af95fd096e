// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic; its compiler plugin
// no longer runs with this Kotlin): the view ids of layout/activity_show__works.xml as properties.
package kotlinx.android.synthetic.main.activity_show__works

import android.app.Activity
import android.view.View
import android.widget.Spinner
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evroto.myoffice.R

val Activity.Show_Works_Toolbar: Toolbar get() = findViewById(R.id.Show_Works_Toolbar)
val Activity.Show_Works_Spinner_SearchBy: Spinner get() = findViewById(R.id.Show_Works_Spinner_SearchBy)
val Activity.Show_Works_Spinner_SearchSelection: Spinner get() = findViewById(R.id.Show_Works_Spinner_SearchSelection)
val Activity.Show_Works_NoData: View get() = findViewById(R.id.Show_Works_NoData)
val Activity.Show_Works_LinearLayout_Spinners: View get() = findViewById(R.id.Show_Works_LinearLayout_Spinners)
val Activity.Show_Works_RecyclerView: RecyclerView get() = findViewById(R.id.Show_Works_RecyclerView)
