/*
 * Feeds machine records to an AdapterView, with one machine_list row per element and five text
 * fields per machine. getView reuses a recycled row when it is given one and otherwise inflates a
 * new row, then writes every field from the item at that position.
 */
package com.tornevex.grg2024.Models

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.tornevex.grg2024.Api.machine
import com.tornevex.grg2024.R

class AdapterMachine(private val activity: Activity, private val machineItems: List<machine>): BaseAdapter(){
    private var inflater: LayoutInflater? = null
    override fun getCount(): Int {
        return machineItems.size
    }
    override fun getItem(location: Int): Any {
        return machineItems[location]
    }
    /**
     * Ids equal positions, so row 3 has id 3 whatever machine it holds.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView

        if (inflater == null)
            inflater = activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        if (convertView == null)
            convertView = inflater!!.inflate(R.layout.machine_list, null)

        val idmachine = convertView!!.findViewById<TextView>(R.id.dlgidm)
        val serial = convertView.findViewById<TextView>(R.id.dlgsn)
        val product = convertView.findViewById<TextView>(R.id.dlgproduct)
        val paket = convertView.findViewById<TextView>(R.id.dlgpaket)
        val customer = convertView.findViewById<TextView>(R.id.dlgcust)

        // All five fields are overwritten on each call, so a recycled row keeps nothing from the
        // machine it showed before.
        val item = machineItems[position]
        idmachine.text = item.idmachine
        serial.text = item.serial
        product.text = item.product
        paket.text = item.paket
        customer.text = item.customer

        return convertView
    }
}
