/*
 * Presents a form for one GRG job record and submits it to a server, in one of three modes chosen
 * by intent extras. On creation it reads the user's details from the "my_peta" preferences into
 * companion fields. Then appendmode "2" loads job types and an automatic work order, editmode "1"
 * loads the stored record through Retrofit and switches to the update button, and getmachine "3"
 * fills the machine fields from extras. Volley requests fetch the job types and post the create or
 * update, and a success value of 1 returns to MainActivity through onBackPressed. The search and
 * view-detail buttons finish this screen before opening DialogMachine or InputReportGRG, passing
 * the current fields along.
 */
package com.tornevex.grg2024

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.StringRequest
import com.tornevex.grg2024.Api.ApiEndPoint
import com.tornevex.grg2024.Api.ResponseInsert
import com.tornevex.grg2024.Api.type
import com.tornevex.grg2024.Models.AdapterType
import com.tornevex.grg2024.Models.ApiService
import com.tornevex.grg2024.Models.RetrofitServer
import com.tornevex.grg2024.Models.toast
import com.tornevex.grg2024.app.AppController

import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.HttpException

class DetailGRG : AppCompatActivity() {

    private var ldetid: TextView? = null
    private var ldetuser : TextView? = null
    private var ldetname  : TextView? = null
    private var vdetid: String? = null
    private var vdetuser: String? = null
    private var vdetname: String? = null
    private var idgrg: String? = null

    private var PICK_IMAGE_REQUEST = 1
    /**
     * Job type of the loaded record, set by getDetailGRG; when passed to getJobTypeGRG as a
     * non-empty value it overrides whatever the spinner selects.
     */
    private var jobtypegrg1: String? = ""

    private lateinit var btncreate: Button
    /**
     * i, j and up are all assigned the same launching intent in onCreate, so the append, edit and
     * machine branches are independent checks on one set of extras.
     */
    private lateinit var i: Intent
    private lateinit var j: Intent
    private lateinit var up: Intent
    lateinit var txid: EditText
    lateinit var txNik: EditText
    private lateinit var txName: EditText
    lateinit var txwo: EditText
    lateinit var txcust: EditText
    lateinit var txsn: EditText
    lateinit var txproduct: EditText
    lateinit var txpaket: EditText
    lateinit var txidm: EditText
    lateinit var txwotype: EditText
    private lateinit var btnupdate: Button
    private lateinit var btnsearchsn: Button
    private lateinit var btnviewdetail: Button

    val KEY_IDGRG = "idgrg"
    val KEY_NIK = "nik"
    val KEY_WO = "wo"
    val KEY_CUST = "cust"
    val KEY_SERIAL = "serial"
    val KEY_PRODUCT = "product"
    val KEY_PAKET = "paket"
    val KEY_IDMACHINE = "idmachine"
    val KEY_WOTYPE = "wotype"
    val KEY_DATESENT = "datesent"
    /**
     * Tag passed with the create and update requests when they are added to the AppController
     * queue.
     */
    private var tag_json_obj = "json_obj_req"

    /**
     * Opened in onCreate under my_peta; the view-detail button writes the displayed user fields
     * back into it.
     */
    private lateinit var petadetgrg: SharedPreferences
    /**
     * Backing list of the spinner adapter; callDataType appends to it and onItemSelected indexes
     * into it by position.
     */
    private var listType  : MutableList<type> = ArrayList()
    val TAG = DetailGRG::class.java.simpleName
    /**
     * Assigned in getJobTypeGRG before callDataType is queued, since the response handler calls
     * notifyDataSetChanged on it and an unassigned lateinit would throw.
     */
    private lateinit var adaptertype : AdapterType
    val TAG_TID = "tid"
    val TAG_TNAME = "tname"


    var button_date: Button? = null
    lateinit var text_view_date_1: EditText
    /**
     * Holds the chosen date; it starts at the current time, and the picker opens on whatever it
     * last held.
     */
    var cal = Calendar.getInstance()

