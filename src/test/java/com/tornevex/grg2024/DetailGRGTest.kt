/*
 * Robolectric tests of DetailGRG against the backend stub. They cover an edit-mode form that loads
 * its stored machine and type and updates the record, a refusing server that leaves nothing to
 * update, append mode surviving the machine search and creating a work order, and a missing field
 * that keeps the form open. Results are checked by asking the stub directly through getGRG.php and
 * read.php.
 */
package com.tornevex.grg2024

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.sun.net.httpserver.HttpServer
import com.tornevex.grg2024.Models.RetrofitServer
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.YearMonth

@RunWith(RobolectricTestRunner::class)
class DetailGRGTest {

    /**
     * Every test starts with the signed-in user T001 in "my_peta".
     */
    @Before
    fun user() = signedIn()

    private fun open(vararg extras: Pair<String, String>): DetailGRG {
        val intent = Intent(RuntimeEnvironment.getApplication(), DetailGRG::class.java)
        for ((k, v) in extras) intent.putExtra(k, v)
        // setup runs the activity through create, start and resume, so its first requests are sent
        // before this returns.
        return Robolectric.buildActivity(DetailGRG::class.java, intent).setup().get()
    }

    /**
     * For id 5 the extras are editmode "1", id "5", the current month with day 05 and wo
     * "JKT-0005".
     */
    private fun edit(id: Int) = open("editmode" to "1", "id" to "$id", "tgl" to "${YearMonth.now()}-%02d".format(id),
        "wo" to "JKT-%04d".format(id))

    /**
     * Asks the stub for the stored record directly, without the app.
     */
    private fun stored(id: Int) = Backend.obj("getGRG.php", "id" to "$id", "wo" to "JKT-%04d".format(id))

    @Test
    fun editModeShowsTheStoredMachineAndTypeAndUpdateChangesTheRecord() {
        val form = edit(5)
        waitFor("the stored machine") { form.txidm.text.toString() == "3" }
        assertEquals("SN-1003", form.txsn.text.toString())
        assertEquals("CV Abadi", form.txcust.text.toString())
        val type2 = form.findViewById<EditText>(R.id.txwotype2)
        waitFor("the stored type") { type2.text.toString() == "Preventive" }
        assertEquals(View.VISIBLE, type2.visibility)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.btnUpdate).visibility)
        assertEquals(View.GONE, form.findViewById<View>(R.id.btnCreate).visibility)

        // The surrounding spaces are expected to be trimmed before saving.
        form.txcust.setText(" PT Baru ")
        form.findViewById<View>(R.id.btnUpdate).performClick()
        // A successful update opens MainActivity.
        assertEquals(MainActivity::class.java.name, nextStarted(form).component!!.className)
        assertEquals("PT Baru", stored(5).getString("customergrg"))
    }

    @Test
    fun aRecordTheServerRefusesLeavesNoUpdateToSend() {
        // Loopback on port 0 takes any free port; every path answers 500 with no body.
        val refusing = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        refusing.createContext("/") { it.sendResponseHeaders(500, -1); it.close() }
        refusing.start()
        // Points the app's Retrofit client at the refusing server.
        ReflectionHelpers.setStaticField(RetrofitServer::class.java, "retrofit", Retrofit.Builder()
            .baseUrl("http://127.0.0.1:${refusing.address.port}/").addConverterFactory(GsonConverterFactory.create()).build())
        try {
            val form = edit(5)
            waitFor("the refusal") { ShadowToast.getLatestToast() != null }
            // No machine is filled and update stays disabled, so nothing can be sent.
            assertEquals("", form.txidm.text.toString())
            assertFalse(form.findViewById<View>(R.id.btnUpdate).isEnabled)
        } finally {
            // Runs even when an assertion fails, so later tests do not reach the refusing server
            // through this client.
            ReflectionHelpers.setStaticField(RetrofitServer::class.java, "retrofit", null)
            refusing.stop(0)
        }
    }

    @Test
    fun appendModeFillsTheFormKeepsItAcrossTheMachineSearchAndCreatesAGrg() {
        val form = open("appendmode" to "2")
        // Append mode fills the work order and the first job type from network answers, so both
        // are waited for.
        waitFor("the next work order") { form.txwo.text.startsWith("JKT-") }
        waitFor("the first job type") { form.txwotype.text.toString() == "Installation" }
        val wo = form.txwo.text.toString()
        form.text_view_date_1.setText("2025-01-15")

        form.findViewById<View>(R.id.btsearchsn).performClick()
        // The search screen is built from the intent the form started, as the system would.
        val search = Robolectric.buildActivity(DialogMachine::class.java, nextStarted(form)).setup().get()
        val machines = search.findViewById<ListView>(R.id.mRecyclerMachine)
        waitFor("the machines") { machines.count == 10 }
        // Position 1 and id 1 pick the second machine, whose id is expected as "2".
        machines.performItemClick(null, 1, 1)
        // The pick returns through a new DetailGRG, which must still show the work order, date and
        // type entered before the search.
        val back = Robolectric.buildActivity(DetailGRG::class.java, nextStarted(search)).setup().get()
        assertEquals(wo, back.txwo.text.toString())
        assertEquals("2025-01-15", back.text_view_date_1.text.toString())
        assertEquals("Installation", back.txwotype.text.toString())
        assertEquals("2", back.txidm.text.toString())
        assertEquals("PT Jaya", back.txcust.text.toString())

        back.findViewById<View>(R.id.btnCreate).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted(back).component!!.className)
        // The new work order must show in the user's list for the month holding the date typed
        // into the form.
        val rows = JSONArray(Backend.post("read.php", "offset" to "0", "nik" to "T001", "dtfirst" to "2025-01-01",
            "dtlast" to "2025-01-31"))
        assertTrue((0 until rows.length()).any { rows.getJSONObject(it).getString("wo") == wo })
    }

    @Test
    fun aMissingFieldKeepsTheFormAndAnEmptyTypeFallsBackToTheSecondField() {
        val form = open("appendmode" to "2")
        waitFor("the next work order") { form.txwo.text.isNotEmpty() }
        form.findViewById<View>(R.id.btnCreate).performClick()
        // Waits until the latest dialog closes, which marks the refused answer.
        waitFor("the refusal") { !ShadowDialog.getLatestDialog().isShowing }
        assertFalse(form.isFinishing)
        assertNull(shadowOf(form).nextStartedActivity)

        val edited = edit(6)
        val type2 = edited.findViewById<EditText>(R.id.txwotype2)
        waitFor("the stored type") { type2.text.toString() == "Preventive" }
        // With the first type field empty, the second field's value is what gets stored.
        edited.txwotype.setText("")
        type2.setText("Corrective")
        edited.findViewById<View>(R.id.btnUpdate).performClick()
        nextStarted(edited)
        assertEquals("Corrective", stored(6).getString("jobtypegrg"))
    }
}
