package com.tornevex.grg2024

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.support.v4.widget.SwipeRefreshLayout
import android.widget.AbsListView
import com.tornevex.grg2024.app.AppController
import grgstub.BackendStub
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration

/**
 * Test helpers: the backend stand-in, started once for the JVM (before the app reads grg.server),
 * a way to ask it directly, and waiting on the app's network answers.
 */
object Backend {
    val server: String = BackendStub.startForApp()

    fun post(script: String, vararg params: Pair<String, String>): String {
        val c = URL(server + script).openConnection() as HttpURLConnection
        c.doOutput = true
        c.outputStream.use { out ->
            out.write(params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        return c.inputStream.bufferedReader().readText()
    }

    fun obj(script: String, vararg params: Pair<String, String>) = JSONObject(post(script, *params))
}

/** Stores a signed-in user in "my_peta" as MainActivity does, plus any other keys given. */
fun signedIn(vararg extra: Pair<String, String>) {
    Backend.server
    val editor = RuntimeEnvironment.getApplication().getSharedPreferences("my_peta", Context.MODE_PRIVATE).edit()
    for ((k, v) in listOf("nik" to "T001", "nama" to "Budi Santoso", "proj" to "JKT", "area" to "West",
            "subarea" to "Kebon Jeruk") + extra) {
        editor.putString(k, v)
    }
    editor.commit()
}

/** Runs the main looper until the condition holds, as the app's answers arrive on it. */
fun waitFor(what: String, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
}

/** Waits for the activity to start another one and hands over that intent. */
fun nextStarted(activity: Activity): Intent {
    waitFor("a started activity") { shadowOf(activity).peekNextStartedActivity() != null }
    return shadowOf(activity).nextStartedActivity
}

/** Stops a list at its end as a finished scroll does, that many times, then lets the screen's 3 s delay pass. */
fun scrollToEnd(list: AbsListView, stops: Int = 1) {
    val listener = ReflectionHelpers.getField<AbsListView.OnScrollListener>(list, "mOnScrollListener")
    listener.onScroll(list, 0, list.count, list.count)
    repeat(stops) { listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE) }
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
}

/** Waits until every request sent through the app's Volley queue has had its answer delivered. */
fun settled() {
    val sent = ReflectionHelpers.getField<Set<*>>(AppController.getInstance()!!.requestQueue, "mCurrentRequests")
    waitFor("every answer") { synchronized(sent) { sent.isEmpty() } }
}

/** A pull on the layout: what its refresh listener is told. */
fun pull(swipe: SwipeRefreshLayout) {
    ReflectionHelpers.getField<SwipeRefreshLayout.OnRefreshListener>(swipe, "mListener").onRefresh()
}

/** A list of 11 rows: its first page, one more row however often it stops at the end, and a pull that restarts it. */
fun pagesOnceAndRestartsOnAPull(list: AbsListView, swipe: SwipeRefreshLayout) {
    waitFor("the first page") { list.count == 10 }
    scrollToEnd(list, stops = 2)
    settled()
    assertEquals(11, list.count)
    pull(swipe)
    waitFor("the refreshed first page") { list.count == 10 }
    scrollToEnd(list)
    waitFor("the next page after the pull") { list.count == 11 }
}
