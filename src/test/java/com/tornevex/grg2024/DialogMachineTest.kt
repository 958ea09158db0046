/*
 * Builds the DialogMachine activity through setup() after signedIn(), then hands its ListView and
 * SwipeRefreshLayout to the shared helper pagesOnceAndRestartsOnAPull; the test asserts nothing
 * beyond that helper.
 */
package com.tornevex.grg2024

import android.support.v4.widget.SwipeRefreshLayout
import android.widget.ListView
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
        pagesOnceAndRestartsOnAPull(screen.findViewById<ListView>(R.id.mRecyclerMachine),
            screen.findViewById<SwipeRefreshLayout>(R.id.swipe_machine))
    }
}
