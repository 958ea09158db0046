/*
 * Shows a list of type rows in DetailGRG's spinner, one inflated list_type view per row with only
 * its tname text set.
 */
package com.tornevex.grg2024.Models

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.tornevex.grg2024.Api.type
import com.tornevex.grg2024.R

/**
 * Lists job types by tname, for DetailGRG's type spinner.
 */
class AdapterType(private val activity: Activity, private val typeItems: List<type>): BaseAdapter() {
    private var inflater: LayoutInflater? = null
    override fun getCount(): Int {
        return typeItems.size
    }
    override fun getItem(location: Int): Any {
        return typeItems[location]
    }
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        // The inflater is fetched on the first call and kept.
        if (inflater == null)
            inflater = activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A recycled view is reused as it is, so each call must set the text again for its own
        // row.
        if (convertView == null)
            convertView = inflater!!.inflate(R.layout.list_type, null)

        val tname = convertView!!.findViewById<TextView>(R.id.tname)
        tname.text = typeItems[position].getTname()

        return convertView
    }
}
