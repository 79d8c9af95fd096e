package com.evroto.myoffice

import android.content.DialogInterface

class MainActivityCreateNewOfficeCodeOnCancelledClosure1x1(private val owner: MainActivityCreateNewOfficeCodeClosure) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        owner.mainActivity.finish()
    }
}