    /**
     * Companion values are shared by every instance of this activity; onCreate reloads the user
     * fields from preferences and onBackPressed forwards them to MainActivity.
     */
    companion object {
        var isusername: String? = null
        var isnama: String? = null
        var isproj: String?=null
        var isarea: String?=null
        var issubarea: String? = null
        var islatitude: String? = null
        var islongtitude: String? = null

        private const val MULTIPLE_PERMISSION_REQUEST_CODE = 4

        var TAG_ID = "id"
        // Tag for username in the data
        var TAG_USERNAME = "username"
        var TAG_NAME = "name"
        var TAG_PROJ = "proj"
        var TAG_AREA = "area"
        var TAG_SUBAREA = "subarea"

        private val TAG_SUCCESS = "success"

        private val TAG_MESSAGE = "message"

        var TAG_IDMACHINE = "idmachine"
        var TAG_SERIALGRG = "serialgrg"
        var TAG_CUSTGRG = "custgrg"
        var TAG_JOBTYPEGRG = "jobtypegrg"
        var TAG_NO = "no"
        var TAG_IDREP = "idrep"
        var TAG_IDSFREP = "idsfrep"
        var TAG_WOSF = "wosf"
        var TAG_JOBSTAT = "jobstat"
        var TAG_DEPART = "depart"
        var TAG_WORKSTART = "workstart"
        var TAG_WORKFINISH = "workfinish"
        var my_peta = "my_peta"
    }


    /**
     * Binds the views, shows the stored user, applies whichever mode extras are present, then
     * wires the buttons and the date picker.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_detailgrg)

        txid = findViewById(R.id.txid)
        txid.visibility = View.GONE

        txNik         = findViewById(R.id.txNik)
        txName        = findViewById(R.id.txName)
        txwo          = findViewById(R.id.txwo)
        txcust        = findViewById(R.id.txcust)
        txsn          = findViewById(R.id.txsn)
        txidm         = findViewById(R.id.txidm)
        txproduct     = findViewById(R.id.txproduct)
        txpaket       = findViewById(R.id.txpaket)
        txwotype      = findViewById(R.id.txwotype)

        text_view_date_1 = findViewById(R.id.text_view_date_1)

        btncreate     = findViewById(R.id.btnCreate)
        btnupdate     = findViewById(R.id.btnUpdate)
        btnsearchsn   = findViewById(R.id.btsearchsn)
        btnviewdetail = findViewById(R.id.btnVDetGRG)

        // Missing keys read back as empty strings, so the header and the NIK and name fields show
        // blanks rather than failing.
        petadetgrg = getSharedPreferences(my_peta, Context.MODE_PRIVATE)

        isusername = petadetgrg.getString("nik","")
        isnama = petadetgrg.getString("nama","")
        isproj = petadetgrg.getString("proj","")
        isarea = petadetgrg.getString("area","")
        issubarea = petadetgrg.getString("subarea","")
        islatitude = petadetgrg.getString("LATITUDE","")
        islongtitude = petadetgrg.getString("LONGTITUDE","")

        findViewById<TextView>(R.id.grgusrdet).text = isusername
        findViewById<TextView>(R.id.grgnamedet).text = isnama
        findViewById<TextView>(R.id.grgdetpro).text = isproj
        findViewById<TextView>(R.id.grgdetarea).text = isarea
        findViewById<TextView>(R.id.grgdetsubarea).text = issubarea

        txNik.setText(isusername)
        txName.setText(isnama)

        // NIK and name come from the stored user and cannot be typed over here.
        txNik.isEnabled  = false
        txName.isEnabled = false

        i = intent

        // Append mode: the job type request is queued before getWOGRG, so it is sent with whatever
        // txwo holds at this moment, not the work order that getWOGRG fills in later.
        if (i.getExtras() != null && i.hasExtra("appendmode")) {
            if (i.getStringExtra("appendmode") =="2"){
                getJobTypeGRG()
                getWOGRG()
            }
        }

        up = intent
        // Edit mode: only id, date and work order arrive as extras; getDetailGRG reads txid and
        // txwo to find the machine fields, so those two must be set before it is called.
        if (up.extras != null && up.hasExtra("editmode")){
            if (up.getStringExtra("editmode") =="1") {


                txid.setText(up.getStringExtra("id"))
                idgrg           = up.getStringExtra("id")

                text_view_date_1.setText(up.getStringExtra("tgl"))
                txwo.setText(up.getStringExtra("wo"))

                txid.visibility = View.VISIBLE
                txid.isEnabled = false


                // Editing swaps the create button for update and exposes the report view button.
                btncreate.visibility    = View.GONE
                btnupdate.visibility    = View.VISIBLE
                btnviewdetail.visibility = View.VISIBLE


                getDetailGRG()
            }
        }

        /**
         * Untuk Mengambil data dari machine
         */

