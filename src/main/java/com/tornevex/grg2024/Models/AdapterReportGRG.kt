/*
 * Adapts a list of repgrg report records for an AdapterView, with one grgrep_list row per record.
 * For each requested position, getView takes a recycled or newly inflated row, looks up its seven
 * text views and copies the record's seven fields into them in matching order.
 */
package com.tornevex.grg2024.Models

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.tornevex.grg2024.Api.repgrg
import com.tornevex.grg2024.R

class AdapterReportGRG(private val activity: Activity, private val repgrgItems: List<repgrg>): BaseAdapter() {
    private var inflater: LayoutInflater? = null
    override fun getCount(): Int {
        return repgrgItems.size
    }
    override fun getItem(location: Int): Any {
        return repgrgItems[location]
    }
    /**
     * The position doubles as the id, so with three reports the ids are 0, 1 and 2.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        // Fetched lazily from the Activity passed in on first use, then kept for later rows.
        if (inflater == null)
            inflater = activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (convertView == null)
            // The recycled view is assumed to come from grgrep_list; a view from another layout
            // would make findViewById return null and the binding throw.
            convertView = inflater!!.inflate(R.layout.grgrep_list, null)

        val idrep = convertView!!.findViewById<TextView>(R.id.repid)
        val idsfrep = convertView.findViewById<TextView>(R.id.repidsf)
        val wosf = convertView.findViewById<TextView>(R.id.repwo)
        val jobstat = convertView.findViewById<TextView>(R.id.repjob)
        val depart = convertView.findViewById<TextView>(R.id.repdepart)
        val workstart = convertView.findViewById<TextView>(R.id.repstart)
        val workfinish = convertView.findViewById<TextView>(R.id.repfinish)

        // The position must lie in 0 until getCount(), and AdapterView only requests positions in
        // that range. An index outside it would make the list access throw.
        val item = repgrgItems[position]
        idrep.text = item.idrep
        idsfrep.text = item.idsfrep
        wosf.text = item.wosf
        jobstat.text = item.jobstat
        depart.text = item.depart
        workstart.text = item.workstart
        workfinish.text = item.workfinish

        return convertView
    }
}
