package com.tornevex.grg2024

import android.support.v4.widget.SwipeRefreshLayout
import android.widget.ListView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogMachineTest {

    @Test
    fun stoppingAtTheEndLoadsTheNextPageOnceAndAPullRestartsTheList() {
        signedIn()
        val screen = Robolectric.buildActivity(DialogMachine::class.java).setup().get()
        val list = screen.findViewById<ListView>(R.id.mRecyclerMachine)
        waitFor("the first page") { list.count == 10 }
        scrollToEnd(list, stops = 2)
        settled()
        assertEquals(11, list.count)

        pull(screen.findViewById<SwipeRefreshLayout>(R.id.swipe_machine))
        waitFor("the refreshed first page") { list.count == 10 }
        scrollToEnd(list)
        waitFor("the next page after the pull") { list.count == 11 }
    }
}
