/*
 * An activity that lists records fetched from a server for the stored user within a date range,
 * loading more rows as the list is scrolled to its end. onCreate reads user values from
 * SharedPreferences into the companion fields and the header TextViews. It fills both date fields
 * with the current month's first and last day and posts a first fetch. callGRG sends a Volley
 * JsonArrayRequest with an offset, the nik and both dates, then appends the parsed rows to
 * grgList, which the adapter shows. The scroll listener calls it again with offSet, the largest
 * "no" seen so far. Item clicks and the add button open DetailGRG, and back returns to
 * MainActivity.
 */
package com.tornevex.grg2024

import android.app.DatePickerDialog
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
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView

import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonArrayRequest
import com.tornevex.grg2024.Api.ApiEndPoint
import com.tornevex.grg2024.Api.grg
import com.tornevex.grg2024.Models.AdapterGRG
import com.tornevex.grg2024.app.AppController

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale
import java.util.Random

import org.json.JSONArray
import org.json.JSONException

class GRGFragment : AppCompatActivity() {

    /**
     * The adapter is built over this same list instance, so every clear or add here must be
     * followed by notifyDataSetChanged for the ListView to match; reassigning the field would
     * detach it from the adapter.
     */
    private var grgList: MutableList<grg> = ArrayList()
    private lateinit var mRecyclerGRG: ListView
    private lateinit var adapter : AdapterGRG

    private lateinit var pDialog: ProgressDialog

    private var session: Boolean? = false
    private lateinit var petagrg: SharedPreferences

    private lateinit var grgid: TextView
    private lateinit var grgnik: TextView
    private lateinit var grgnama: TextView
    private lateinit var grgproj: TextView
    private lateinit var grgarea: TextView
    private lateinit var grgsubarea: TextView


    /**
     * cal holds the start date and cal2 the end date; the date-picker listeners change them, and
     * the pickers reopen at their current values.
     */
    var cal = Calendar.getInstance()
    var cal2 = Calendar.getInstance()

    private lateinit var mHandler: Handler
    private lateinit var mRunnable: Runnable
    var btnFistGRG: FloatingActionButton? = null
    var btnLastGRG: FloatingActionButton? = null
    private var btnSearchGRG: FloatingActionButton? = null

    private var vgrgid: String? = null
    private var vgrgnik: String? = null
    private var vgrgnama: String? = null

    companion object {

        /**
         * Name of the preferences file read in onCreate and written back by the AddGRG button.
         */
        var my_peta = "my_peta"

        private val TAG = GRGFragment::class.java.simpleName

        // JSON Node names, Tag All Results
        private const val TAG_SUCCESS = "success"
        private const val TAG_MESSAGE = "message"

        // Intent extra keys
        var TAG_ID = "id"
        var TAG_USERNAME = "username"
        var TAG_NAME = "name"
        var TAG_PROJ = "proj"
        var TAG_AREA = "area"
        var TAG_SUBAREA = "subarea"
        var my_shared_preferences = "my_shared_preferences"
        var session_status = "session_status"

        // values loaded from shared preferences
        var isusername: String? = null
        var isnama: String? = null
        var isproj: String? = null
        var isarea: String? = null
        var issubarea: String? = null
        var islatitude: String? = null
        var islongtitude: String? = null

        /**
         * Key of each row's sequence number in the server response; callGRG uses it to advance
         * offSet.
         */
        var TAG_NO: String = "no"

        // JSON node names
        var TAG_IDGRG: String = "id"
        var TAG_TGL = "tgl"
        var TAG_WO = "wo"

    }


