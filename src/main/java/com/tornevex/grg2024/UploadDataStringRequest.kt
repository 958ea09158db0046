/*
 * Builds the form fields of a report upload as a Volley string request, reading each value from
 * the views of an InputReportGRG activity at the moment Volley asks for the body. The request
 * holds a reference to that activity, so its fields must hold their final values when the request
 * is sent. Keys come from the activity's KEY_ constants. Each value is the trimmed text of one
 * field, except the image, which comes from the activity's getStringImage applied to its decoded
 * field.
 */
package com.tornevex.grg2024

import android.app.ProgressDialog
import android.util.Log
import android.widget.EditText
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

// Custom StringRequest untuk mengirim data laporan
class UploadDataStringRequest(
    private val activity: InputReportGRG,
    private val loading: ProgressDialog,
    method: Int,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(method, url, listener, errorListener) {

    /**
     * Volley calls this to build the form-encoded body. Each key is put once, so every field maps
     * to exactly one value.
     */
    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        // trim { it <= ' ' } strips leading and trailing characters at or below the space code, so
        // "  3201 \n" becomes "3201".
        params[activity.KEY_NIK] = activity.grgrepusr.text.toString().trim { it <= ' ' }
        params[activity.KEY_IMAGE1] = activity.getStringImage(activity.decoded)
        params[activity.KEY_IDOPSF] = activity.txrepsfid.text.toString().trim { it <= ' ' }
        params[activity.KEY_WO] = activity.txwosf.text.toString().trim { it <= ' ' }

        // Data job: pakai isian kedua bila yang pertama kosong
        if (activity.findViewById<EditText>(R.id.txjobstatus1).text.toString().isEmpty()) {
            // The emptiness test runs on untrimmed text, so a first field holding only spaces is
            // chosen and sends "" instead of the second field.
            params[activity.KEY_JOB] = activity.findViewById<EditText>(R.id.txjobstatus2).text.toString().trim { it <= ' ' }
        } else {
            params[activity.KEY_JOB] = activity.findViewById<EditText>(R.id.txjobstatus1).text.toString().trim { it <= ' ' }
        }

        // Data problem: pakai isian kedua bila yang pertama kosong
        if (activity.findViewById<EditText>(R.id.txproblem1).text.toString().isEmpty()) {
            params[activity.KEY_PROBLEM] = activity.findViewById<EditText>(R.id.txproblem2).text.toString().trim { it <= ' ' }
        } else {
            params[activity.KEY_PROBLEM] = activity.findViewById<EditText>(R.id.txproblem1).text.toString().trim { it <= ' ' }
        }

        // Time data
        params[activity.KEY_ETA] = activity.findViewById<EditText>(R.id.tmeta).text.toString().trim { it <= ' ' }
        // Time fields are sent exactly as typed; no format is checked here.
        params[activity.KEY_DEPART] = activity.findViewById<EditText>(R.id.tmdepart).text.toString().trim { it <= ' ' }
        params[activity.KEY_WSTART] = activity.findViewById<EditText>(R.id.tmworkstart).text.toString().trim { it <= ' ' }
        params[activity.KEY_WFINISH] = activity.findViewById<EditText>(R.id.tmworkfinish).text.toString().trim { it <= ' ' }

        // Remark data
        params[activity.KEY_REMARK] = activity.findViewById<EditText>(R.id.txremark).text.toString().trim { it <= ' ' }

        // Sparepart data
        params[activity.KEY_PART1] = activity.findViewById<EditText>(R.id.txpart1).text.toString().trim { it <= ' ' }
        params[activity.KEY_PART2] = activity.findViewById<EditText>(R.id.txpart2).text.toString().trim { it <= ' ' }
        params[activity.KEY_PART3] = activity.findViewById<EditText>(R.id.txpart3).text.toString().trim { it <= ' ' }
        params[activity.KEY_PART4] = activity.findViewById<EditText>(R.id.txpart4).text.toString().trim { it <= ' ' }

        // Quantity data
        params[activity.KEY_QTY1] = activity.txqty1.text.toString().trim { it <= ' ' }
        // Quantities are sent as text; nothing here checks that they are numbers.
        params[activity.KEY_QTY2] = activity.txqty2.text.toString().trim { it <= ' ' }
        params[activity.KEY_QTY3] = activity.txqty3.text.toString().trim { it <= ' ' }
        params[activity.KEY_QTY4] = activity.txqty4.text.toString().trim { it <= ' ' }

        // Lokasi data
        params[activity.KEY_LAT] = activity.txlatrep.text.toString().trim { it <= ' ' }
        // Latitude and longitude are passed on as strings from the text fields.
        params[activity.KEY_LONG] = activity.txlongrep.text.toString().trim { it <= ' ' }

        // The whole map, encoded image included, is logged under the activity's TAG before being
        // returned.
        Log.e(activity.TAG, "$params")
        return params
    }
}
