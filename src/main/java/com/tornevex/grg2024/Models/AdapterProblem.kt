/*
 * Shows each problem's proname as one list_problem row in an AdapterView. getCount and getItem
 * read straight from the list passed at construction, and getView binds the single text field of a
 * new or recycled row.
 */
package com.tornevex.grg2024.Models

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.tornevex.grg2024.Api.problem
import com.tornevex.grg2024.R

class AdapterProblem(private val activity: Activity, private val problemItems: List<problem>): BaseAdapter() {
    private var inflater: LayoutInflater? = null
    override fun getCount(): Int {
        return problemItems.size
    }
    /**
     * Returns the record itself typed as Any, so a caller must cast it back to problem.
     */
    override fun getItem(location: Int): Any {
        return problemItems[location]
    }
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        if (inflater == null)
            inflater = activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Only a null convertView leads to inflation, and a recycled row is reused as it is.
        if (convertView == null)
            convertView = inflater!!.inflate(R.layout.list_problem, null)

        val problem = convertView!!.findViewById<TextView>(R.id.problem)

        val item = problemItems[position]
        problem.text = item.proname

        return convertView
    }
}
