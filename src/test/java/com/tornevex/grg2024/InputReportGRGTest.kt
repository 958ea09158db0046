/*
 * Runs the InputReportGRG form in three ways: a new report with a picked photo, a stored report
 * opened from its list and updated, and the storage permission steps before the photo picker. What
 * was saved is read back through Backend, using the readrepgrg.php and getReportGRG.php scripts
 * that BackendStub serves, rather than from the screens.
 */
package com.tornevex.grg2024

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class InputReportGRGTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * A valid 8 by 8 PNG, encoded at quality 100. Its bytes are the picked photo in the first test
     * and the stored photo in the second.
     */
    private fun photo(): ByteArray {
        val out = ByteArrayOutputStream()
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    private fun text(form: Activity, id: Int) = form.findViewById<TextView>(id).text.toString()

    @Test
    fun aNewReportIsSavedWithItsPhotoAndListedForTheJob() {
        signedIn("LATITUDE" to "-6.2", "LONGTITUDE" to "106.8")
        val start = Intent(app, InputReportGRG::class.java).putExtra("editmode", "1").putExtra("idsf", "2")
            .putExtra("wo", "JKT-0002")
        val form = Robolectric.buildActivity(InputReportGRG::class.java, start).setup().get()
        assertEquals("T001", form.grgrepusr.text.toString())
        assertEquals("-6.2", form.txlatrep.text.toString())
        // The job status and problem options arrive after setup, so the test polls until the first
        // of each reads Open and Paper jam.
        waitFor("the job statuses") { text(form, R.id.txjobstatus1) == "Open" }
        waitFor("the problems") { text(form, R.id.txproblem1) == "Paper jam" }

        // With storage already granted, the photo button goes straight to the picker, an
        // ACTION_GET_CONTENT request for a result, without asking for permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        form.findViewById<View>(R.id.btnPhoto).performClick()
        val pick = shadowOf(form).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val uri = Uri.parse("content://photos/1")
        // The picked URI has to yield bytes, so the PNG is registered with the shadow
        // ContentResolver before the result comes back to the form.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(photo()))
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(uri))
        assertNotEquals(null, form.decoded)

        form.findViewById<EditText>(R.id.txremark).setText("Replaced roller")
        form.txqty1.setText("2")
        form.findViewById<View>(R.id.btnSaveReport).performClick()
        val list = Robolectric.buildActivity(GRGDetailReport::class.java, nextStarted(form)).setup().get()
        val rows = list.findViewById<ListView>(R.id.mRecyclerReport)
        waitFor("the job's report list") { rows.count == 1 }

        // The new idrep is not known in advance, so it is read from the one report listed for idsf
        // 2 and JKT-0002. BackendStub names the stored photo rep, then that idrep, then .jpg.
        val idrep = JSONArray(Backend.post("readrepgrg.php", "offset" to "0", "idsf" to "2", "wo" to "JKT-0002"))
            .getJSONObject(0).getString("idrep")
        val saved = Backend.obj("getReportGRG.php", "id" to idrep)
        assertEquals("Replaced roller", saved.getString("remark"))
        assertEquals("2", saved.getString("qty1"))
        assertEquals("Open", saved.getString("jobstat"))
        assertEquals("-6.2", saved.getString("latgrg"))
        assertEquals("rep$idrep.jpg", saved.getString("imggrg"))
    }

    @Test
    fun anOpenedReportShowsItsValuesAndPhotoAndUpdateChangesThem() {
        signedIn("idsf" to "3", "wo" to "JKT-0003")
        // Stores the report directly, with the photo as Base64 in image1, before any screen opens.
        // The form can therefore show these values only by loading them.
        Backend.post("uploadrepgrg.php", "idsf" to "3", "wo" to "JKT-0003", "nik" to "T001", "jobstat" to "Pending",
            "problem" to "No power", "eta" to "13:00", "remark" to "First visit", "part1" to "Fuse", "qty1" to "1",
            "image1" to Base64.encodeToString(photo(), Base64.DEFAULT))
        val list = Robolectric.buildActivity(GRGDetailReport::class.java).setup().get()
        val rows = list.findViewById<ListView>(R.id.mRecyclerReport)
        waitFor("the report") { rows.count == 1 }
        rows.performItemClick(rows.adapter.getView(0, null, rows), 0, 0)
        val form = Robolectric.buildActivity(InputReportGRG::class.java, nextStarted(list)).setup().get()

        // Stored values arrive after setup. Once the eta 13:00 shows, the other fields are read at
        // once, and No power is expected in the second problem field.
        waitFor("the stored report") { text(form, R.id.tmeta) == "13:00" }
        assertEquals("First visit", text(form, R.id.txremark))
        assertEquals("Fuse", text(form, R.id.txpart1))
        assertEquals("1", form.txqty1.text.toString())
        assertEquals("No power", text(form, R.id.txproblem2))
        waitFor("the stored photo") { form.decoded != null }
        waitFor("the stored status chosen") { text(form, R.id.txjobstatus1) == "Pending" }
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.btnUpdateReport).visibility)

        form.findViewById<EditText>(R.id.txremark).setText("Second visit")
        form.findViewById<View>(R.id.btnUpdateReport).performClick()
        assertEquals(GRGDetailReport::class.java.name, nextStarted(form).component!!.className)
        val saved = Backend.obj("getReportGRG.php", "id" to form.txrepid.text.toString())
        assertEquals("Second visit", saved.getString("remark"))
        // BackendStub rewrites every report field from the request, so keeping No power shows that
        // the update also sends fields that were left unchanged.
        assertEquals("No power", saved.getString("problem"))
    }

    /**
     * A first click with nothing granted requests WRITE_EXTERNAL_STORAGE alone. After the
     * rationale flag is set, a click shows permission_request_message and starts nothing. A grant
     * passed to onRequestPermissionsResult with request code 1 then opens the picker.
     */
    @Test
    fun thePhotoAsksForStorageThenShowsTheRationaleOnceDeniedAndPicksOnceGranted() {
        signedIn()
        val start = Intent(app, InputReportGRG::class.java).putExtra("appendmode", "2")
        val form = Robolectric.buildActivity(InputReportGRG::class.java, start).setup().get()
        val button = form.findViewById<View>(R.id.btnPhoto)
        button.performClick()
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
            shadowOf(form).lastRequestedPermission.requestedPermissions.single())
        // Pops whatever the first click started, so the later assertNull judges only the second
        // click.
        shadowOf(form).nextStartedActivity

        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true)
        button.performClick()
        val message = form.getString(R.string.permission_request_message)
        waitFor("the rationale") { shown(form.window.decorView, message) }
        assertNull(shadowOf(form).nextStartedActivity)

        form.onRequestPermissionsResult(1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(form).nextStartedActivityForResult.intent.action)
    }

    /**
     * Walks the view tree depth first, looking for a TextView whose text equals the given string,
     * wherever the rationale is placed.
     */
    private fun shown(view: View, text: String): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { shown(view.getChildAt(it), text) }
        else -> false
    }
}
