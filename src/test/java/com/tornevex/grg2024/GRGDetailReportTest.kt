/*
 * Builds GRGDetailReport after signedIn with idsf 1 and work order JKT-0001, runs the shared
 * paging helper on its list and swipe view, then reads the Intents that two clicks start. Clicking
 * row 0 must open InputReportGRG in edit mode with that report's idrep, wosf, jobstat and
 * workstart. The add button must open the form in append mode and finish the list screen.
 */
package com.tornevex.grg2024

import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GRGDetailReportTest {

    @Test
    fun theJobsReportsListAndPageAndTheirRowsAndAddOpenTheForm() {
        signedIn("idsf" to "1", "wo" to "JKT-0001")
        val screen = Robolectric.buildActivity(GRGDetailReport::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.mRecyclerReport)
        pagesOnceAndRestartsOnAPull(list, screen.findViewById<SwipeRefreshLayout>(R.id.swipe_report))

        list.performItemClick(list.adapter.getView(0, null, list), 0, 0)
        val open = nextStarted(screen)
        assertEquals(InputReportGRG::class.java.name, open.component!!.className)
        assertEquals("1", open.getStringExtra("editmode"))
        assertEquals("1", open.getStringExtra("idrep"))
        assertEquals("JKT-0001", open.getStringExtra("wosf"))
        assertEquals("Pending", open.getStringExtra("jobstat"))
        assertEquals("09:01", open.getStringExtra("workstart"))

        screen.findViewById<View>(R.id.mFloatAddReport).performClick()
        val add = nextStarted(screen)
        assertEquals(InputReportGRG::class.java.name, add.component!!.className)
        assertEquals("2", add.getStringExtra("appendmode"))
        assertTrue(screen.isFinishing)
    }
}
