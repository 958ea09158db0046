/*
 * Shows the work reports for one idsf and wo pair, read from the "my_peta" preferences, as a paged
 * list with pull-to-refresh. onCreate fills the header views, then a posted runnable loads offset
 * 0 through callReport. Later pages load when the last row is visible and scrolling has stopped,
 * and a swipe down runs onRefresh. callReport appends each parsed row to arrayReport and raises
 * offSet to the largest "no" seen, which is the next offset sent. The swipe spinner also serves as
 * the in-flight flag that the scroll listener checks.
 */
package com.tornevex.grg2024

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.FloatingActionButton
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonArrayRequest
import com.tornevex.grg2024.Api.ApiEndPoint
import com.tornevex.grg2024.Api.repgrg
import com.tornevex.grg2024.Models.AdapterReportGRG
import com.tornevex.grg2024.app.AppController

import org.json.JSONArray
import org.json.JSONException

class GRGDetailReport : AppCompatActivity() {
    private lateinit var mRecyclerReport: ListView
    private lateinit var mfloatAddReport: FloatingActionButton
    private lateinit var swipe_report: SwipeRefreshLayout
    private lateinit var userreport: TextView
    private lateinit var namereport: TextView
    private lateinit var petareport: SharedPreferences

    /**
     * The adapter is given this list itself, so the adapter shows it as it changes. Rows are only
     * appended by callReport, and the list is emptied before each load from offset 0.
     */
    private var arrayReport = mutableListOf<repgrg>()
    private lateinit var adapter: AdapterReportGRG

    internal lateinit var mHandler: Handler
    internal lateinit var mRunnable: Runnable
    private var pDialog: ProgressDialog? = null
    /**
     * Holds the largest "no" parsed so far and is sent as the offset of the next scroll-triggered
     * page. It stays unchanged when a page is empty or fails, so the same offset is requested
     * again.
     */
    internal var offSet = 0
    /**
     * Holds the row number of the object being parsed, kept only so the loop can compare it with
     * offSet.
     */
    internal var no = 0

    companion object {
        val my_peta = "my_peta"
        val TAG_NO = "no"
        val TAG_ID = "id"
        val TAG_USERNAME = "username"
        val TAG_NAME = "name"
        private val TAG = GRGDetailReport::class.java.simpleName
        /**
         * These live in the companion, so every instance of the screen shares them. onCreate
         * overwrites them from preferences, and the click, refresh and load callbacks read them.
         */
        var isusername: String? = null
        var isnama: String? = null
        var isproj: String? = null
        var isarea: String? = null
        var issubarea: String? = null
        var islatitude: String? = null
        var islongtitude: String? = null
        var isidsf: String? = null
        var iswo: String? = null
        val TAG_IDREP = "idrep"
        val TAG_IDSFREP = "idsfrep"
        val TAG_WOSF = "wosf"
        val TAG_JOBSTAT = "jobstat"
        val TAG_DEPART = "depart"
        val TAG_WORKSTART = "workstart"
        val TAG_WORKFINISH = "workfinish"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reportgrg)
        userreport=findViewById(R.id.userreport)
        namereport=findViewById(R.id.namereport)

        //isi textview berikut
        petareport = getSharedPreferences(my_peta, Context.MODE_PRIVATE)
        // Absent keys give an empty string, so the request can be sent with empty idsf or wo
        // values.
        isusername = petareport.getString("nik", "")
        isnama = petareport.getString("nama", "")
        isproj = petareport.getString("proj", "")
        isarea = petareport.getString("area", "")
        issubarea = petareport.getString("subarea", "")
        isidsf = petareport.getString("idsf", "")
        iswo = petareport.getString("wo", "")
        islatitude = petareport.getString("LATITUDE", "")
        islongtitude = petareport.getString("LONGTITUDE", "")
        userreport.text = isusername
        namereport.text = isnama
        findViewById<TextView>(R.id.grgreportpro).text = isproj
        findViewById<TextView>(R.id.grgreportarea).text = isarea
        findViewById<TextView>(R.id.grgreportsubarea).text = issubarea

