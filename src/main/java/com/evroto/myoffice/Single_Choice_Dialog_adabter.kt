/*
 * Shows a list of strings as radio buttons and tracks one chosen entry in selected. A tap unchecks
 * each row that has a view through the RecyclerView's layout manager, checks the tapped row and
 * stores its text. Binding checks a row only when its text equals selected.
 */
package com.evroto.myoffice

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

class Single_Choice_Dialog_adabter(var locallist: ArrayList<String>, val Recy: RecyclerView) : RecyclerView.Adapter<Single_Choice_Dialog_adabter.ViewHolder>() {
    var selected: String? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return locallist.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = locallist[position]
        holder.List_Item.setText(item)
        // Recycled holders get their check state set again here, from selected.
        holder.List_Item.setChecked(item == selected)
        holder.List_Item.setOnClickListener {
            // With duplicate strings, indexOf returns the first position for each, and every row
            // with the chosen text binds as checked.
            for (entry in locallist) {
                // Rows scrolled off screen have no view to uncheck
                Recy.getLayoutManager()!!.findViewByPosition(locallist.indexOf(entry))?.findViewById<RadioButton>(R.id.List_Item)?.setChecked(false)
            }
            holder.List_Item.setChecked(true)
            // selected starts null, so no row is checked before the first tap.
            selected = holder.List_Item.text.toString()
        }


    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val List_Item: RadioButton = view.findViewById(R.id.List_Item)
    }
}
