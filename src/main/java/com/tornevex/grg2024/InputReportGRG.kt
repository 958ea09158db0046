/*
 * Builds and sends one service report. onCreate fills the form from the "my_peta" preferences and
 * the intent extras and loads the job and problem spinners over Volley. For an opened report it
 * also fetches the remaining fields with Retrofit through getReportGRG. fillSpinner and
 * getReportGRG both end in choose, which matches a stored name against the loaded rows, so the
 * spinners show the report's values in whatever order the answers return. A photo comes either
 * from the picker via onActivityResult or from the server via showPhoto, and both paths leave it
 * in decoded. Save and update share the progress dialog handling of saved and failed.
 */
package com.tornevex.grg2024

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.VolleyLog
import com.android.volley.toolbox.ImageRequest
import com.android.volley.toolbox.JsonArrayRequest
import com.tornevex.grg2024.Api.ApiEndPoint
import com.tornevex.grg2024.Api.PermissionUtils
import com.tornevex.grg2024.Api.ResponseInsert
import com.tornevex.grg2024.Api.job
import com.tornevex.grg2024.Api.problem
import com.tornevex.grg2024.Models.AdapterProblem
import com.tornevex.grg2024.Models.ApiService
import com.tornevex.grg2024.Models.RetrofitServer
import com.tornevex.grg2024.Models.toast
import com.tornevex.grg2024.app.AppController

import java.io.ByteArrayOutputStream

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call

/**
 * The service report form of one GRG job. A new report ("appendmode" "2", or "editmode" "1"
 * without idrep) is saved with UploadDataStringRequest; an opened one (idrep given) is filled from
 * the extras and getReportGRG and updated with UpdateReportGRGStringRequest.
 */
class InputReportGRG : AppCompatActivity() {

    val TAG = InputReportGRG::class.java.simpleName
    /**
     * Request code that ties pickImage's picker to its answer in onActivityResult; an answer under
     * any other code is ignored there.
     */
    private val PICK_IMAGE_REQUEST = 1
    /**
     * The preferences file MainActivity writes the profile and location into; read here for the
     * user and the last job.
     */
    private val my_peta = "my_peta"
    private val TAG_SUCCESS = "success"
    private val TAG_MESSAGE = "message"

    val KEY_NIK = "nik"
    val KEY_IMAGE1 = "image1"
    val KEY_IDOPSF = "idsf"
    val KEY_WO = "wo"
    val KEY_IDREPGRG = "idrep"
    val KEY_IMGGRG = "imggrg"
    val KEY_JOB = "jobstat"
    val KEY_PROBLEM = "problem"
    val KEY_ETA = "eta"
    val KEY_DEPART = "depart"
    val KEY_WSTART = "workstart"
    val KEY_WFINISH = "workfinish"
    val KEY_REMARK = "remark"
    val KEY_PART1 = "part1"
    val KEY_PART2 = "part2"
    val KEY_PART3 = "part3"
    val KEY_PART4 = "part4"
    val KEY_QTY1 = "qty1"
    val KEY_QTY2 = "qty2"
    val KEY_QTY3 = "qty3"
    val KEY_QTY4 = "qty4"
    val KEY_LAT = "latgrg"
    val KEY_LONG = "longgrg"

    lateinit var grgrepusr: TextView
    lateinit var txrepid: EditText
    lateinit var txrepsfid: EditText
    lateinit var txwosf: EditText
    lateinit var txqty1: EditText
    lateinit var txqty2: EditText
    lateinit var txqty3: EditText
    lateinit var txqty4: EditText
    lateinit var txlatrep: EditText
    lateinit var txlongrep: EditText

    /**
     * The chosen or stored photo; null until one is picked or loaded.
     */
    var decoded: Bitmap? = null