    /**
     * Sequence number of the most recently parsed row, set before the other fields are read.
     */
    internal var no: Int = 0
    private lateinit var swipe_grg: SwipeRefreshLayout
    /**
     * Highest "no" seen since the list was last restarted; callGRG raises it and every restart
     * from offset 0 resets it. For rows numbered 1 to 10 it becomes 10, so the next
     * scroll-triggered request sends offset=10.
     */
    var offSet: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_grg)

        grgid = findViewById<TextView>(R.id.idgrg)
        grgnik = findViewById<TextView>(R.id.usergrg)
        grgnama = findViewById<TextView>(R.id.namegrg)
        grgproj = findViewById<TextView>(R.id.progrg)
        grgarea = findViewById<TextView>(R.id.areagrg)
        grgsubarea = findViewById<TextView>(R.id.subareagrg)

        petagrg = getSharedPreferences(my_peta, Context.MODE_PRIVATE)
        // The stored "nik" value becomes isusername, which every callGRG call passes with !!.
        isusername = petagrg.getString("nik", "")
        isnama = petagrg.getString("nama", "")
        isproj = petagrg.getString("proj", "")
        isarea = petagrg.getString("area", "")
        issubarea = petagrg.getString("subarea", "")
        islatitude = petagrg.getString("LATITUDE", "")
        islongtitude = petagrg.getString("LONGTITUDE", "")

        this.grgnik.text = isusername
        this.grgnama.text = isnama
        this.grgproj.text = isproj
        this.grgarea.text = isarea
        this.grgsubarea.text = issubarea

        mRecyclerGRG = findViewById<ListView>(R.id.mRecyclerGRG)

        grgList.clear()

        // Position indexes grgList directly, which is valid because the adapter shows exactly this
        // list. Assigning intent here replaces this activity's own intent through setIntent before
        // DetailGRG is started with editmode "1", the row's id, tgl and wo, and the header values.
        mRecyclerGRG.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->

                val vgrgid = grgList[position].id
                val vgrgtgl = grgList[position].tgl
                val vgrgwo = grgList[position].wo

                intent = Intent(this@GRGFragment, DetailGRG::class.java)
                intent.putExtra("editmode", "1")
                intent.putExtra("id", vgrgid)
                intent.putExtra("tgl", vgrgtgl)
                intent.putExtra("wo", vgrgwo)

                //lempar data untuk insert grg baru
                intent.putExtra("proj", grgproj.text.toString())
                intent.putExtra("area", grgarea.text.toString())
                intent.putExtra("subarea", grgsubarea.text.toString())
                startActivity(intent)

            }

        adapter = AdapterGRG(this, grgList)
        mRecyclerGRG.adapter = adapter

        // swipe_grg is assigned further down in onCreate, but this click can only happen after
        // onCreate returns, so the lateinit field is set by then. The search restarts from offset
        // 0 with whatever dates the fields show.
        findViewById<FloatingActionButton>(R.id.searchGRG).setOnClickListener {
            swipe_grg.post {
                swipe_grg.isRefreshing = true
                // Fetching data from server
                grgList.clear()
                offSet = 0
                adapter.notifyDataSetChanged()
                callGRG(
                    0,
                    isusername!!,
                    findViewById<EditText>(R.id.dtFirstGRG).text.toString(),
                    findViewById<EditText>(R.id.dtLastGRG).text.toString()
                )
            }

        }

        // Writes the current companion values back to the preferences file before opening
        // DetailGRG with appendmode "2".
        findViewById<FloatingActionButton>(R.id.AddGRG).setOnClickListener {

            finish()
            val bundle = Bundle()
            bundle.putString("nik", grgnik.text.toString())
            bundle.putString("nama", grgnama.text.toString())
            bundle.putString("proj", grgproj.text.toString())
            bundle.putString("area", grgarea.text.toString())
            bundle.putString("subarea", grgsubarea.text.toString())

            // Store the current user data in shared preferences
            val editorGRG = petagrg.edit()
            editorGRG.putString("nik", isusername)
            editorGRG.putString("nama", isnama)
            editorGRG.putString("proj", isproj)
            editorGRG.putString("area", isarea)
            editorGRG.putString("subarea", issubarea)
            editorGRG.putString("LATITUDE", islatitude)
            editorGRG.putString("LONGTITUDE", islongtitude)
            editorGRG.apply()

            val intentGRG = Intent(this@GRGFragment, DetailGRG::class.java)
            intentGRG.putExtra("appendmode", "2")
            startActivity(intentGRG)
        }

        //mengatur variabel swipe elemen xml
        swipe_grg = findViewById<SwipeRefreshLayout>(R.id.swipe_grg)
        swipe_grg.setOnRefreshListener { onRefresh() }

        swipe_grg.apply {
            // A posted runnable runs only after onCreate returns, so this first fetch reads the
            // date fields after they are filled with the month range below.
            this.post {
                swipe_grg.isRefreshing = true
                // Fetching data from server
                grgList.clear()
                adapter.notifyDataSetChanged()
                callGRG(
                    0,
                    isusername!!,
                    this@GRGFragment.findViewById<EditText>(R.id.dtFirstGRG).text.toString(),
                    this@GRGFragment.findViewById<EditText>(R.id.dtLastGRG).text.toString()
                )
            }
        }

        // onScroll only records positions; the end-of-list check happens when the scroll state
        // changes, so a fetch is considered only when the user stops scrolling.
        mRecyclerGRG.setOnScrollListener(object : AbsListView.OnScrollListener {
            private var currentFirstVisibleItem: Int = 0
            private var currentVisibleItemCount: Int = 0
            private var currentScrollState: Int = 0
            private var totalItem: Int = 0

            override fun onScrollStateChanged(
                view: AbsListView,
                scrollState: Int
            ) {
                this.currentScrollState = scrollState
                this.isScrollCompleted()
            }

            override fun onScroll(
                view: AbsListView, firstVisibleItem: Int,
                visibleItemCount: Int, totalItemCount: Int
            ) {
                this.currentFirstVisibleItem = firstVisibleItem
                this.currentVisibleItemCount = visibleItemCount
                this.totalItem = totalItemCount
            }

            // Loads the next page once the list has stopped at its end
            private fun isScrollCompleted() {
                // True when the last item is visible; for example, with 20 items, the first
                // visible at 12 and 8 visible, 20 - 12 == 8. An empty list also matches (0 - 0 ==
                // 0) once idle. A stop while a load is scheduled or running (its spinner shows) is
                // ignored; any other matching stop replaces mHandler and mRunnable and schedules
                // a request 3000 ms later, so no offset is fetched twice.
                if (this.totalItem - this.currentFirstVisibleItem == this.currentVisibleItemCount
                    && this.currentScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                    && !swipe_grg.isRefreshing
                ) {
                    swipe_grg.isRefreshing = true
                    mHandler = Handler()
                    mRunnable = Runnable { callGRG(
                        offSet,
                        isusername!!,
                        findViewById<EditText>(R.id.dtFirstGRG).text.toString(),
                        findViewById<EditText>(R.id.dtLastGRG).text.toString()
                    ) }
                    mHandler.postDelayed(mRunnable, 3000)

                }
            }
        })

        // Initial date range: first and last day of the current month
        val myFormat = "yyyy-MM-dd"
        // Locale.US keeps the digits ASCII on any device, so the server receives the same
        // yyyy-MM-dd text that updateFirstDate and updateLastDate produce.
        val sdf = SimpleDateFormat(myFormat, Locale.US)

        // The day is set to the month's actual minimum, 1, so the other calendar fields keep
        // today's year and month.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH))
        val firstDayOfTheMonth = cal.time
        findViewById<EditText>(R.id.dtFirstGRG).setText(sdf.format(firstDayOfTheMonth))
        // Disabling the fields leaves the pickers as the only way to change the dates.
        findViewById<EditText>(R.id.dtFirstGRG).isEnabled = false



        // getActualMaximum follows the month's length, giving day 30 in a 30-day month and day 28
        // or 29 in February.
        cal2.set(Calendar.DAY_OF_MONTH, cal2.getActualMaximum(Calendar.DAY_OF_MONTH))
        val lastDayOfTheMonth = cal2.time
        findViewById<EditText>(R.id.dtLastGRG).setText(sdf.format(lastDayOfTheMonth))
        findViewById<EditText>(R.id.dtLastGRG).isEnabled = false

        btnFistGRG = findViewById<FloatingActionButton>(R.id.firstGRG)
        //DatePickerDialog
        val dateSetListener1 = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            cal.set(Calendar.YEAR, year)
            cal.set(Calendar.MONTH, monthOfYear)
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateFirstDate()
        }

        btnFistGRG!!.setOnClickListener {
            DatePickerDialog(
                this@GRGFragment, dateSetListener1,
                // open at the currently selected date
                cal.get(Calendar.YEAR),
                cal.get(Calendar.MONTH),
                cal.get(Calendar.DAY_OF_MONTH)
            ).show()
        }

        btnLastGRG = findViewById<FloatingActionButton>(R.id.lastGRG)
        //DatePickerDialog
        val lastdateSetListener1 = DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
            cal2.set(Calendar.YEAR, year)
            cal2.set(Calendar.MONTH, monthOfYear)
            cal2.set(Calendar.DAY_OF_MONTH, dayOfMonth)
            updateLastDate()
        }

        btnLastGRG!!.setOnClickListener {
            DatePickerDialog(this@GRGFragment, lastdateSetListener1,
                // open at the currently selected date
                cal2.get(Calendar.YEAR),
                cal2.get(Calendar.MONTH),
                cal2.get(Calendar.DAY_OF_MONTH)).show()
        }

    }

    /**
     * Reformats cal with the same pattern used at startup so both date fields stay in one format.
     */
    private fun updateFirstDate() {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        findViewById<EditText>(R.id.dtFirstGRG).setText(sdf.format(cal.time))
    }

    private fun updateLastDate() {
        val myFormat = "yyyy-MM-dd"
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        findViewById<EditText>(R.id.dtLastGRG).setText(sdf.format(cal2.time))
    }

    /**
     * Clears the list and refetches from offset 0; callGRG turns the spinner on itself.
     */
    fun onRefresh() {

        grgList.clear()
        offSet = 0
        adapter.notifyDataSetChanged()
        callGRG(
            0,
            isusername!!,
            findViewById<EditText>(R.id.dtFirstGRG).text.toString(),
            findViewById<EditText>(R.id.dtLastGRG).text.toString()
        )

    }

    /**
     * Inclusive on both ends: min 3 and max 5 give nextInt(3), which returns 0 to 2, plus 3, so 3
     * to 5. If max is less than min, nextInt receives a non-positive bound and throws.
     */
    private fun randomInRange(min: Int, max: Int): Int {
        val r = Random()
        return r.nextInt(max - min + 1) + min
    }

    /**
     * Rows are appended to whatever grgList already holds, so callers that want a fresh result
     * clear the list first. The query values are concatenated into the URL as given.
     */
    fun callGRG(page: Int, nik: String, dtfirst: String, dtlast: String) {

        swipe_grg.isRefreshing = true

        // Creating volley request obj
        val arrReq = JsonArrayRequest(ApiEndPoint.url_grg + "?offset=" + page + "&nik=" + nik + "&dtfirst=" + dtfirst + "&dtlast=" + dtlast,
            Response.Listener<JSONArray> { response -> Log.e(TAG, response.toString())
                // An empty array adds nothing and only turns the spinner off.
                if (response.length() > 0) {
                    for (i in 0 until response.length()) {
                        try {
                            val obj = response.getJSONObject(i)
                            val grgdat = grg()
                            // no is set before the string fields are read, so a row missing id,
                            // tgl or wo still changes no. The JSONException then skips that row,
                            // and offSet is not raised for it.
                            no = obj.getInt(TAG_NO)
                            grgdat.id = obj.getString(TAG_IDGRG)
                            grgdat.tgl = obj.getString(TAG_TGL)
                            grgdat.wo = obj.getString(TAG_WO)

                            grgList.add(grgdat)

                            if (no > offSet){
                                offSet = no
                            }

                            Log.e(TAG, "offSet $offSet")

                        } catch (e: JSONException) {
                            Log.e(TAG, "JSON Parsing error: " + e.message)

                        }

                        // Called once per row, including rows that failed to parse, so the list
                        // redraws as each row arrives.
                        adapter.notifyDataSetChanged()

                    }
                }

                swipe_grg.isRefreshing = false

            }, Response.ErrorListener { error ->
                VolleyLog.e(TAG, "Error: " + error.message)

                // On a network or server error the list keeps its current rows and only the
                // spinner stops.
                swipe_grg.isRefreshing = false

            })


        // Adding request to request queue
        AppController.getInstance()!!.addToRequestQueue(arrReq)
    }

    /**
     * Checking isShowing makes a second show or dismiss call do nothing.
     */
    private fun showDialog() {
        if (!pDialog.isShowing)
            pDialog.show()
    }

    private fun hideDialog() {
        if (pDialog.isShowing)
            pDialog.dismiss()
    }

    /**
     * Returns to MainActivity with the header values and an empty id, then finishes this activity
     * so it is not left on the back stack.
     */
    public override fun onBackPressed() {
        val back = Intent(this, MainActivity::class.java)
        back.putExtra(TAG_ID, "")
        back.putExtra(TAG_USERNAME, this.grgnik.text.toString())
        back.putExtra(TAG_NAME, this.grgnama.text.toString())
        back.putExtra(TAG_PROJ, this.grgproj.text.toString())
        back.putExtra(TAG_AREA, this.grgarea.text.toString())
        back.putExtra(TAG_SUBAREA, this.grgsubarea.text.toString())
        startActivity(back)
        finish()
    }

}
