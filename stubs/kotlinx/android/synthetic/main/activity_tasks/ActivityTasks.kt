// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic; its compiler plugin
// no longer runs with this Kotlin): the view ids of layout/activity_tasks.xml as properties.
package kotlinx.android.synthetic.main.activity_tasks

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evroto.myoffice.R

val Activity.Tasks_Toolbar: Toolbar get() = findViewById(R.id.Tasks_Toolbar)
val Activity.Tasks_recyclerView: RecyclerView get() = findViewById(R.id.Tasks_recyclerView)
val Activity.Tasks_Nodata: View get() = findViewById(R.id.Tasks_Nodata)
