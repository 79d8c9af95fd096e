// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic; its compiler plugin
// no longer runs with this Kotlin): the view ids of layout/activity_lawyer_access.xml as properties.
package kotlinx.android.synthetic.main.activity_lawyer_access

import android.app.Activity
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.evroto.myoffice.R

val Activity.Lawyer_Access_Toolbar: Toolbar get() = findViewById(R.id.Lawyer_Access_Toolbar)
val Activity.Lawyer_Access_RecyclerView: RecyclerView get() = findViewById(R.id.Lawyer_Access_RecyclerView)
val Activity.Lawyer_Access_Nodata: View get() = findViewById(R.id.Lawyer_Access_Nodata)
