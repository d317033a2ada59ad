package dev.mmd.easyjapanese

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The stand-in server for these tests, started once per Robolectric sandbox on a free port; use()
 * points the app's API setting at it.
 */
object TestServer {
    val server: StubServer by lazy { StubServer.start(0) }

    fun use(): StubServer {
        System.setProperty("easyjapanese.apiOrigin", server.origin)
        return server
    }
}

/**
 * Runs the main looper until the condition holds; network replies arrive on it.
 */
fun awaitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        Thread.sleep(20)
    }
}
