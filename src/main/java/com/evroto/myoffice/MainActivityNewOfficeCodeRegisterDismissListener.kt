/*
 * When its dialog is dismissed, starts registration of the office owner's account through the
 * owning listener's MainActivity.
 */
package com.evroto.myoffice

import android.content.DialogInterface

class MainActivityNewOfficeCodeRegisterDismissListener(private val owner: MainActivityCreateNewOfficeCodeListener) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        owner.mainActivity.Register_Office_Owner_Account()
    }
}
