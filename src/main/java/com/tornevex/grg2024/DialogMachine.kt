/*
 * Shows a paged list of machines loaded from a JSON endpoint, then opens DetailGRG for the tapped
 * machine with the work-order details this screen was started with. onCreate copies the incoming
 * extras into the companion fields, attaches the adapter to arrayMachine and starts the first
 * load. Later pages come from a pull-to-refresh or from scrolling to the end of the list.
 * callMachine appends the received rows and raises offSet to the highest "no" seen, and the next
 * request sends that value as its offset. The refresh spinner also marks a load as in progress,
 * which keeps the scroll listener from starting a second one.
 */
package com.tornevex.grg2024

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonArrayRequest
import com.tornevex.grg2024.Api.ApiEndPoint
import com.tornevex.grg2024.Api.machine
import com.tornevex.grg2024.Models.AdapterMachine
import com.tornevex.grg2024.app.AppController
import org.json.JSONArray
import org.json.JSONException

class DialogMachine : AppCompatActivity() {

    /**
     * Rows received so far, in arrival order. The list is only cleared or appended in place, never
     * replaced, and notifyDataSetChanged follows each change.
     */
    private var arrayMachine: MutableList<machine> = ArrayList()
    private lateinit var adapter: AdapterMachine

    private lateinit var mRecyclerMachine: ListView
    /**
     * The "no" value of the row parsed most recently. callMachine compares it with offSet.
     */
    internal var no = 0
    /**
     * The largest "no" seen since the last reset, sent as the offset of the next request. For
     * example, rows numbered 1 to 10 leave it at 10, so the next call asks for ?offset=10. A
     * pull-to-refresh resets it to 0.
     */
    private var offSet = 0

    private lateinit var mHandler: Handler
    private lateinit var mRunnable: Runnable

    private lateinit var i: Intent
    private lateinit var swipe_machine: SwipeRefreshLayout

    companion object {
        private val TAG = DialogMachine::class.java.simpleName
        val TAG_ID = "id"
        val TAG_USERNAME = "username"
        val TAG_NAME = "name"
        val TAG_IDMACHINE = "idmachine"
        val TAG_SERIAL = "serial"
        val TAG_CUSTOMER = "customer"
        val TAG_PRODUCT = "product"
        val TAG_PAKET = "paket"
        val TAG_NO = "no"

        val my_shared_preferences = "my_shared_preferences"
        val session_status = "session_status"

        /**
         * Work-order context copied from the launching intent. These fields live in the companion
         * object, so every instance shares them and the most recent onCreate decides their values.
         */
        var isid: String? = null
        var istgl: String? = null
        var iswo: String? = null
        var iswotype: String? = null
        var isusername: String? = null
        var isnama: String? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.machine_dlg)
        i = intent
        // If the intent has an extras bundle, the values are read from it. Otherwise
        // getStringExtra returns null for each key, so every context field and both header
        // TextViews end up null.
        val cekbundle = i.extras
        if (cekbundle != null) {
            findViewById<TextView>(R.id.useridm).text = cekbundle.getString("nik")
            findViewById<TextView>(R.id.nameidm).text = cekbundle.getString("nama")

            isid = cekbundle.getString("id")
            istgl = cekbundle.getString("tgl")
            iswo = cekbundle.getString("wo")
            iswotype = cekbundle.getString("wotype")
            isusername = cekbundle.getString("nik")
            isnama = cekbundle.getString("nama")
        } else {
            findViewById<TextView>(R.id.useridm).text = i.getStringExtra("nik")
            findViewById<TextView>(R.id.nameidm).text = i.getStringExtra("nama")

            isid = i.getStringExtra("id")
            istgl = i.getStringExtra("tgl")
            iswo = i.getStringExtra("wo")
            iswotype = i.getStringExtra("wotype")
            isusername = i.getStringExtra("nik")
            isnama = i.getStringExtra("nama")
        }

        mRecyclerMachine = findViewById(R.id.mRecyclerMachine)
        // The list is emptied before the adapter is built, so the screen always starts with no
        // rows.
        arrayMachine.clear()
        adapter = AdapterMachine(this@DialogMachine, arrayMachine)
        mRecyclerMachine.adapter = adapter

        swipe_machine = findViewById(R.id.swipe_machine)
        // A pull restarts the list from offset 0, as the first load does.
        swipe_machine.setOnRefreshListener {
            arrayMachine.clear()
            offSet = 0
            adapter.notifyDataSetChanged()
            callMachine(0)
        }
        // Posting defers the first load until the view is attached, so the spinner can be shown.
        // offSet is not reset here; it is still at its initial 0.
        swipe_machine.post(
            Runnable {
                swipe_machine.isRefreshing = true
                arrayMachine.clear()
                adapter.notifyDataSetChanged()
                callMachine(0)
            }
        )

