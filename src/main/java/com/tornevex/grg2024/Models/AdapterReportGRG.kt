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

/**
 * Shows each repgrg report row with seven text fields, from the report id to the finish time.
 */
class AdapterReportGRG(private val activity: Activity, private val repgrgItems: List<repgrg>): BaseAdapter() {
    private var inflater: LayoutInflater? = null
    override fun getCount(): Int {
        return repgrgItems.size
    }
    override fun getItem(location: Int): Any {
        return repgrgItems[location]
    }
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    /**
     * Seven fields are set every time because a recycled row would otherwise show the previous
     * report's values.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        if (inflater == null)
            inflater = activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (convertView == null)
            // The recycled view is assumed to come from grgrep_list; a view from another layout
            // would make findViewById return null and the cast throw.
            convertView = inflater!!.inflate(R.layout.grgrep_list, null)

        // Each lookup walks the row tree on every bind, with no holder caching the views.
        val idrep = convertView!!.findViewById<View>(R.id.repid) as TextView
        val idsfrep = convertView.findViewById<View>(R.id.repidsf) as TextView
        val wosf = convertView.findViewById<View>(R.id.repwo) as TextView
        val jobstat = convertView.findViewById<View>(R.id.repjob) as TextView
        val depart = convertView.findViewById<View>(R.id.repdepart) as TextView
        val workstart = convertView.findViewById<View>(R.id.repstart) as TextView
        val workfinish = convertView.findViewById<View>(R.id.repfinish) as TextView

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
