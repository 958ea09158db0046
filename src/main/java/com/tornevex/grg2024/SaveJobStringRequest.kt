/*
 * Sends a Volley string request whose form parameters are read from the text fields of a DetailGRG
 * screen. Keys and the log tag come from that screen; responses and errors go to the listeners
 * passed in.
 */
package com.tornevex.grg2024

import android.app.ProgressDialog
import android.util.Log

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

internal class SaveJobStringRequest(
    private val detailGRG: DetailGRG,
    private val loading: ProgressDialog?,
    method: Int,
    url: String?,
    listener: Response.Listener<String?>?,
    errorListener: Response.ErrorListener?
) : StringRequest(method, url, listener, errorListener) {
    /**
     * Volley calls this when it builds the request body, so the values are whatever the fields
     * hold at send time.
     */
    override fun getParams(): MutableMap<String, String> {
        val params: MutableMap<String, String> = HashMap()

        // Trimming drops leading and trailing spaces and control characters; an empty field is
        // still sent as an empty string.
        params[detailGRG.KEY_NIK] = detailGRG.txNik.text.toString().trim { it <= ' ' }
        params[detailGRG.KEY_WO] = detailGRG.txwo.text.toString().trim { it <= ' ' }
        params[detailGRG.KEY_CUST] = detailGRG.txcust.text.toString().trim { it <= ' ' }
        params[detailGRG.KEY_SERIAL] = detailGRG.txsn.text.toString().trim { it <= ' ' }
        params[detailGRG.KEY_PRODUCT] = detailGRG.txproduct.text.toString().trim { it <= ' ' }
        params[detailGRG.KEY_PAKET] = detailGRG.txpaket.text.toString().trim { it <= ' ' }
        params[detailGRG.KEY_IDMACHINE] = detailGRG.txidm.text.toString().trim { it <= ' ' }
        params[detailGRG.KEY_WOTYPE] = detailGRG.txwotype.text.toString().trim { it <= ' ' }
        params[detailGRG.KEY_DATESENT] = detailGRG.text_view_date_1.text.toString().trim { it <= ' ' }

        // Logs the whole map at error level.
        Log.e(detailGRG.TAG, "" + params)
        return params
    }
}