        mRecyclerMachine.setOnScrollListener(object : AbsListView.OnScrollListener {
            private var currentVisibleItemCount = 0
            private var currentScrollState = 0
            private var currentFirstVisibleItem = 0
            private var totalItem = 0

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                this.currentScrollState = scrollState
                this.isScrollCompleted()
            }

            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                this.currentFirstVisibleItem = firstVisibleItem
                this.currentVisibleItemCount = visibleItemCount
                this.totalItem = totalItemCount
            }

            // Loads the next page a moment after the list comes to rest at its end
            private fun isScrollCompleted() {
                // True only when the last row is fully in view and scrolling has stopped, e.g.
                // total 20, first visible 15, visible 5. A stop while a load is scheduled or
                // running (its spinner shows) is ignored, so no offset is fetched twice.
                if (this.totalItem - this.currentFirstVisibleItem == this.currentVisibleItemCount && this.currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !swipe_machine.isRefreshing) {
                    swipe_machine.isRefreshing = true
                    // A new Handler and Runnable replace the fields on every trigger.
                    mHandler = Handler()
                    mRunnable = object : Runnable {
                        override fun run() {
                            callMachine(offSet)
                        }
                    }
                    mHandler.postDelayed(mRunnable, 3000)
                }
            }
        })

        // Here i is the tapped row's position and shadows the intent field. It indexes
        // arrayMachine directly, so the list and the adapter must stay in the same order.
        mRecyclerMachine.onItemClickListener = AdapterView.OnItemClickListener { parent, view, i, l ->
            val idmachine = arrayMachine[i].idmachine
            val serial = arrayMachine[i].serial
            val product = arrayMachine[i].product
            val paket = arrayMachine[i].paket
            val customer = arrayMachine[i].customer

            val GRG_INTENT: Intent =  Intent(this@DialogMachine, DetailGRG::class.java)
            intent = GRG_INTENT
            GRG_INTENT.putExtra("getmachine", "3")
            GRG_INTENT.putExtra("id", isid)
            GRG_INTENT.putExtra("tgl", istgl)
            GRG_INTENT.putExtra("wo", iswo)
            GRG_INTENT.putExtra("wotype", iswotype)
            GRG_INTENT.putExtra("nik", isusername)
            GRG_INTENT.putExtra("nama", isnama)
            GRG_INTENT.putExtra("idmachine", idmachine)
            GRG_INTENT.putExtra("serial", serial)
            GRG_INTENT.putExtra("product", product)
            GRG_INTENT.putExtra("paket", paket)
            GRG_INTENT.putExtra("customer", customer)
            startActivity(GRG_INTENT)

        }
    }

    /**
     * Shows the spinner and queues a GET for url_machine?offset=page through the shared
     * AppController queue. Each element of the response array is parsed on its own. An element
     * with a missing or mistyped field is logged and skipped, and the others are still added. An
     * empty array adds nothing. The spinner is cleared after success or a network error, which
     * re-enables scroll loading.
     */
    fun callMachine(page: Int) {
        swipe_machine.isRefreshing = true

        val arrReq1 = JsonArrayRequest(ApiEndPoint.url_machine + "?offset=" +page,
            Response.Listener<JSONArray> { response ->
                var machinedat: machine
                Log.e(TAG, response.toString())
                if (response.length() > 0) {
                    for (i in 0 until response.length()) {
                        try {
                            val obj = response.getJSONObject(i)
                            machinedat = machine()

                            no = obj.getInt(TAG_NO)
                            machinedat.idmachine = obj.getString(TAG_IDMACHINE)
                            machinedat.serial = obj.getString(TAG_SERIAL)
                            machinedat.customer = obj.getString(TAG_CUSTOMER)
                            machinedat.product = obj.getString(TAG_PRODUCT)
                            machinedat.paket = obj.getString(TAG_PAKET)

                            arrayMachine.add(machinedat)
                            // offSet only grows within a session. For example, with offSet 10 and
                            // rows numbered 11 to 20, it ends at 20. A row with a lower number
                            // leaves it unchanged.
                            if (no > offSet) offSet = no
                            Log.e(TAG, "offSet " + offSet)
                        } catch (e: JSONException) {
                            Log.e(TAG, "JSON Parsing error: " + e.message)
                        }
                        // The adapter is notified once per element, including elements that failed
                        // to parse.
                        adapter.notifyDataSetChanged()
                    }
                }
                swipe_machine.isRefreshing = false
            },
            Response.ErrorListener { error ->
                VolleyLog.e(TAG, "Error: " + error.message)
                swipe_machine.isRefreshing = false
            })
        AppController.getInstance()!!.addToRequestQueue(arrReq1)
    }

    /**
     * Back does not simply pop this screen. It starts MainActivity with an empty id and the user's
     * nik and name, then finishes this activity.
     */
    override fun onBackPressed() {
        val i = Intent(this@DialogMachine, MainActivity::class.java)
        i.putExtra(TAG_ID, "")
        i.putExtra(TAG_USERNAME, isusername)
        i.putExtra(TAG_NAME, isnama)
        startActivity(i)
        finish()
    }
}