    private lateinit var petarep: SharedPreferences
    /**
     * Backs jobAdapter directly, so rows added by fillSpinner appear after notifyDataSetChanged,
     * and spinner position k is row k here.
     */
    private var listJob: MutableList<job> = ArrayList()
    private var listProblem: MutableList<problem> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inputreport)

        grgrepusr = findViewById(R.id.grgrepusr)
        txrepid = findViewById(R.id.txrepid)
        txrepsfid = findViewById(R.id.txrepsfid)
        txwosf = findViewById(R.id.txwosf)
        txqty1 = findViewById(R.id.txqty1)
        txqty2 = findViewById(R.id.txqty2)
        txqty3 = findViewById(R.id.txqty3)
        txqty4 = findViewById(R.id.txqty4)
        txlatrep = findViewById(R.id.txlatrep)
        txlongrep = findViewById(R.id.txlongrep)

        petarep = getSharedPreferences(my_peta, Context.MODE_PRIVATE)
        // Filled from what MainActivity stored at sign-in and in storeLocation; a missing key
        // shows as empty text.
        grgrepusr.text = petarep.getString("nik", "")
        findViewById<TextView>(R.id.grgrepname).text = petarep.getString("nama", "")
        txlatrep.setText(petarep.getString("LATITUDE", ""))
        txlongrep.setText(petarep.getString("LONGTITUDE", ""))

        // The job given in the extras is kept for GRGDetailReport, which lists its reports.
        val i = intent
        if (i.hasExtra("idsf")) {
            // When the extras name a job it is saved first and the fields below read it back, so a
            // form opened without idsf shows the job stored by the last such call.
            petarep.edit().putString("idsf", i.getStringExtra("idsf")).putString("wo", i.getStringExtra("wo")).apply()
        }
        txrepsfid.setText(petarep.getString("idsf", ""))
        txwosf.setText(petarep.getString("wo", ""))

        val btnsave = findViewById<Button>(R.id.btnSaveReport)
        val btnupdate = findViewById<Button>(R.id.btnUpdateReport)
        // An opened report overrides the stored job with its own idsfrep and wosf and shows update
        // instead of save.
        if (i.hasExtra("idrep")) {
            txrepid.setText(i.getStringExtra("idrep"))
            txrepsfid.setText(i.getStringExtra("idsfrep"))
            txwosf.setText(i.getStringExtra("wosf"))
            // Set before fillSpinner runs, so the job list's answer can select this stored status
            // through txjobstatus2.
            findViewById<EditText>(R.id.txjobstatus2).setText(i.getStringExtra("jobstat"))
            findViewById<EditText>(R.id.tmdepart).setText(i.getStringExtra("depart"))
            findViewById<EditText>(R.id.tmworkstart).setText(i.getStringExtra("workstart"))
            findViewById<EditText>(R.id.tmworkfinish).setText(i.getStringExtra("workfinish"))
            btnsave.visibility = View.GONE
            btnupdate.visibility = View.VISIBLE
            // Enqueued before the spinner lists, but the answers may come back in either order.
            getReportGRG(i.getStringExtra("idrep")!!)
        }

        val jobAdapter = ArrayAdapter(this, android.R.layout.simple_spinner_item, listJob)
        jobAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        // Job rows are built from jid and jname and matched by jname; problem rows are matched by
        // proname.
        fillSpinner(ApiEndPoint.urljob, R.id.spjob, listJob, jobAdapter, R.id.txjobstatus1, R.id.txjobstatus2,
            { job(it.getString("jid"), it.getString("jname")) }, { it.jname })
        fillSpinner(ApiEndPoint.urlprob, R.id.spproblem, listProblem, AdapterProblem(this, listProblem), R.id.txproblem1,
            R.id.txproblem2, { problem(it.getString("proid"), it.getString("proname")) }, { it.proname })

        findViewById<Button>(R.id.btnPhoto).setOnClickListener { view ->
            if (PermissionUtils().checkPermission(this@InputReportGRG, 1, view)) {
                pickImage()
            }
        }

        btnsave.setOnClickListener {
            // The last false makes the dialog not cancelable, so it stays until saved or failed
            // dismisses it.
            val loading = ProgressDialog.show(this@InputReportGRG, "Data Saving...", "Please wait...", false, false)
            AppController.getInstance()!!.addToRequestQueue(UploadDataStringRequest(this, loading,
                Request.Method.POST, ApiEndPoint.SAVEREPGRG, saved(loading), failed(loading)))
        }
        // Update posts to UPREPGRG through the same listeners as save.
        btnupdate.setOnClickListener {
            val loading = ProgressDialog.show(this@InputReportGRG, "Data Saving...", "Please wait...", false, false)
            AppController.getInstance()!!.addToRequestQueue(UpdateReportGRGStringRequest(this, loading,
                Request.Method.POST, ApiEndPoint.UPREPGRG, saved(loading), failed(loading)))
        }
    }

    /**
     * Loads the rows of url into a spinner; a choice fills the first field. An opened report's
     * value, held in the second field, is chosen whichever answer comes first.
     */
    private fun <T> fillSpinner(url: String, spinnerId: Int, rows: MutableList<T>, adapter: BaseAdapter, chosenId: Int,
                                currentId: Int, parse: (JSONObject) -> T, name: (T) -> String?) {
        val spinner = findViewById<Spinner>(spinnerId)
        spinner.adapter = adapter
        // Any selection, whether by the user or by setSelection in choose, copies that row's name
        // into the chosenId field, which holds the form's current choice.
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // rows and the adapter share one list, so position indexes the same row the
                // spinner shows.
                findViewById<EditText>(chosenId).setText(name(rows[position]))
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        val request = JsonArrayRequest(url,
            Response.Listener { response ->
                for (k in 0 until response.length()) {
                    // A row that lacks a key is logged and skipped, so the rows after it move up
                    // by one position.
                    try {
                        // Rows are only appended and the list is never cleared, so each spinner is
                        // loaded once per onCreate.
                        rows.add(parse(response.getJSONObject(k)))
                    } catch (e: JSONException) {
                        Log.e(TAG, "JSON Parsing error: " + e.message)
                    }
                }
                adapter.notifyDataSetChanged()
                // The opened report's value is read only after the rows arrive. If getReportGRG
                // has not answered yet, the problem field is still empty and nothing is selected
                // here.
                choose(spinnerId, rows, findViewById<EditText>(currentId).text.toString(), name)
            },
            Response.ErrorListener { error -> VolleyLog.e(TAG, "Error: " + error.message) })
        AppController.getInstance()!!.addToRequestQueue(request)
    }

    private fun <T> choose(spinnerId: Int, rows: List<T>, value: String?, name: (T) -> String?) {
        // Example: names Installation, Preventive and value "Preventive" give 1, which is
        // selected. A value matching no name gives -1 and the spinner keeps its current row. With
        // duplicate names only the first is chosen.
        val at = rows.indexOfFirst { name(it) == value }
        if (at >= 0) findViewById<Spinner>(spinnerId).setSelection(at)
    }

    /**
     * Fills what the extras do not carry: eta, remark, problem, parts, quantities, location and
     * the stored photo.
     */
    private fun getReportGRG(idrep: String) {
        val api = RetrofitServer.client.create(ApiService::class.java)
        api.getReportGRG(idrep).enqueue(object : retrofit2.Callback<ResponseInsert> {
            override fun onResponse(call: Call<ResponseInsert>, response: retrofit2.Response<ResponseInsert>) {
                val rep = response.body()
                // A missing body from an HTTP error also lands here, and the toast then shows the
                // HTTP status message.
                if (rep?.kode != "1") {
                    toast(rep?.pesan ?: response.message())
                    return
                }
                findViewById<EditText>(R.id.tmeta).setText(rep.eta)
                findViewById<EditText>(R.id.txremark).setText(rep.remark)
                // Stored in txproblem2 as well, so the problem list selects it if the list arrives
                // after this answer.
                findViewById<EditText>(R.id.txproblem2).setText(rep.problem)
                // Selects now when the problem rows are already loaded. With an empty list,
                // indexOfFirst gives -1 and the list load selects it later.
                choose(R.id.spproblem, listProblem, rep.problem) { it.proname }
                findViewById<EditText>(R.id.txpart1).setText(rep.part1)
                findViewById<EditText>(R.id.txpart2).setText(rep.part2)
                findViewById<EditText>(R.id.txpart3).setText(rep.part3)
                findViewById<EditText>(R.id.txpart4).setText(rep.part4)
                txqty1.setText(rep.qty1)
                txqty2.setText(rep.qty2)
                txqty3.setText(rep.qty3)
                txqty4.setText(rep.qty4)
                txlatrep.setText(rep.latgrg)
                txlongrep.setText(rep.longgrg)
                // Only a named photo is fetched; the file name is appended to get_imgGRG.
                if (!rep.imggrg.isNullOrEmpty()) {
                    // Max width and height 0 ask Volley for the image at its own size. The result
                    // goes through showPhoto, so it sits in decoded like a picked one.
                    AppController.getInstance()!!.addToRequestQueue(ImageRequest(ApiEndPoint.get_imgGRG + rep.imggrg,
                        Response.Listener { showPhoto(it) }, 0, 0, ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.RGB_565,
                        Response.ErrorListener { Log.e(TAG, "Photo: " + it.message) }))
                }
            }

            override fun onFailure(call: Call<ResponseInsert>, t: Throwable) {
                // A network failure is only logged; the fields keep what the extras gave.
                Log.d("Retro", "getReportGRG failed: " + t.message)
            }
        })
    }

    /**
     * On success 1 the job's report list opens; otherwise the form stays and shows the message.
     */
    private fun saved(loading: ProgressDialog) = Response.Listener<String> { response ->
        Log.e(TAG, "Response: " + response)
        // Dismissed before parsing, so the dialog closes whatever the reply holds.
        loading.dismiss()
        try {
            val jObj = JSONObject(response)
            // A reply that is not JSON or lacks success or message ends in the catch, and the form
            // stays open with no message.
            if (jObj.getInt(TAG_SUCCESS) == 1) {
                // The list screen reads the job from the idsf and wo stored in onCreate.
                startActivity(Intent(this@InputReportGRG, GRGDetailReport::class.java))
                finish()
            } else {
                toast(jObj.getString(TAG_MESSAGE))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun failed(loading: ProgressDialog) = Response.ErrorListener {
        // A failed request also closes the dialog and leaves the form as it was for another try.
        loading.dismiss()
        Log.e(TAG, it.message.toString())
    }

    private fun pickImage() {
        // The chosen image's Uri comes back to onActivityResult under PICK_IMAGE_REQUEST.
        val pick = Intent(Intent.ACTION_GET_CONTENT)
        pick.type = "image/*"
        startActivityForResult(pick, PICK_IMAGE_REQUEST)
    }

    private fun showPhoto(bitmap: Bitmap?) {
        // Kept for sending as well as shown; null clears both.
        decoded = bitmap
        findViewById<ImageView>(R.id.imgPhoto).setImageBitmap(bitmap)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val uri = data?.data
        // A cancelled pick, or one without a Uri, changes nothing.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK && uri != null) {
            // decodeStream gives null for data it cannot read, which clears the current photo.
            contentResolver.openInputStream(uri)?.use { showPhoto(BitmapFactory.decodeStream(it)) }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1 is the number the photo button passes to checkPermission; once it is granted, the pick
        // it held back goes on. A denial or an empty result does nothing.
        if (requestCode == 1 && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            pickImage()
        }
    }

    /**
     * The photo as a Base64 JPEG; empty when none is chosen.
     */
    fun getStringImage(bmp: Bitmap?): String {
        if (bmp == null) return ""
        val baos = ByteArrayOutputStream()
        // Quality 100 keeps the most detail and gives the largest string.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        // Base64.DEFAULT breaks the text into lines, so the string holds newlines.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
    }
}
