package com.evroto.myoffice

import android.content.DialogInterface

class MainActivityCreateNewOfficeCodeOnCancelledClosure1x1(private val owner: CreateOfficeCodeListener) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        owner.activity.finish()
    }
}
