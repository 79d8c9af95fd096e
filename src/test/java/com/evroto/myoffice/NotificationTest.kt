/*
 * Checks that Ali's device posts one notification for each change to his balance and to the
 * actions under his Firebase node, whether it goes through the periodic Notification_Worker or the
 * running Notification_Service. Each test empties the whole database, then savedLawyerStart starts
 * the app twice so the channels exist and Ali's pending actions sit in SQLite. The test then
 * writes changes under ali and compares the shadow NotificationManager's (channel, title, text)
 * triples with the ones built by balance, newMine and completed. The worker is started by hand and
 * the main looper is idled until its future completes, because its Firebase answers arrive on that
 * thread.
 */
package com.evroto.myoffice

import android.app.Application
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Context
import android.content.Intent
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import com.evroto.myoffice.Database.Actions_DB
import com.google.common.util.concurrent.ListenableFuture
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotificationTest {
    /**
     * Robolectric's application; the SharedPreferences written through it are the ones the app
     * reads on start.
     */
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * One database instance shared by the app and the test, so the test's writes are what the
     * app's listeners see.
     */
    private val fb = FirebaseDatabase.getInstance()
    /**
     * Every change a test makes goes through this node: the signed-in lawyer Ali of office "1".
     */
    private val ali = fb.getReference("Offices/1/Lawyers/Ali")
    private val date = 1584273600000L // 2020/03/15 12:00 UTC
    /**
     * The day text that the expected notification bodies embed for every action, which all use
     * date.
     */
    private val day = "2020/03/15"

    /**
     * Cost 0 with an empty Result is what a pending action looks like, so a later write of Cost
     * and Result reads as completion; Work_ID is always "w1".
     */
    private fun action(lawyer: String, place: String, request: String) =
        mapOf("Work_ID" to "w1", "Date" to date, "Cost" to 0, "Place" to place, "Lawyer" to lawyer, "Note" to "", "Request" to request, "Result" to "")

    // What the app posts (channel, title, text)
    private fun balance(from: Int, to: Int) = Triple("BALANCE", "حدث تغيير في الرصيد", "لقد تم تغير رصيدك من $from جنية الي $to جنية")
    /**
     * Posted on MY_ACTIONS when a new action is assigned to the signed-in lawyer; the date line is
     * always day.
     */
    private fun newMine(place: String, request: String) =
        Triple("MY_ACTIONS", "اجراء جديد", "لقد تم اضافة عمل جديد لك\nبمحكمة : $place \nتاريخ تنفيذ العمل : $day\nالمطلوب : $request")
    /**
     * Posted on OTHER_ACTIONS; e.g. completed("Ali", "Appeal", "Done", 50) is what a2 gets once
     * Cost 50 and Result "Done" are written.
     */
    private fun completed(lawyer: String, request: String, result: String, cost: Int) =
        Triple("OTHER_ACTIONS", "تم اتمام الاجراء", "تم انجاز العمل المُوكل الي $lawyer\nوموضوعة : $request\nوالنتيجة هي : $result\nبتكلفة : $cost")

    @Before
    fun reset() {
        // Wipes the whole tree so that no test sees data left by another.
        fb.getReference("/").removeValue()
    }

    /** First start on the device (creates the channels), then a start with Ali's saved account: his pending actions a1, a2 and Sami's a3 reach SQLite. */
    private fun savedLawyerStart(): MainActivity {
        startApp()
        // Ali's Balance 100 matches the saved Balance at 66, so the first balance notice reads
        // "from 100". a3 belongs to Sami but sits under Ali's node.
        fb.getReference("Offices/1/Lawyers").setValue(mapOf(
            "Ali" to mapOf("Access" to true, "Admin" to false, "Owner" to false, "Balance" to 100, "UID" to "u1",
                "Actions" to mapOf("a1" to action("Ali", "Giza", "Copy"), "a2" to action("Ali", "Cairo", "Appeal"), "a3" to action("Sami", "Giza", "Sign"))),
            "Sami" to mapOf("Access" to true, "Admin" to true, "Owner" to true, "Balance" to 0, "UID" to "u2")))
        // Office code and account data as a signed-in start leaves them; NewUser false makes the
        // second start a returning user's.
        context.getSharedPreferences("Office_Data", 0).edit().putString("Code", "1").apply()
        context.getSharedPreferences("Account_Data", 0).edit().putString("Name", "Ali").putString("UID", "u1").putBoolean("Access", true)
            .putBoolean("Admin", false).putBoolean("Owner", false).putInt("Balance", 100).putBoolean("NewUser", false).apply()
        // The cast fails if the second start does not stay on MainActivity.
        return startApp().get() as MainActivity
    }

    private fun posted(): List<Triple<String, String, String>> {
        val manager = shadowOf(context.getSystemService(NotificationManager::class.java))
        val channels = manager.notificationChannels.map { (it as NotificationChannel).id }
        return manager.allNotifications.map {
            assertTrue(it.channelId in channels) // channels made by MainActivity's first start
            // The string templates turn a missing title or text into "null" rather than throwing,
            // so a malformed notice shows up as a mismatch.
            Triple(it.channelId, "${it.extras.getCharSequence(Notification.EXTRA_TITLE)}", "${it.extras.getCharSequence(Notification.EXTRA_TEXT)}")
        }
    }

    /** Starts the work Tools.Services enqueued as WorkManager's WorkerWrapper does: its factory, its parameters, startWork on its executor. */
    private fun startEnqueuedWork(): ListenableFuture<ListenableWorker.Result> {
        // single() fails on zero or several enqueued runs, so this also checks that the periodic
        // work was not enqueued twice.
        val work = WorkManager.getInstance(context).getWorkInfosByTag(Notification_Worker::class.java.name).get().single { it.state == WorkInfo.State.ENQUEUED }
        val wm = WorkManagerImpl.getInstance(context)
        // Id, tags and attempt count come from the stored work; the executors, factory and
        // progress/foreground updaters come from WorkManagerImpl, so the worker sees what a real
        // run would give it.
        val params = WorkerParameters(work.id, Data.EMPTY, work.tags, WorkerParameters.RuntimeExtras(), work.runAttemptCount,
            wm.configuration.executor, wm.workTaskExecutor, wm.configuration.workerFactory,
            WorkProgressUpdater(wm.workDatabase, wm.workTaskExecutor), WorkForegroundUpdater(wm.workDatabase, wm.processor, wm.workTaskExecutor))
        // The work's only tag is the worker's class name, which the factory takes as the class to
        // build; !! fails the test if none can be made.
        val worker = wm.configuration.workerFactory.createWorkerWithDefaultFallback(context, work.tags.single(), params)!!
        // Returns at once; the future completes only when the worker reports its result.
        return worker.startWork()
    }

    /** Runs the enqueued work to its end; meanwhile the main thread delivers its Firebase answers, as on a device. */
    private fun runEnqueuedWork() {
        val result = startEnqueuedWork()
        // The worker waits on Firebase callbacks that run on the main looper; without idling here
        // the future never completes, as workerEndsOnlyAfterItsNotifications shows.
        while (!result.isDone) idle()
        assertEquals(ListenableWorker.Result.success(), result.get())
        // Runs main-thread tasks queued while the work was finishing before the assertions read
        // notifications and preferences.
        idle()
    }

    @Test
    fun workerNotifiesBalanceAndActionChangesOnce() {
        savedLawyerStart()
        // One batch gives seven changes. The r1 entry is a bare string, not an action map, and
        // like Sami's a3 edit it should produce no notice. That leaves five: balance, a1, a2, n1
        // and n2.
        ali.updateChildren(mapOf(
            "Balance" to 250,
            "Actions/a1" to mapOf("Note" to "Bring ID"),           // Ali's action edited
            "Actions/a2" to mapOf("Cost" to 50, "Result" to "Done"), // Ali's action completed
            "Actions/a3" to mapOf("Place" to "Alex"),              // Sami's action edited: not Ali's concern
            "Actions/n1" to action("Ali", "Cairo", "Sue"),
            "Actions/n2" to action("Sami", "Giza", "File"),
            "Actions/r1" to "Removed"))
        runEnqueuedWork()
        val expected = setOf(
            balance(100, 250),
            Triple("MY_ACTIONS", "تم تعديل عمل", "لقد تم تعديل العمل الخاص بك والخاص بحكمة : Giza\nو المُحدد لة تاريخ : $day\nو المطلوب فية : Copy\nالتعديلات :-\nالملاحظات اصبحت  Bring ID"),
            completed("Ali", "Appeal", "Done", 50),
            newMine("Cairo", "Sue"),
            Triple("OTHER_ACTIONS", "اجراء جديد", "لقد تم توكيل عمل جديد لــــSami\nبمحكمة : Giza\nتاريخ تنفيذ العمل : $day\nالمطلوب : File"))
        // Set equality would hide a doubled notice, which the size check at 118 rules out.
        assertEquals(expected, posted().toSet())
        assertEquals(5, posted().size)
        // The new balance is saved locally, so the next run compares against 250.
        assertEquals(250, context.getSharedPreferences("Account_Data", 0).getInt("Balance", 0))
        // the periodic work is scheduled for a job service the manifest declares
        val job = WorkManagerImpl.getInstance(context).applicationContext.getSystemService(JobScheduler::class.java).allPendingJobs.first()
        // A non-null resolve means the job's service component is declared in the manifest.
        assertNotNull(context.packageManager.resolveService(Intent().setComponent(job.service), 0))

        runEnqueuedWork() // the next period: same tag, nothing new
        // The count is unchanged because changes already reported are not reported again.
        assertEquals(5, posted().size)
    }

    @Test
    fun serviceNotifiesEachChangeOfTheWatchedValues() {
        val activity = savedLawyerStart()
        // The service receives the pending actions that SQLite holds, carried in the
        // "Actions_Data" extra.
        val intent = Intent(context, Notification_Service::class.java).putParcelableArrayListExtra("Actions_Data", Actions_DB(activity).Get_All_Actions())
        Robolectric.buildService(Notification_Service::class.java, intent).create().startCommand(0, 1)
        idle()
        assertEquals(emptyList<Any>(), posted()) // saved balance and no pending changes

        // Each write is idled on its own, so the service handles them one at a time rather than as
        // one batch.
        ali.child("Balance").setValue(300)
        idle()
        ali.child("Actions/n1").setValue(action("Ali", "Cairo", "Sue"))
        idle()
        ali.child("Actions/a2").updateChildren(mapOf("Cost" to 50, "Result" to "Done"))
        idle()
        ali.child("Actions/r1").setValue("Removed")
        idle()
        ali.child("Balance").setValue(100)
        idle()
        // The two balance notices, 100→300 and then 300→100, show that the service compares
        // against the last balance it saw. The r1 marker adds nothing.
        assertEquals(setOf(balance(100, 300), newMine("Cairo", "Sue"), completed("Ali", "Appeal", "Done", 50), balance(300, 100)), posted().toSet())
        assertEquals(4, posted().size)
        // The last balance seen is the one left saved.
        assertEquals(100, context.getSharedPreferences("Account_Data", 0).getInt("Balance", 0))
    }

    @Test
    fun workerEndsOnlyAfterItsNotifications() {
        savedLawyerStart()
        ali.updateChildren(mapOf("Balance" to 250, "Actions/n1" to action("Ali", "Cairo", "Sue")))
        val result = startEnqueuedWork()
        // Real time passes while the main looper is not idled, so no Firebase answer can be
        // delivered during it.
        Thread.sleep(1000)
        assertFalse(result.isDone) // still waiting for its Firebase answers, which the main thread delivers
        // Only once the main thread runs does the worker get its answers and post its notices.
        while (!result.isDone) idle()
        assertEquals(setOf(balance(100, 250), newMine("Cairo", "Sue")), posted().toSet())
        assertEquals(250, context.getSharedPreferences("Account_Data", 0).getInt("Balance", 0))
    }

    /** No balance online, and an edit of an action this device doesn't hold (a tag without Lawyer, Place, Request, Date). */
    private fun missingBalanceAndPartialTag() {
        // With the Balance node removed, there is no new value to compare against the saved 100.
        ali.child("Balance").removeValue()
        // x1 carries only a Note; n1 is a full new action for Ali.
        ali.updateChildren(mapOf("Actions/x1" to mapOf("Note" to "Late"), "Actions/n1" to action("Ali", "Cairo", "Sue")))
    }

    @Test
    fun workerSkipsAMissingBalanceAndAPartialTag() {
        savedLawyerStart()
        missingBalanceAndPartialTag()
        runEnqueuedWork()
        // A list, not a set: exactly one notice, so neither the missing balance nor x1 produced
        // anything.
        assertEquals(listOf(newMine("Cairo", "Sue")), posted())
        // The saved balance keeps its earlier value.
        assertEquals(100, context.getSharedPreferences("Account_Data", 0).getInt("Balance", 0))
    }

    /**
     * Builds the service with SQLite's actions, then runs onCreate and one start command with
     * flags 0 and start id 1; returns the controller so tests can start it again or destroy it.
     */
    private fun startService(activity: MainActivity) = Robolectric.buildService(Notification_Service::class.java,
        Intent(context, Notification_Service::class.java).putParcelableArrayListExtra("Actions_Data", Actions_DB(activity).Get_All_Actions())).create().startCommand(0, 1)

    @Test
    fun serviceSkipsAMissingBalanceAndAPartialTag() {
        startService(savedLawyerStart())
        idle()
        missingBalanceAndPartialTag()
        idle()
        assertEquals(listOf(newMine("Cairo", "Sue")), posted())
        assertEquals(100, context.getSharedPreferences("Account_Data", 0).getInt("Balance", 0))
    }

    @Test
    fun serviceNotifiesEachTagOnceWhenTheAppStartsAgain() {
        startService(savedLawyerStart())
        // setValue replaces the whole a1 node with just a Note, leaving a partial tag for an
        // action the device holds.
        ali.child("Actions/a1").setValue(mapOf("Note" to "Bring ID"))
        ali.child("Actions/n1").setValue(action("Ali", "Cairo", "Sue"))
        idle()
        // One notice for the a1 edit and one for n1.
        assertEquals(2, posted().size)
        startApp() // clears the saved notices, then takes in and removes each tag
        // The restart removed Ali's Actions node, with every tag it held.
        assertNull(readFb("Offices/1/Lawyers/Ali/Actions"))
        // Taking in the tags on restart posts nothing more.
        assertEquals(2, posted().size)
    }

    @Test
    fun serviceStopsWatchingWhenDestroyed() {
        val service = startService(savedLawyerStart())
        service.startCommand(0, 2) // started again: its watchers are not doubled
        idle()
        // Once destroyed, the changes written below reach no listener of the service.
        service.destroy()
        ali.child("Balance").setValue(300)
        ali.child("Actions/n1").setValue(action("Ali", "Cairo", "Sue"))
        idle()
        assertEquals(emptyList<Any>(), posted())
        // No service start was requested after destruction.
        assertNull(shadowOf(context as Application).nextStartedService)
    }
}
