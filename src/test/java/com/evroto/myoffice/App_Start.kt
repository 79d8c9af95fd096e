package com.evroto.myoffice

import android.app.Activity
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import android.os.Looper
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the app as its host does: the manifest's startup provider (WorkManager), then the launcher activity. */
fun startApp(): ActivityController<Activity> {
    // The authority must be the one the manifest declares for the startup provider; it is set up
    // before the launcher so that what it initializes already exists when the activity is created.
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.evroto.myoffice.androidx-startup")
    val context = RuntimeEnvironment.getApplication()
    // The double bang fails the test at once if the manifest declares no launcher activity.
    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(launch.component!!.className) as Class<Activity>
    // idle() runs what the activity posted while it was set up, so callers see the finished start.
    return Robolectric.buildActivity(launcher, launch).setup().also { idle() }
}

/** Runs what is posted to the main thread (Task listeners, Firebase stand-in callbacks). */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Builds the activity [from] started last, as the system would. */
fun followStarted(from: Activity): AppCompatActivity {
    // nextStartedActivity removes the intent it returns, so each call sees the next start only
    // once.
    val intent = shadowOf(from).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    val type = Class.forName(intent.component!!.className) as Class<AppCompatActivity>
    return Robolectric.buildActivity(type, intent).setup().get().also { idle() }
}

/** The value stored at [path] of the Firebase stand-in. */
fun readFb(path: String): Any? {
    var value: Any? = null
    // The listener runs on the main looper, so value stays null until idle() below. It also stays
    // null on a cancelled read or an empty path.
    FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
        override fun onCancelled(error: DatabaseError) {}
    })
    idle()
    return value
}