        j = intent
        // Machine mode: the keys read here mirror those btnsearchsn bundles, plus the machine
        // fields idmachine, serial, product, paket and customer.
        if (j.extras != null && j.hasExtra("getmachine")) {
            if (j.getStringExtra("getmachine") == "3") {
                txid.setText(j.getStringExtra("id"))
                text_view_date_1.setText(j.getStringExtra("tgl"))
                txwo.setText(j.getStringExtra("wo"))
                txwotype.setText(j.getStringExtra("wotype"))
                txNik.setText(j.getStringExtra("nik"))
                txName.setText(j.getStringExtra("nama"))
                findViewById<TextView>(R.id.grgusrdet).text = j.getStringExtra("nik")
                findViewById<TextView>(R.id.grgnamedet).text = j.getStringExtra("nama")


//                Untuk Mengambil data nilai dari machine search
                txidm.setText(j.getStringExtra("idmachine"))
                txsn.setText(j.getStringExtra("serial"))
                txproduct.setText(j.getStringExtra("product"))
                txpaket.setText(j.getStringExtra("paket"))
                txcust.setText(j.getStringExtra("customer"))

                txid.visibility = View.VISIBLE
                txid.isEnabled = false

            }
        }
        /**
         * Mengarah ke halaman Report GRG
         * Saat tombol View Job di tekan
         */

        btnviewdetail.setOnClickListener(object :View.OnClickListener {
            // Saves the displayed user, project and area back into my_peta, together with the
            // unchanged coordinates, before opening the report screen for this record in edit
            // mode.
            override fun onClick(view: View?) {
                // finish only marks the activity to close; the rest of this handler still runs and
                // starts the next screen.
                finish()
                val editor: SharedPreferences.Editor = petadetgrg.edit()
                editor.putString("nik",findViewById<TextView>(R.id.grgusrdet).text.toString())
                editor.putString("nama",findViewById<TextView>(R.id.grgnamedet).text.toString())
                editor.putString("proj",findViewById<TextView>(R.id.grgdetpro).text.toString())
                editor.putString("area",findViewById<TextView>(R.id.grgdetarea).text.toString())
                editor.putString("subarea",findViewById<TextView>(R.id.grgdetsubarea).text.toString())
                editor.putString("LATITUDE", islatitude)
                editor.putString("LONGTITUDE", islongtitude)
                editor.apply()

                // InputReportGRG receives the record id under the key idsf, together with its work
                // order.
                val b2           = Intent(this@DetailGRG, InputReportGRG::class.java)
                b2.putExtra("idsf", txid.text.toString())
                b2.putExtra("wo", txwo.text.toString())
                b2.putExtra("editmode", "1")
                startActivity(b2)
            }
        })

        /**
         * cari machine berdasarkan SN
         * Mncari machine berdasarkan input SN
         */
        btnsearchsn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                finish()

