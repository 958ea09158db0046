/*
 * Builds a Volley string request whose form parameters are read from a DetailGRG screen's text
 * fields at send time, each trimmed. Responses and errors go to the listeners passed in.
 */
package com.tornevex.grg2024

import android.app.ProgressDialog
import android.util.Log
import android.widget.EditText
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

class UpdateJobStringRequest (
    private val detailGRG: DetailGRG,
    private val loading: ProgressDialog,
    method: Int,
    url: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(method, url, listener, errorListener) {

    /**
     * Volley asks for these parameters when it encodes the body of a POST or PUT request, so the
     * fields' current contents are what get sent.
     */
    override fun getParams(): Map<String, String> {
        var params: MutableMap<String, String> = HashMap()
        // The trim predicate drops leading and trailing spaces and control characters, so "
        // A12\n" is sent as "A12".
        params[detailGRG.KEY_IDGRG] = detailGRG.txid.text.toString().trim { it <= ' ' }
        params[detailGRG.KEY_NIK] = detailGRG.txNik.text.toString().trim { it <= ' ' }
        params[detailGRG.KEY_WO] = detailGRG.txwo.text.toString().trim { it <= ' ' }
        params[detailGRG.KEY_CUST] = detailGRG.txcust.text.toString().trim { it <= ' ' }
        params[detailGRG.KEY_SERIAL] = detailGRG.txsn.text.toString().trim { it <= ' ' }
        params[detailGRG.KEY_PRODUCT] = detailGRG.txproduct.text.toString().trim { it <= ' ' }
        params[detailGRG.KEY_PAKET] = detailGRG.txpaket.text.toString().trim { it <= ' ' }
        params[detailGRG.KEY_IDMACHINE] = detailGRG.txidm.text.toString().trim { it <= ' ' }
        // The emptiness test runs on untrimmed text, so a field holding only spaces skips the
        // fallback and sends an empty value.
        if(detailGRG.txwotype.text.toString().isNotEmpty()) {
            params[detailGRG.KEY_WOTYPE] = detailGRG.txwotype.text.toString().trim { it <= ' ' }
        } else {
            // Fall back to the second work-order type field when the first is empty
            val txwotype2 = detailGRG.findViewById<EditText>(R.id.txwotype2)
            params[detailGRG.KEY_WOTYPE] = txwotype2.text.toString().trim { it <= ' ' }
        }
        params[detailGRG.KEY_DATESENT] = detailGRG.text_view_date_1.text.toString().trim { it <= ' ' }
        // Logs the whole parameter map at error level.
        Log.e(detailGRG.TAG, "" + params)

        // Volley URL-encodes this map as form fields.
        return params
    }
}
