/*
 * Gathers helpers shared across the app's screens: Snackbar and dialog builders, expand and
 * collapse height animations, readers and writers over several SharedPreferences files, and
 * notification and background-work setup. Notify uses Notification_DB_Get and Notification_DB_Add
 * to keep a text already stored in the "Notification" preferences from being posted again, and
 * Notification_DB_Remove clears that record. Create_Notification_Channels must run before Notify
 * on API 26+, because Notify posts to a channel by ID. Services cancels all WorkManager work, then
 * may enqueue one periodic Notification_Worker.
 */
package com.evroto.myoffice

import android.app.Dialog
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.Observer
import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.crashlytics.android.Crashlytics
import com.google.android.material.snackbar.Snackbar
import com.evroto.myoffice.Database.Lawyers_DB
import java.util.ArrayList
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.concurrent.TimeUnit

//============ Function ============//

// Show Snackbar In Some Activity
fun snackbar(view: View, text: String): Snackbar
{
    // The Snackbar is returned unshown, so the caller must call show().
    val snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG)
    val snackbarView = snackbar.view
    // snackbar_text is the Material library's message TextView inside this Snackbar, so only this
    // instance's text is restyled.
    val textView = snackbarView.findViewById<View>(R.id.snackbar_text) as TextView
    textView.setTextColor(textView.resources.getColor(R.color.colorAccent2))
    textView.textSize = 18f
    return snackbar
}
// Show Progress Dialog
fun progressdialog(context: Context,  message: String): Dialog
{
    // Neither back nor an outside touch dismisses it, so the caller must dismiss it when the work
    // ends; it is returned unshown.
    val dialog = Dialog(context,R.style.NoTitleDialog)
    dialog.setCanceledOnTouchOutside(false)
    dialog.setCancelable(false)
    dialog.setContentView(R.layout.progress_dialog)
    val textView = dialog.findViewById<View>(R.id.ProgressDialog_textView_Message) as TextView
    textView.text = message
    return dialog
}
// Show My Dialog
fun My_Dialog(context: Context,  layout: Int): Dialog
{
    // The caller finds views in the given layout and must provide a way to dismiss it, since
    // cancelling is off.
    val dialog = Dialog(context,R.style.NoTitleDialog)
    dialog.setCanceledOnTouchOutside(false)
    dialog.setCancelable(false)
    dialog.setContentView(layout)
    return dialog
}
// Show Choice Dialog
fun Choice_Dialog(context: Context , text: String, Button1_text: String, Button2_text: String): Dialog
{
    val dialog = Dialog(context,R.style.NoTitleDialog)
    dialog.setContentView(R.layout.choice_dialog)
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    val mTextView2 = dialog.findViewById<View>(R.id.Choice_Dialog_textView_Text) as TextView
    mTextView2.text = text
    // Only the labels are set here; the caller attaches listeners, and one of them must dismiss
    // the dialog because it cannot be cancelled.
    val mButton1 = dialog.findViewById<View>(R.id.Choice_Dialog_Button1) as Button
    mButton1.text = Button1_text

    val mButton2 = dialog.findViewById<View>(R.id.Choice_Dialog_Button2) as Button
    mButton2.text = Button2_text
    return dialog
}
// Show Message Dialog
fun MDialog(context: Context , message: String):Dialog
{
    // Unlike the other builders, this one stays cancelable, wires OK to dismiss and shows itself
    // before returning.
    val dialog = Dialog(context,R.style.NoTitleDialog)
    dialog.setContentView(R.layout.message_dialog)
    val mTextView = dialog.findViewById<View>(R.id.Message_Dialog_Textview_Message) as TextView
    mTextView.text = message
    val mButton2 = dialog.findViewById<Button>(R.id.Message_Dialog_button_OK)
    mButton2.setOnClickListener {
                dialog.dismiss()
            }
    dialog.show()

    return dialog
}
// Get User's Account Data
fun User_data(key:String , activity:Context):String?
{
    val sharedPref_All_Info = activity.getSharedPreferences("User_Account_Data", Context.MODE_PRIVATE)
    // A missing key yields the literal string "null", not a Kotlin null.
    return sharedPref_All_Info.getString(key,"null")
}
// Get User's UID
fun UID(activity: Context):String?
{
    val sharedPref_All_Info = activity.getSharedPreferences("User_Account_Data", Context.MODE_PRIVATE)
    // Same file and key as User_data("uid", activity).
    return sharedPref_All_Info.getString("uid","null")
}
// Expand Animation Function
fun expand(v: View)
{
    val parentVG:View = v.parent as View
    parentVG.let {
        // Measuring at the parent's exact width with unbounded height gives the height the view
        // needs when fully shown.
        v.measure(View.MeasureSpec.makeMeasureSpec(parentVG.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))

        val targetHeight = v.measuredHeight
        // Start from a 1px height before growing
        v.getLayoutParams().height = 1
        v.visibility = View.VISIBLE
        val a = object : Animation() {
            override fun applyTransformation(interpolatedTime: Float, t: Transformation) {

                // Height grows linearly: a 200px target at time 0.25 gives 50px. The last frame
                // switches to WRAP_CONTENT so later content changes still resize the view.
                v.getLayoutParams().height = if (interpolatedTime == 1f) ViewGroup.LayoutParams.WRAP_CONTENT else (targetHeight * interpolatedTime).toInt()
                v.requestLayout()
            }

            // True makes the framework treat each frame as a bounds change, so layout runs every
            // frame.
            override fun willChangeBounds(): Boolean {
                return true
            }
        }
        a.duration = 300
        v.startAnimation(a)
    }
}
// Collapse Animation Function
fun collapse(v: View)
{
    // Uses the last measured height, so the view must already be laid out; an unmeasured view
    // gives 0 and is just hidden at the end.
    val initialHeight = v.measuredHeight
    val a = object : Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
            // The final frame sets GONE instead of height 0; expand re-measures, so the leftover
            // small height does not matter there.
            if (interpolatedTime == 1f) {
                v.visibility = View.GONE
            } else {
                // Example: 200px initial at time 0.75 gives 200 - 150 = 50px.
                v.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
                v.requestLayout()
            }
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }
    a.duration = 300
    v.startAnimation(a)
}
// Check Network Connectivity
fun isNetworkConnected(context: Context) :Boolean
{
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // No active network gives false; otherwise the result is whether that network is connected.
    return if(cm.activeNetworkInfo!=null)
    {
        (cm.activeNetworkInfo.isConnected)
    }
    else
        false
}
// Progress Channels Details
fun Create_Notification_Channels(details:ArrayList<Channels_Details>,context: Context)
{
    // Each entry becomes a channel with its own ID, name and description at default importance;
    // below API 26 nothing happens.
    details.forEach{
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            val name = it.name
            val descriptionText = it.description
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(it.ID, name, importance).apply {
            description = descriptionText
            }
            // Register the channel with the system
            val notificationManager: NotificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Registering an existing ID again updates its name and description instead of adding
            // a second channel.
            notificationManager.createNotificationChannel(channel)
        }
    }
}
// Send Notification
fun Notify(Notification_title :String, Notification_text:String , Channel_ID: String , context: Context)
{
    var soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    // Priority and DEFAULT_ALL take effect before API 26; from API 26 on, the channel's importance
    // governs.
    var builder = NotificationCompat.Builder(context, Channel_ID)
        .setSmallIcon(R.drawable.ic_new_day)
        .setContentTitle(Notification_title)
        .setContentText(Notification_text)
        .setStyle(NotificationCompat.BigTextStyle().bigText(Notification_text))
        .setPriority(NotificationCompat.PRIORITY_HIGH)
        .setDefaults(NotificationCompat.DEFAULT_ALL)

    try
    {
        // The "Notification" preferences map random IDs to posted texts and serve as the record of
        // what was already shown.
        val App_not = Notification_DB_Get(context)
        App_not.let {
            // A text equal to any stored one is dropped silently, so repeated worker runs post the
            // same message once until the record is cleared.
            if (!it.containsValue(Notification_text))
            {
                // The ID is picked from 1..90000 and serves as both the preference key and the
                // notification ID.
                val app_id = (1..90000).shuffled().first()
                Notification_DB_Add(context, app_id, Notification_text)
                with(NotificationManagerCompat.from(context)) {
                    // notificationId is a unique int for each notification that you must define
                    notify(app_id, builder.build())
                }
            }
        }
    }
    catch (e: Exception)
    {
        // If reading or writing the record throws, the notification is still posted with a fresh
        // ID but not recorded, so it can repeat.
        with(NotificationManagerCompat.from(context)) {
            // notificationId is a unique int for each notification that you must define
            var app_id =  (1..90000).shuffled().first()
            notify(app_id, builder.build())
        }
    }
}
// Get Account Data
fun Account_Data(context: Context, key:String):String?
{
    // Missing keys give "Null" with a capital N, unlike User_data's "null".
    val sharedPref = context.getSharedPreferences("Account_Data", Context.MODE_PRIVATE)
    return sharedPref.getString(key,"Null")
}
fun Account_Powers(context: Context, key:String):Boolean?
{
    val sharedPref = context.getSharedPreferences("Account_Data", Context.MODE_PRIVATE)
    // An unset power reads as false, meaning not granted.
    return sharedPref.getBoolean(key,false)
}
fun Get_Balance(context: Context ):Int?
{
    val sharedPref = context.getSharedPreferences("Account_Data", Context.MODE_PRIVATE)
    // Balance defaults to 0; Update_Lawyer_Balance writes this same key.
    return sharedPref.getInt("Balance",0)
}
// Get Office Code
fun Office_Code(context: Context):String?
{
    val sharedPref = context.getSharedPreferences("Office_Data", Context.MODE_PRIVATE)
    // A missing code yields the string "Null".
    return sharedPref.getString("Code","Null")

}
// Get Tasks
fun Get_Tasks(context: Context):Map<String,*>
{
    val sharedPref = context.getSharedPreferences("Tasks", Context.MODE_PRIVATE)
    // Returns every stored task entry; empty when the file has none.
    return sharedPref.all
}
// Get Admin
fun Get_Admin(context: Context):Boolean
{
    val sharedPref = context.getSharedPreferences("Account_Data", Context.MODE_PRIVATE)
    // Same result as Account_Powers(context, "Admin").
    return sharedPref.getBoolean("Admin",false)
}
// Back To Dashboard By Depend On User Type ( Admin Or Lawyer )
fun Back_to_Dashboard(context: Context)
{
    val Admin = Account_Powers(context,"Admin")
    // getBoolean cannot return null, so the !! never throws; an unset flag routes to the lawyer
    // dashboard.
    if (Admin!!)
    {
        // The Intent has no flags, so the dashboard opens on top of the current back stack.
        context.startActivity(Intent(context, Admin_Dashboard::class.java))
    }
    else
    {
        context.startActivity(Intent(context, Lawyer_Dashboard::class.java))
    }
}
// Get Today Milleseconds
fun Get_toDay_Mill(offset:Int = 0) :Long
{
    val calendar = Calendar.getInstance()
    // The offset is added to the day of the month, and GregorianCalendar is lenient by default, so
    // day 31 + 1 in a 31-day month rolls over to the 1st of the next month.
    val today = calendar.get(Calendar.DAY_OF_MONTH) + offset
    val month = calendar.get(Calendar.MONTH)
    val year = calendar.get(Calendar.YEAR)
    // Only year, month and day are set, so the result is local midnight, e.g. today at 00:00 when
    // offset is 0.
    val Today_Calendar = GregorianCalendar(year,month , today)
    return Today_Calendar.timeInMillis
}
// Get All Office Lawyers Name
fun Get_Office_Lawyers(context: AppCompatActivity):ArrayList<String>
{
    //Get Db Access
    val lawyers_DB = Lawyers_DB(context)
    var lawyer_names = ArrayList<String>()
    // Names keep Get_All_Lawyer's order, duplicates included.
    lawyers_DB.Get_All_Lawyer().forEach {
            lawyer_names.add(it.Lawyer_Name)
        }
    return lawyer_names
}
// Update Lawyer Balance
fun Update_Lawyer_Balance(new_Balance:Int,context: Context):Boolean
{
    val sharedPref = context.getSharedPreferences("Account_Data", Context.MODE_PRIVATE)
    val edit_lawyer_data = sharedPref.edit()
    edit_lawyer_data.putInt("Balance",new_Balance)
    // commit() writes synchronously and reports whether the write succeeded.
    return edit_lawyer_data.commit()
}
// Notification Data base Function
fun Notification_DB_Add(context: Context,id:Int,content:String):Boolean
{
    val Notification_DB = context.getSharedPreferences("Notification", Context.MODE_PRIVATE)
    val add_notification = Notification_DB.edit()
    // The ID becomes the string key, so an existing entry with that ID is overwritten.
    add_notification.putString(id.toString(),content)
    return add_notification.commit()
}
fun Notification_DB_Get(context: Context): Map<String,*>
{
    val Notification_DB = context.getSharedPreferences("Notification", Context.MODE_PRIVATE)
    // Notify checks the values of this map with containsValue.
    return Notification_DB.all
}
fun Notification_DB_Remove(context: Context):Boolean
{
    val Notification_DB = context.getSharedPreferences("Notification", Context.MODE_PRIVATE)
    val remove_notification = Notification_DB.edit()
    // Clears every stored text, so Notify will post any of them again.
    return remove_notification.clear().commit()
}
// Start Services
fun Services(access: Boolean,context: AppCompatActivity)
{
    // Both branches cancel all WorkManager work, not only jobs started here, so repeated calls
    // never stack workers. When access is true, a periodic Notification_Worker is then enqueued at
    // 15 minutes, WorkManager's minimum interval, and it runs only while a network is connected.
    if (access)
    {
        //Send Logged Messages in crashlytics
        Crashlytics.log(Log.INFO,"Tools => Services","Service Function Start And Access Status is True")

        // Clear All Work
        WorkManager.getInstance(context).cancelAllWork()
        // Create Work Constraints
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .build()
        // Create Worker
        var Notification_Worker_Request = PeriodicWorkRequest
            .Builder(Notification_Worker::class.java,15,TimeUnit.MINUTES)
            .setConstraints(constraints)
            .build()
        // Start Worker
        WorkManager
            .getInstance(context)
            .enqueue(Notification_Worker_Request)
        // Worker Observer
        WorkManager
            .getInstance(context)
            .getWorkInfoByIdLiveData(Notification_Worker_Request.id)
            .observe(context, Observer<WorkInfo>
                {
                    // Logs each state change of this request while the activity is active; the
                    // observer is removed when the activity is destroyed.
                    Crashlytics.log(Log.INFO, "Tools => Services", "Work Status : " + it.state)
                })
    }
    else
    {
        // Clear All Work
        WorkManager.getInstance(context).cancelAllWork()
        //Send Logged Messages in crashlytics
        Crashlytics.log(Log.INFO,"Tools => Services","All Workers is Canceled")
    }
}
