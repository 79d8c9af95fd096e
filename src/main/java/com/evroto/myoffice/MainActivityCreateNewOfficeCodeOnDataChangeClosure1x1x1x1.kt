package com.evroto.myoffice

import android.content.DialogInterface

class MainActivityCreateNewOfficeCodeOnDataChangeClosure1x1x1x1(private val owner: CreateOfficeCodeDataDialogListener) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        owner.owner.owner.activity.Register_Office_Owner_Account()
    }
}
