package com.tornevex.grg2024

import android.app.ProgressDialog
import android.util.Log
import android.widget.EditText
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * Volley calls getParams when it builds the POST body, so every field is read at send time, not
 * when the request is created.
 */
class UpdateReportGRGStringRequest(private val outer: InputReportGRG, private val loading: ProgressDialog, method: Int, url: String?, listener: Response.Listener<String>?, errorListener: Response.ErrorListener?) : StringRequest(method, url, listener, errorListener) {
    override fun getParams(): Map<String, String> {
        val params: MutableMap<String, String> = HashMap()
        // The trim predicate drops all leading and trailing chars up to and including space, so
        // control chars like tab and newline go too, not just blanks.
        params[outer.KEY_IDREPGRG] = outer.txrepid.getText().toString().trim { it <= ' ' }
        // The image is encoded from outer.decoded at send time as well, so it must be set before
        // the request is queued.
        params[outer.KEY_IMGGRG] = outer.getStringImage(outer.decoded)
        // Fall back to the second field when the first one is empty
        if (outer.findViewById<EditText>(R.id.txjobstatus1).getText().toString().length == 0) {
            params[outer.KEY_JOB] = outer.findViewById<EditText>(R.id.txjobstatus2).getText().toString().trim { it <= ' ' }
        } else {
            params[outer.KEY_JOB] = outer.findViewById<EditText>(R.id.txjobstatus1).getText().toString().trim { it <= ' ' }
        }
        // The emptiness test runs on the untrimmed text, so a field holding only spaces counts as
        // filled and sends an empty trimmed value instead of falling back.
        if (outer.findViewById<EditText>(R.id.txproblem1).getText().toString().length == 0) {
            params[outer.KEY_PROBLEM] = outer.findViewById<EditText>(R.id.txproblem2).getText().toString().trim { it <= ' ' }
        } else {
            params[outer.KEY_PROBLEM] = outer.findViewById<EditText>(R.id.txproblem1).getText().toString().trim { it <= ' ' }
        }
        params[outer.KEY_ETA] = outer.findViewById<EditText>(R.id.tmeta).getText().toString().trim { it <= ' ' }
        params[outer.KEY_DEPART] = outer.findViewById<EditText>(R.id.tmdepart).getText().toString().trim { it <= ' ' }
        params[outer.KEY_WSTART] = outer.findViewById<EditText>(R.id.tmworkstart).getText().toString().trim { it <= ' ' }
        params[outer.KEY_WFINISH] = outer.findViewById<EditText>(R.id.tmworkfinish).getText().toString().trim { it <= ' ' }
        params[outer.KEY_REMARK] = outer.findViewById<EditText>(R.id.txremark).getText().toString().trim { it <= ' ' }
        params[outer.KEY_PART1] = outer.findViewById<EditText>(R.id.txpart1).getText().toString().trim { it <= ' ' }
        params[outer.KEY_PART2] = outer.findViewById<EditText>(R.id.txpart2).getText().toString().trim { it <= ' ' }
        params[outer.KEY_PART3] = outer.findViewById<EditText>(R.id.txpart3).getText().toString().trim { it <= ' ' }
        params[outer.KEY_PART4] = outer.findViewById<EditText>(R.id.txpart4).getText().toString().trim { it <= ' ' }
        params[outer.KEY_QTY1] = outer.txqty1.getText().toString().trim { it <= ' ' }
        params[outer.KEY_QTY2] = outer.txqty2.getText().toString().trim { it <= ' ' }
        params[outer.KEY_QTY3] = outer.txqty3.getText().toString().trim { it <= ' ' }
        params[outer.KEY_QTY4] = outer.txqty4.getText().toString().trim { it <= ' ' }
        params[outer.KEY_LAT] = outer.txlatrep.getText().toString().trim { it <= ' ' }
        params[outer.KEY_LONG] = outer.txlongrep.getText().toString().trim { it <= ' ' }
        // The whole map, image string included, is written to the error log.
        Log.e(outer.TAG, "" + params)
        return params
    }

}
