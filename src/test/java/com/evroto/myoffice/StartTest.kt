/*
 * Checks a first launch with nothing saved: startApp lands on MainActivity, which shows the
 * office-code dialog with both its Done and New Office buttons shown and holding click listeners.
 */
package com.evroto.myoffice

import android.widget.Button
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun freshInstallShowsTheOfficeCodeDialog() {
        val activity = startApp().get()
        assertTrue(activity is MainActivity)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        val done = dialog.findViewById<Button>(R.id.Office_Code_Dialog_button_Done)
        val newOffice = dialog.findViewById<Button>(R.id.Office_Code_Dialog_button_New_Office)
        assertTrue(done.isShown && newOffice.isShown)
        assertTrue(done.hasOnClickListeners() && newOffice.hasOnClickListeners())
    }
}