        mRecyclerReport=findViewById(R.id.mRecyclerReport)
        arrayReport.clear()
        adapter = AdapterReportGRG(this@GRGDetailReport, arrayReport)
        mRecyclerReport.adapter = adapter
        mRecyclerReport.onItemClickListener =
            object : AdapterView.OnItemClickListener{
                override fun onItemClick(
                    parent: AdapterView<*>,
                    view: View,
                    position: Int,
                    id: Long
                ) {
                    // position indexes arrayReport directly, which matches the shown rows because
                    // the adapter displays this same list and no header views are added.
                    val idrep = arrayReport[position].idrep
                    val idsfrep = arrayReport[position].idsfrep
                    val wosf = arrayReport[position].wosf
                    val jobstat = arrayReport[position].jobstat
                    val depart = arrayReport[position].depart
                    val workstart = arrayReport[position].workstart
                    val workfinish = arrayReport[position].workfinish
                    // Assigns the new Intent to this activity's own intent property, so the extras
                    // below go onto it and it is what startActivity launches, carrying editmode
                    // "1" and the row's seven fields.
                    intent = Intent(this@GRGDetailReport, InputReportGRG::class.java)
                    this@GRGDetailReport.intent.putExtra("editmode", "1")
                    this@GRGDetailReport.intent.putExtra("idrep", idrep)
                    this@GRGDetailReport.intent.putExtra("idsfrep", idsfrep)
                    this@GRGDetailReport.intent.putExtra("wosf", wosf)
                    this@GRGDetailReport.intent.putExtra("jobstat", jobstat)
                    this@GRGDetailReport.intent.putExtra("depart", depart)
                    this@GRGDetailReport.intent.putExtra("workstart", workstart)
                    this@GRGDetailReport.intent.putExtra("workfinish", workfinish)
                    startActivity(this@GRGDetailReport.intent)
                }
            }



        swipe_report = findViewById(R.id.swipe_report)
        swipe_report.setOnRefreshListener { onRefresh() }
        // Posting waits until the view is attached, so the spinner can show. This first load uses
        // offset 0 while offSet is still 0.
        swipe_report.post(object : Runnable {
            override fun run() {
                swipe_report.isRefreshing = true
                arrayReport.clear()
                adapter.notifyDataSetChanged()
                callReport(0, isidsf!!, iswo!!)

            }
        })


