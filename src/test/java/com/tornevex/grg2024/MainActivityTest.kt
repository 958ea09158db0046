/*
 * Checks both ways MainActivity reaches its home view: the sign-in form, and a stored
 * session_status with extras sent back to it. Sign-in must refuse a wrong password with a toast. A
 * good password must hide the form and store the user. A stored session must show the Intent's
 * name, keep the last GPS fix and open the job list from the GRG button.
 */
package com.tornevex.grg2024

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun startBackend() {
        // Only reads Backend.server and discards the value; the sign-in test calls no other shared
        // helper before it starts.
        Backend.server
    }

    @Test
    fun signInRefusesAWrongPasswordAndStoresTheUserOnAGoodOne() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val form = main.findViewById<View>(R.id.loginForm)
        assertEquals(View.VISIBLE, form.visibility)

        main.findViewById<EditText>(R.id.txUsername).setText("T001")
        main.findViewById<EditText>(R.id.txPassword).setText("wrong")
        main.findViewById<View>(R.id.btnLogin).performClick()
        waitFor("the refusal") { ShadowToast.getTextOfLatestToast() == "Wrong username or password" }
        assertEquals(View.VISIBLE, form.visibility)

        // BackendStub's login.php accepts a user only when the password equals the stored nama, so
        // Budi Santoso serves as the password for T001.
        main.findViewById<EditText>(R.id.txPassword).setText("Budi Santoso")
        main.findViewById<View>(R.id.btnLogin).performClick()
        waitFor("home") { main.findViewById<View>(R.id.homeView).visibility == View.VISIBLE }
        assertEquals(View.GONE, form.visibility)
        assertEquals("Budi Santoso", main.findViewById<TextView>(R.id.mainnama).text.toString())
        assertEquals("JKT", main.findViewById<TextView>(R.id.mainproj).text.toString())
        // The user is stored in two preference files: nik and nama in my_peta, and the session
        // flag in my_shared_preferences.
        val peta = main.getSharedPreferences("my_peta", Context.MODE_PRIVATE)
        assertEquals("T001", peta.getString("nik", null))
        assertEquals("Budi Santoso", peta.getString("nama", null))
        assertEquals(true, main.getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE)
            .getBoolean("session_status", false))
    }

    @Test
    fun aStoredSessionOpensHomeWithTheExtrasSentBackKeepsTheLocationAndOpensTheGrgList() {
        signedIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // With fine location granted, this GPS fix is what the home screen must store, as the
        // strings -6.2 and 106.8 under LATITUDE and LONGTITUDE.
        val fix = Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.2; longitude = 106.8 }
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix)
        RuntimeEnvironment.getApplication().getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE)
            .edit().putBoolean("session_status", true).commit()
        // Budi S. differs from Budi Santoso, the nama BackendStub holds for T001, so the asserts
        // show that the Intent's name is the one displayed and stored.
        val back = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("id", "").putExtra("username", "T001").putExtra("name", "Budi S.")
        val main = Robolectric.buildActivity(MainActivity::class.java, back).setup().get()

        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.homeView).visibility)
        assertEquals("Budi S.", main.findViewById<TextView>(R.id.mainnama).text.toString())
        assertEquals("Kebon Jeruk", main.findViewById<TextView>(R.id.mainsubarea).text.toString())
        val peta = main.getSharedPreferences("my_peta", Context.MODE_PRIVATE)
        assertEquals("Budi S.", peta.getString("nama", null))
        assertEquals("-6.2", peta.getString("LATITUDE", null))
        assertEquals("106.8", peta.getString("LONGTITUDE", null))

        main.findViewById<View>(R.id.btnGRG).performClick()
        // The list is built from the Intent that the GRG button starts, and its namegrg shows the
        // name given by the launching extras.
        val list = Robolectric.buildActivity(GRGFragment::class.java, nextStarted(main)).setup().get()
        waitFor("the user's jobs") { list.findViewById<android.widget.ListView>(R.id.mRecyclerGRG).count == 10 }
        assertEquals("Budi S.", list.findViewById<TextView>(R.id.namegrg).text.toString())
    }
}
