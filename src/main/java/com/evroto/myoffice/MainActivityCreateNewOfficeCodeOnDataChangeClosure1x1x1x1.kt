package com.evroto.myoffice

import android.content.DialogInterface

class MainActivityCreateNewOfficeCodeOnDataChangeClosure1x1x1x1(private val owner: MainActivityCreateNewOfficeCodeClosure) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        owner.mainActivity.Register_Office_Owner_Account()
    }
}