                // Bundles the header user and the entered id, date, work order and type under the
                // same keys the getmachine branch reads; since this screen is finished, anything
                // not bundled, such as the machine fields, is not carried over.
                val b            = Bundle()
                b.putString("nik", findViewById<TextView>(R.id.grgusrdet).text.toString())
                b.putString("nama", findViewById<TextView>(R.id.grgnamedet).text.toString())
                b.putString("id", txid.text.toString())
                b.putString("tgl", text_view_date_1.text.toString())
                b.putString("wo", txwo.text.toString())
                b.putString("wotype", txwotype.text.toString())
                val b2           = Intent(this@DetailGRG, DialogMachine::class.java)
                b2.putExtras(b)
                startActivity(b2)

            }

        })

        /**
         * simpan data atau insert data
         * Menyimpan berdasarkan data yg sudah di inputkan
         * ----------------------------------------------
         */
        btncreate.setOnClickListener(View.OnClickListener {
            saveJob()

        })

        /**
         * Melakukan update data (bersumber dari server)
         * ----------------------------------------------
         */
        btnupdate.setOnClickListener(View.OnClickListener {
            updateJob()

        })

        /**
         * Panggil date picer dengan memunculkannya
         * dari dalam butonb
         * ---------------------------------------------
         */
        button_date = findViewById(R.id.button_date_1)

        // Months from the picker are zero-based, as Calendar.MONTH expects, so they are stored
        // unchanged and updateDateInView turns them into text.
        val dateSetListener1 = object : DatePickerDialog.OnDateSetListener {
            override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                cal.set(Calendar.YEAR, year)
                cal.set(Calendar.MONTH, monthOfYear)
                cal.set(Calendar.DAY_OF_MONTH, dayOfMonth)
                updateDateInView()
            }
        }
        button_date!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Each click builds a new dialog seeded from cal's current fields.
                DatePickerDialog(this@DetailGRG,
                    dateSetListener1,
                    // set DatePickerDialog to point to today's date when it loads up
                    cal.get(Calendar.YEAR),
                    cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH)).show()
            }
        })

    }

    /**
     * Mengambil Data Type dari server
     * Kemudian menampilkan ke dalam spinner.
     */
    fun callDataType(nik: String, wo: String) {

        // nik and wo are URL-encoded into the query string, so spaces or ampersands in them cannot
        // split the parameters.
        val jType1 = JsonArrayRequest(
            ApiEndPoint.urltype + "?nik=${URLEncoder.encode(nik, "UTF-8")}&wo=${URLEncoder.encode(wo, "UTF-8")}",

            Response.Listener { it ->
                Log.e(TAG, it.toString())
                // An empty array leaves listType and the spinner as they were.
                if (it.length() > 0){
                    val length = it.length()

                    for(i in 0 until length){
                        // A row that is not an object or lacks tid or tname is logged and skipped;
                        // the remaining rows are still added.
                        try {
                            // membuat objek json
                            val obj = it.getJSONObject(i)

                            val typedat = type()

                            typedat.setTid(obj.getString(TAG_TID))
                            typedat.setTname(obj.getString(TAG_TNAME))

                            listType.add(typedat)
                        } catch (e: JSONException) {
                            Log.e(TAG, "JSON Parsing error: " + e.message
                            )
                        }
                        // notifyDataSetChanged runs once per row inside the loop, so the spinner
                        // refreshes after every item, including a skipped one.
                        adaptertype.notifyDataSetChanged()
                    }
                }
            }, Response.ErrorListener { error ->
                VolleyLog.e(TAG, "Error: " + error.message);
            })

        // Errors are only logged; the spinner then stays empty and txwotype is not set from it.
        AppController.getInstance()!!.addToRequestQueue(jType1)
    }

    /**
     * Get Job Type GRG / Type of GRG
     * Data dari server akan ditarik dan ditaruh pada vairable lalu dan
     * ditampilkan pada Spinner
     */
    private fun getJobTypeGRG(jobtypegrg1: String? = "") {
        // In edit mode jobtypegrg1 is the record's stored type, so every selection writes that
        // value instead of the chosen row; in append mode it defaults to empty and the selected
        // row's name is used.
        findViewById<Spinner>(R.id.spinner2).onItemSelectedListener = object : AdapterView.OnItemSelectedListener{

            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (jobtypegrg1 != ""){
                    txwotype.setText(jobtypegrg1)
                    findViewById<EditText>(R.id.txwotype2).setText(jobtypegrg1)
                } else {
                    // position indexes listType directly, which relies on the adapter presenting
                    // listType in the same order.
                    txwotype.setText(listType.get(position).getTname())
                    findViewById<EditText>(R.id.txwotype2).setText(listType.get(position).getTname())
                }

            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }

        // The adapter wraps listType itself, so rows that callDataType appends later appear once
        // notifyDataSetChanged is called.
        adaptertype = AdapterType(this@DetailGRG,listType )
        findViewById<Spinner>(R.id.spinner2).adapter = adaptertype
        callDataType(txNik.text.toString(),txwo.text.toString())

    }

     private fun updateDateInView() {
        // Calendar months are zero-based but MM prints them one-based, so month index 2 and day 5
        // give text ending in -03-05; Locale.US keeps the digits ASCII whatever the device locale.
        val myFormat = "yyyy-MM-dd" // mention the format you need
        val sdf = SimpleDateFormat(myFormat, Locale.US)
        text_view_date_1.setText(sdf.format(cal.getTime()))
    }

    /**
     * Simpan Data ke Server
     */
    private var success: Int = 0

    private fun saveJob() {
        // The last argument makes the dialog non-cancelable, so the user waits until the response
        // or error handler dismisses it.
        val loading = ProgressDialog.show(this@DetailGRG, "Data Saving...", "Please wait...", false, false)

        val stringRequest1 = SaveJobStringRequest(this@DetailGRG, loading,
            Request.Method.POST, ApiEndPoint.SAVEURL,
            Response.Listener { response ->
                Log.e(TAG, "Response: " + response)

                try {
                    val jObj = JSONObject(response)
                    // getInt throws JSONException when success is missing or not numeric; that
                    // case, like any value other than 1, leaves the screen open with no message to
                    // the user.
                    success = jObj.getInt(TAG_SUCCESS)

                    if (success == 1) {
                        Log.e("v Add", jObj.toString())
                        // On success onBackPressed starts MainActivity and finishes this screen;
                        // the dismiss below still runs afterwards.
                        onBackPressed()
                    }
                } catch (e: JSONException) {
                    // JSON error
                    e.printStackTrace()

                }

                loading.dismiss()
            },
            Response.ErrorListener {
                // Network and server errors dismiss the dialog and are only logged.
                loading.dismiss()
                Log.e(TAG, it.message.toString())
            })

        AppController.getInstance()!!.addToRequestQueue(stringRequest1, tag_json_obj)
    }

    /**
     * Sends saveJob's fields to the update endpoint, with the record to update identified by
     * idgrg, taken from txid.
     */
    private fun updateJob() {
        val loading = ProgressDialog.show(this@DetailGRG, "Data Saving...", "Please wait...", false, false)

        val stringRequest1 = UpdateJobStringRequest(this@DetailGRG, loading,
            Request.Method.POST, ApiEndPoint.UPDGRG,
            Response.Listener { response ->
                Log.e(TAG, "Response: " + response)

                try {
                    val jObj = JSONObject(response)
                    // Same success handling as saveJob, but for the response from UPDGRG.
                    success = jObj.getInt(TAG_SUCCESS)

                    if (success == 1) {
                        Log.e("v Add", jObj.toString())
                        onBackPressed()
                    }
                } catch (e: JSONException) {
                    // JSON error
                    e.printStackTrace()

                }

                loading.dismiss()
            },
            Response.ErrorListener {
                loading.dismiss()
                Log.e(TAG, it.message.toString())
            })

        AppController.getInstance()!!.addToRequestQueue(stringRequest1, tag_json_obj)
    }

    /**
     * getDetail GRG
     */
    private fun getDetailGRG() {
        // Uses the Retrofit client rather than Volley; the record is looked up by the id and work
        // order already placed in txid and txwo.
        val api           = RetrofitServer.client.create(ApiService::class.java)
        api.getGRG(txid.text.toString(), txwo.text.toString()).enqueue(object : retrofit2.Callback<ResponseInsert>{
            override fun onResponse(call: Call<ResponseInsert>, response: retrofit2.Response<ResponseInsert>) {
                // body() is null when the HTTP status is not a success; the record is then not
                // loaded, as when the request fails.
                if (response.body() == null) return onFailure(call, HttpException(response))
                Log.d("Retro", "response: " + "berhasil" + response.body()!!.toString())

                // kode is read from the body, and only the value "1" fills the fields below.
                val code     = response.body()!!.kode

                val idmachine     = response.body()!!.idmachine
                val serialgrg     = response.body()!!.serialgrg
                val customergrg   = response.body()!!.customergrg
                // Stored on the field as well as passed to getJobTypeGRG below.
                jobtypegrg1       = response.body()!!.jobtypegrg
                val productgrg    = response.body()!!.productgrg
                val paketgrg      = response.body()!!.paketgrg

                // The plain type field is hidden and txwotype2 shown whatever code is returned, so
                // in edit mode the type appears only in txwotype2.
                txwotype.visibility = View.GONE
                val txwotype2 =  findViewById<EditText>(R.id.txwotype2)
                txwotype2.visibility = View.VISIBLE

                if (code == "1") {
                    txidm.setText(idmachine)
                    txsn.setText(serialgrg)
                    txcust.setText(customergrg)
                    // Loads the type list while forcing the record's stored type onto both type
                    // fields on any spinner selection.
                    getJobTypeGRG(jobtypegrg1)
                    txproduct.setText(productgrg)
                    txpaket.setText(paketgrg)
                }
            }

            override fun onFailure(call: Call<ResponseInsert>, t: Throwable) {
                Log.d("Retro", "Failed Show hahahahah")
                // The machine fields stay blank, so an update would overwrite the record with them.
                btnupdate.isEnabled = false
                toast(t.message.toString())
            }

        })

    }

    /**
     * Fills txwo with the next free work order of the stored project (append mode only).
     */
    private fun getWOGRG() {
        val api = RetrofitServer.client.create(ApiService::class.java)
        // isproj is set from preferences in onCreate before this runs; the !! throws if it is
        // null.
        api.getWOGRG(isproj!!).enqueue(object : retrofit2.Callback<ResponseInsert> {
            override fun onResponse(call: Call<ResponseInsert>, response: retrofit2.Response<ResponseInsert>) {
                // A null body or any other kode leaves txwo unchanged, and failures are only
                // logged.
                if (response.body()?.kode == "1") {
                    txwo.setText(response.body()!!.autowogrg)
                }
            }

            override fun onFailure(call: Call<ResponseInsert>, t: Throwable) {
                Log.d("Retro", "getWOGRG failed: " + t.message)
            }
        })
    }

    /* ---------------------------------------
     * Membalikan (Back) Ke MainActivity
     * ---------------------------------------
     */

    override fun onBackPressed() {
        // Returns to MainActivity with a new explicit intent rather than the back stack, passing
        // an empty id and the user fields loaded in onCreate.
        val b            = Intent(this@DetailGRG, MainActivity::class.java)
        b.putExtra(TAG_ID, "")
        b.putExtra(TAG_USERNAME, isusername)
        b.putExtra(TAG_NAME, isnama)
        b.putExtra(TAG_PROJ, isproj)
        b.putExtra(TAG_AREA, isarea)
        b.putExtra(TAG_SUBAREA, issubarea)

        // super is not called, so this screen closes only through the finish below.
        startActivity(b)

        finish()
    }

}
