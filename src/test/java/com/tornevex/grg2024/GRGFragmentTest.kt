/*
 * Checks the GRGFragment activity's job list. @Before signs in, builds the screen and waits for
 * the first ten rows. The tests cover the default dates of the current month, paging on reaching
 * the end, restarting after a search or a pull, and the Intents that a row click and back start.
 */
package com.tornevex.grg2024

import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import android.widget.EditText
import android.widget.ListView
import com.tornevex.grg2024.Api.grg
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.time.YearMonth

@RunWith(RobolectricTestRunner::class)
class GRGFragmentTest {

    private lateinit var screen: GRGFragment
    private lateinit var list: ListView

    /**
     * Collects the wo of every listed row in order, so page contents and search results are
     * compared as work orders.
     */
    private fun wos() = (0 until list.count).map { (list.getItemAtPosition(it) as grg).wo }

    @Before
    fun openTheList() {
        signedIn()
        screen = Robolectric.buildActivity(GRGFragment::class.java).setup().get()
        list = screen.findViewById(R.id.mRecyclerGRG)
        // Ten is one full page as BackendStub's page() builds it: at most PAGE (10) rows after the
        // offset that was sent.
        waitFor("the first page") { list.count == 10 }
    }

    @Test
    fun theMonthsJobsShowAndStoppingAtTheEndLoadsTheNextPageOnce() {
        val month = YearMonth.now()
        assertEquals("$month-01", screen.findViewById<EditText>(R.id.dtFirstGRG).text.toString())
        assertEquals(month.atEndOfMonth().toString(), screen.findViewById<EditText>(R.id.dtLastGRG).text.toString())
        assertEquals((1..10).map { "JKT-%04d".format(it) }, wos())

        // Two stops at the end must still fetch only one page: the 10 rows become 12, the two jobs
        // after the first page, with no second fetch of them.
        scrollToEnd(list, stops = 2)
        settled()
        assertEquals(listOf("JKT-0011", "JKT-0012"), wos().drop(10))
    }

    @Test
    fun aPullOrASearchRestartsTheListAndPagingGoesOnFromItsFirstPage() {
        scrollToEnd(list)
        waitFor("the next page") { list.count == 12 }
        screen.findViewById<View>(R.id.searchGRG).performClick()
        waitFor("the searched first page") { list.count == 10 }
        scrollToEnd(list)
        waitFor("the next page after the search") { list.count == 12 }
        pull(screen.findViewById<SwipeRefreshLayout>(R.id.swipe_grg))
        waitFor("the refreshed first page") { list.count == 10 }
        scrollToEnd(list)
        waitFor("the next page after the pull") { list.count == 12 }

        screen.findViewById<EditText>(R.id.dtFirstGRG).setText("2024-03-01")
        screen.findViewById<EditText>(R.id.dtLastGRG).setText("2024-03-31")
        screen.findViewById<View>(R.id.searchGRG).performClick()
        // The new range must replace the list rather than extend it: only JKT-0013 and JKT-0014
        // remain after the search.
        waitFor("the other dates' jobs") { wos() == listOf("JKT-0013", "JKT-0014") }
    }

    @Test
    fun aRowOpensItsJobAndBackOpensHome() {
        // Position 2 is the third row, so the job opened is id 3, work order JKT-0003, dated the
        // 3rd of this month.
        list.performItemClick(null, 2, 2)
        val open = nextStarted(screen)
        assertEquals(DetailGRG::class.java.name, open.component!!.className)
        assertEquals("1", open.getStringExtra("editmode"))
        assertEquals("3", open.getStringExtra("id"))
        assertEquals("${YearMonth.now()}-03", open.getStringExtra("tgl"))
        assertEquals("JKT-0003", open.getStringExtra("wo"))

        screen.onBackPressed()
        val home = nextStarted(screen)
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertEquals("T001", home.getStringExtra("username"))
        assertTrue(screen.isFinishing)
    }
}
