/*
 * Signs a user in through ApiService.login and stores the profile in "my_peta" and a session flag
 * in my_shared_preferences. It then swaps the login form for a home view that reads the profile
 * back. The session flag makes later launches go straight to home. Each time home is shown, the
 * last known location is stored for the report form, after asking for the location permission if
 * needed.
 */
package com.tornevex.grg2024

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.tornevex.grg2024.Api.ResponseInsert
import com.tornevex.grg2024.Models.ApiService
import com.tornevex.grg2024.Models.RetrofitServer
import com.tornevex.grg2024.Models.toast

import retrofit2.Call

/**
 * The launcher: signs the user in, keeps the profile in "my_peta" and the session in
 * my_shared_preferences, and opens the GRG list from home.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var petamain: SharedPreferences
    private lateinit var session: SharedPreferences

    companion object {
        private val TAG = MainActivity::class.java.simpleName
        /**
         * Request code that links the permission prompt in storeLocation to
         * onRequestPermissionsResult.
         */
        private const val LOCATION_REQUEST_CODE = 2

        /**
         * Extra names other screens send the profile back under; onCreate maps them to the stored
         * keys, for example username to nik.
         */
        var TAG_USERNAME = "username"
        var TAG_NAME = "name"
        var TAG_PROJ = "proj"
        var TAG_AREA = "area"
        var TAG_SUBAREA = "subarea"
        var my_peta = "my_peta"
        var my_shared_preferences = "my_shared_preferences"
        var session_status = "session_status"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        petamain = getSharedPreferences(my_peta, Context.MODE_PRIVATE)
        session = getSharedPreferences(my_shared_preferences, Context.MODE_PRIVATE)

        // The other screens come back with the profile in their extras; what they send replaces
        // what is stored.
        val editor = petamain.edit()
        // Only extras that are present overwrite: an intent with username but no name changes nik
        // and keeps nama.
        for ((extra, key) in listOf(TAG_USERNAME to "nik", TAG_NAME to "nama", TAG_PROJ to "proj",
                TAG_AREA to "area", TAG_SUBAREA to "subarea")) {
            intent.getStringExtra(extra)?.let { editor.putString(key, it) }
        }
        editor.apply()

        findViewById<Button>(R.id.btnLogin).setOnClickListener { signIn() }
        findViewById<Button>(R.id.btnGRG).setOnClickListener {
            startActivity(Intent(this@MainActivity, GRGFragment::class.java))
        }

        // A previous successful sign-in sets this flag, so the login form is skipped.
        if (session.getBoolean(session_status, false)) {
            showHome()
        }
    }

    private fun signIn() {
        // The username is trimmed and also stored as nik; the password is sent as typed.
        val username = findViewById<EditText>(R.id.txUsername).text.toString().trim()
        val password = findViewById<EditText>(R.id.txPassword).text.toString()

        val api = RetrofitServer.client.create(ApiService::class.java)
        api.login(username, password).enqueue(object : retrofit2.Callback<ResponseInsert> {
            override fun onResponse(call: Call<ResponseInsert>, response: retrofit2.Response<ResponseInsert>) {
                val body = response.body()
                // Anything but kode "1", including a missing body from an HTTP error, keeps the
                // login form.
                if (body?.kode == "1") {
                    petamain.edit()
                        .putString("nik", username)
                        .putString("nama", body.nama)
                        .putString("proj", body.proj)
                        .putString("area", body.area)
                        .putString("subarea", body.subarea)
                        .apply()
                    // Written after the profile, so showHome below finds the new values.
                    session.edit().putBoolean(session_status, true).apply()
                    showHome()
                } else {
                    toast(body?.pesan ?: response.message())
                }
            }

            override fun onFailure(call: Call<ResponseInsert>, t: Throwable) {
                Log.e(TAG, "Sign-in failed: " + t.message)
                toast(t.message.toString())
            }
        })
    }

    private fun showHome() {
        // Reads from "my_peta", so it must run after the profile is written.
        findViewById<View>(R.id.loginForm).visibility = View.GONE
        findViewById<View>(R.id.homeView).visibility = View.VISIBLE
        findViewById<TextView>(R.id.mainnik).text = petamain.getString("nik", "")
        findViewById<TextView>(R.id.mainnama).text = petamain.getString("nama", "")
        findViewById<TextView>(R.id.mainproj).text = petamain.getString("proj", "")
        findViewById<TextView>(R.id.mainarea).text = petamain.getString("area", "")
        findViewById<TextView>(R.id.mainsubarea).text = petamain.getString("subarea", "")
        storeLocation()
    }

    /**
     * Keeps the last known location as LATITUDE and LONGTITUDE, which the other screens carry
     * and the report form sends; without the permission it asks for it first.
     */
    private fun storeLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The answer arrives in onRequestPermissionsResult, which calls this method again.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), LOCATION_REQUEST_CODE)
            return
        }
        val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Takes the first enabled provider that has a last location; with none, the previously
        // stored values stay.
        val location = lm.getProviders(true).mapNotNull { lm.getLastKnownLocation(it) }.firstOrNull() ?: return
        // Stored as text, for example -6.2 becomes "-6.2".
        petamain.edit()
            .putString("LATITUDE", location.latitude.toString())
            .putString("LONGTITUDE", location.longitude.toString())
            .apply()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only a grant retries; a denial leaves the stored location as it was.
        if (requestCode == LOCATION_REQUEST_CODE && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            storeLocation()
        }
    }
}
