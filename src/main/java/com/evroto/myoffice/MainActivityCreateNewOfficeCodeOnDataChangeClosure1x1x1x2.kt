package com.evroto.myoffice

import android.content.DialogInterface

class MainActivityCreateNewOfficeCodeOnDataChangeClosure1x1x1x2(private val owner: MainActivityCreateNewOfficeCodeClosure) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        owner.mainActivity.finish()
    }
}
