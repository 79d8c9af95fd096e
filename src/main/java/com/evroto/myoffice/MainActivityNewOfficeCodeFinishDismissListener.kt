/*
 * When its dialog is dismissed, finishes the MainActivity held by the owning new-office-code
 * listener.
 */
package com.evroto.myoffice

import android.content.DialogInterface

class MainActivityNewOfficeCodeFinishDismissListener(private val owner: MainActivityCreateNewOfficeCodeListener) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        owner.mainActivity.finish()
    }
}
