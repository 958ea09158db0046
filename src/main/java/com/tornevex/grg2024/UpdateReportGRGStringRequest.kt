/*
 * Builds the form fields for a Volley string request that sends a GRG report, reading them from
 * the InputReportGRG screen when Volley asks for the request's parameters. Every value except the
 * image is the current text of one of that screen's fields, trimmed and stored under one of the
 * activity's KEY constants. The HTTP method, URL and response handling come from the constructor
 * arguments and are passed through to StringRequest.
 */
package com.tornevex.grg2024

import android.app.ProgressDialog
import android.util.Log
import android.widget.EditText
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * Holds the activity so that field values are read at send time rather than copied when the
 * request is built.
 */
class UpdateReportGRGStringRequest(private val activity: InputReportGRG, private val loading: ProgressDialog, method: Int, url: String?, listener: Response.Listener<String>?, errorListener: Response.ErrorListener?) : StringRequest(method, url, listener, errorListener) {
    override fun getParams(): Map<String, String> {
        val params: MutableMap<String, String> = HashMap()
        // The trim predicate removes spaces and control characters at both ends, so "  R12\n"
        // becomes "R12".
        params[activity.KEY_IDREPGRG] = activity.txrepid.text.toString().trim { it <= ' ' }
        // The image is encoded from activity.decoded at send time as well, so it must be set before
        // the request is queued.
        params[activity.KEY_IMGGRG] = activity.getStringImage(activity.decoded)
        // Fall back to the second field when the first one is empty
        if (activity.findViewById<EditText>(R.id.txjobstatus1).text.toString().length == 0) {
            // The emptiness check uses the untrimmed text, so a first field holding only spaces
            // counts as filled, and the else branch sends "" for the job.
            params[activity.KEY_JOB] = activity.findViewById<EditText>(R.id.txjobstatus2).text.toString().trim { it <= ' ' }
        } else {
            params[activity.KEY_JOB] = activity.findViewById<EditText>(R.id.txjobstatus1).text.toString().trim { it <= ' ' }
        }
        // Same fallback as the job status, applied to the problem fields.
        if (activity.findViewById<EditText>(R.id.txproblem1).text.toString().length == 0) {
            params[activity.KEY_PROBLEM] = activity.findViewById<EditText>(R.id.txproblem2).text.toString().trim { it <= ' ' }
        } else {
            params[activity.KEY_PROBLEM] = activity.findViewById<EditText>(R.id.txproblem1).text.toString().trim { it <= ' ' }
        }
        // Times are sent as typed, with no format check, and an empty field gives "".
        params[activity.KEY_ETA] = activity.findViewById<EditText>(R.id.tmeta).text.toString().trim { it <= ' ' }
        params[activity.KEY_DEPART] = activity.findViewById<EditText>(R.id.tmdepart).text.toString().trim { it <= ' ' }
        params[activity.KEY_WSTART] = activity.findViewById<EditText>(R.id.tmworkstart).text.toString().trim { it <= ' ' }
        params[activity.KEY_WFINISH] = activity.findViewById<EditText>(R.id.tmworkfinish).text.toString().trim { it <= ' ' }
        params[activity.KEY_REMARK] = activity.findViewById<EditText>(R.id.txremark).text.toString().trim { it <= ' ' }
        params[activity.KEY_PART1] = activity.findViewById<EditText>(R.id.txpart1).text.toString().trim { it <= ' ' }
        params[activity.KEY_PART2] = activity.findViewById<EditText>(R.id.txpart2).text.toString().trim { it <= ' ' }
        params[activity.KEY_PART3] = activity.findViewById<EditText>(R.id.txpart3).text.toString().trim { it <= ' ' }
        params[activity.KEY_PART4] = activity.findViewById<EditText>(R.id.txpart4).text.toString().trim { it <= ' ' }
        params[activity.KEY_QTY1] = activity.txqty1.text.toString().trim { it <= ' ' }
        params[activity.KEY_QTY2] = activity.txqty2.text.toString().trim { it <= ' ' }
        params[activity.KEY_QTY3] = activity.txqty3.text.toString().trim { it <= ' ' }
        params[activity.KEY_QTY4] = activity.txqty4.text.toString().trim { it <= ' ' }
        // Latitude and longitude are sent as text from their fields, not as numbers.
        params[activity.KEY_LAT] = activity.txlatrep.text.toString().trim { it <= ' ' }
        params[activity.KEY_LONG] = activity.txlongrep.text.toString().trim { it <= ' ' }
        // Logs the whole map at error level, including the encoded image string.
        Log.e(activity.TAG, "" + params)
        return params
    }

}
