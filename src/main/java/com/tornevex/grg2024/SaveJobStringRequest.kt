package com.tornevex.grg2024

import android.app.ProgressDialog
import android.util.Log

import com.android.volley.Response
import com.android.volley.toolbox.StringRequest

/**
 * Volley request whose POST form body is read from the text fields of the given DetailGRG screen
 * at the moment Volley builds the body, so edits made before dispatch are included.
 */
internal class SaveJobStringRequest(
    private val outer: DetailGRG,
    private val loading: ProgressDialog?,
    method: Int,
    url: String?,
    listener: Response.Listener<String?>?,
    errorListener: Response.ErrorListener?
) : StringRequest(method, url, listener, errorListener) {
    override fun getParams(): MutableMap<String, String> {
        val params: MutableMap<String, String> = HashMap()

        // trim { it <= ' ' } strips every leading and trailing control character and space,
        // matching Java's String.trim rather than Kotlin's whitespace trim.
        params[outer.KEY_NIK] = outer.txNik.getText().toString().trim { it <= ' ' }
        params[outer.KEY_WO] = outer.txwo.getText().toString().trim { it <= ' ' }
        params[outer.KEY_CUST] = outer.txcust.getText().toString().trim { it <= ' ' }
        params[outer.KEY_SERIAL] = outer.txsn.getText().toString().trim { it <= ' ' }
        params[outer.KEY_PRODUCT] = outer.txproduct.getText().toString().trim { it <= ' ' }
        params[outer.KEY_PAKET] = outer.txpaket.getText().toString().trim { it <= ' ' }
        params[outer.KEY_IDMACHINE] = outer.txidm.getText().toString().trim { it <= ' ' }
        params[outer.KEY_WOTYPE] = outer.txwotype.getText().toString().trim { it <= ' ' }
        params[outer.KEY_DATESENT] = outer.text_view_date_1.getText().toString().trim { it <= ' ' }

        // Logs the full parameter map, including the NIK value.
        Log.e(outer.TAG, "" + params)
        return params
    }
}
