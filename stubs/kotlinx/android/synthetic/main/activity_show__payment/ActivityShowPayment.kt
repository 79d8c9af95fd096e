// Stand-in for the Kotlin Android Extensions plugin (kotlinx.android.synthetic; its compiler plugin
// no longer runs with this Kotlin): the view ids of layout/activity_show__payment.xml as properties.
package kotlinx.android.synthetic.main.activity_show__payment

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.evroto.myoffice.R

val Activity.Show_Payment_Nodata: View get() = findViewById(R.id.Show_Payment_Nodata)
val Activity.Show_Payment_RecyclerView: RecyclerView get() = findViewById(R.id.Show_Payment_RecyclerView)