        // onScroll only records the scroll position; the end check runs when the scroll state
        // changes, so a fling that settles at the bottom triggers a single load.
        mRecyclerReport.setOnScrollListener(object : AbsListView.OnScrollListener {
            private var currentVisibleItemCount = 0
            private var currentScrollState: Int = 0
            private var currentFirstVisibleItem: Int = 0
            private var totalItem: Int = 0

            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                this.currentScrollState = scrollState
                this.isScrollCompleted()
            }

            override fun onScroll(
                view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int,
                totalItemCount: Int
            ) {
                this.currentFirstVisibleItem = firstVisibleItem
                this.currentVisibleItemCount = visibleItemCount
                this.totalItem = totalItemCount
            }

            // loads the next page after a delay once the list has been scrolled to the end
            private fun isScrollCompleted() {
                // Fires only when the last row is fully visible and scrolling has stopped; e.g. 20
                // rows, first visible 14, 6 visible gives 20 - 14 == 6. A stop while a load is
                // queued or running (its spinner shows) is ignored, so no offset is loaded twice.
                if (this.totalItem - currentFirstVisibleItem == this.currentVisibleItemCount
                    && this.currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && !swipe_report.isRefreshing
                ) {
                    swipe_report.isRefreshing = true
                    mHandler = Handler()
                    mRunnable = Runnable { callReport(offSet, isidsf!!, iswo!!) }
                    // Each call replaces mHandler and mRunnable; it runs after a 3000 ms delay.
                    mHandler.postDelayed(mRunnable, 3000)

                }
            }
        })

        mfloatAddReport = findViewById(R.id.mFloatAddReport)
        mfloatAddReport.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // finish does not stop the rest of onClick, so the preferences are still saved and
                // the next screen starts while this one closes.
                finish()
                val bundle = Bundle()
                bundle.putString("nik", userreport.text.toString())
                bundle.putString("nama", namereport.text.toString())
                // Writes the profile fields back under the keys they were read from; idsf and wo
                // are not written here.
                val editor = petareport.edit()
                editor.putString("nik", isusername)
                editor.putString("nama", isnama)
                editor.putString("proj", isproj)
                editor.putString("area", isarea)
                editor.putString("subarea", issubarea)
                editor.putString("LATITUDE", islatitude)
                editor.putString("LONGTITUDE", islongtitude)
                editor.apply()

                val intent = Intent(this@GRGDetailReport, InputReportGRG::class.java)
                // Launches with only appendmode "2", unlike the row click, which sends editmode
                // and the row's fields.
                intent.putExtra("appendmode", "2")
                startActivity(intent)

            }
        })

    }
    /**
     * Restarts paging from 0 and resets offSet, so the following scroll load continues from the
     * highest "no" of the new first page.
     */
    fun onRefresh() {
        arrayReport.clear()
        offSet = 0
        adapter.notifyDataSetChanged()
        callReport(0, isidsf!!, iswo!!)
    }

    internal fun callReport(page: Int, id: String, wo: String) {

        // Set here as well as by callers, so every request path raises the flag that blocks
        // further scroll loads.
        swipe_report.isRefreshing = true

        // Creating volley request obj
        val arrReq = JsonArrayRequest(
            ApiEndPoint.url_repgrg + "?offset=" + page
                    + "&idsf=" + id + "&wo=" + wo,
            object : Response.Listener<JSONArray> {
                override fun onResponse(response: JSONArray) {
                    Log.e(TAG, response.toString())

                    // An empty array adds nothing and leaves offSet unchanged, but the spinner is
                    // still cleared below.
                    if (response.length() > 0) {
                        for (i in 0 until response.length()) {
                            try {
                                val obj = response.getJSONObject(i)
                                val repgrgdat = repgrg()
                                // no is read first. If any later field is missing, the
                                // JSONException skips both adding the row and the offSet update,
                                // so a partial object never reaches the list.
                                no = obj.getInt(TAG_NO)

                                repgrgdat.idrep =
                                    obj.getString(TAG_IDREP)
                                repgrgdat.idsfrep =
                                    obj.getString(TAG_IDSFREP)
                                repgrgdat.wosf =
                                    obj.getString(TAG_WOSF)
                                repgrgdat.jobstat =
                                    obj.getString(TAG_JOBSTAT)
                                repgrgdat.depart =
                                    obj.getString(TAG_DEPART)
                                repgrgdat.workstart =
                                    obj.getString(TAG_WORKSTART)
                                repgrgdat.workfinish =
                                    obj.getString(TAG_WORKFINISH)

                                // adding to  array
                                arrayReport.add(repgrgdat)

                                //offset
                                if (no > offSet) {
                                    offSet = no
                                }
                                Log.e(TAG, "offSet $offSet")


                            } catch (e: JSONException) {
                                Log.e(
                                    TAG,
                                    "JSON Parsing error: " + e.message
                                )
                            }

                            // looping next array numbers into array to listview
                            adapter.notifyDataSetChanged()

                        }
                    }

                    //hilangkan indikator refresh
                    swipe_report.isRefreshing = false
                }
            },
            object : Response.ErrorListener {
                override fun onErrorResponse(error: VolleyError) {
                    VolleyLog.e(TAG, "Error: " + error.message)
                    // On failure nothing is added and offSet is kept, so the next scroll to the
                    // end retries the same offset.
                    swipe_report.isRefreshing = false
                }
            })


        // Adding request to request queue
        AppController.getInstance()!!.addToRequestQueue(arrReq)
    }
}
