package com.evroto.myoffice

import android.app.Activity
import android.os.Looper
import androidx.startup.InitializationProvider
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Starts the app as its host does: the manifest's startup provider (WorkManager), then the launcher activity. */
fun startApp(): ActivityController<Activity> {
    Robolectric.setupContentProvider(InitializationProvider::class.java, "com.evroto.myoffice.androidx-startup")
    val context = RuntimeEnvironment.getApplication()
    val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val launcher = Class.forName(launch.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(launcher, launch).setup().also { idle() }
}

/** Runs what is posted to the main thread (Task listeners, Firebase stand-in callbacks). */
fun idle() = shadowOf(Looper.getMainLooper()).idle()
