/*
 * Binds a list of grg records to rows of an AdapterView. The widget asks getCount for the number
 * of rows, then calls getView for each visible position, which fills the id, tgl and wo text
 * fields of a new or recycled grg_list row. Each item id is simply its position.
 */
package com.tornevex.grg2024.Models

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.tornevex.grg2024.Api.grg
import com.tornevex.grg2024.R

class AdapterGRG(private val activity: Activity, private val grgItems: List<grg>): BaseAdapter() {
    private var inflater: LayoutInflater? = null
    override fun getCount(): Int {
        return grgItems.size
    }
    override fun getItem(location: Int): Any {
        return grgItems[location]
    }
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        // The inflater is fetched from the Activity on the first getView and reused after that.
        if (inflater == null)
            inflater = activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (convertView == null)
            convertView = inflater!!.inflate(R.layout.grg_list, null)

        val id = convertView!!.findViewById<TextView>(R.id.lbid)
        val tgl = convertView.findViewById<TextView>(R.id.lbtgl)
        val wo = convertView.findViewById<TextView>(R.id.lbwo)

        val item = grgItems[position]
        id.text = item.id
        tgl.text = item.tgl
        wo.text = item.wo

        return convertView
    }
}
