package dev.mmd.easyjapanese

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/**
 * The stand-in server for these tests, started once per Robolectric sandbox on a free port; use()
 * points the app's API setting at it.
 */
object TestServer {
    /**
     * Port 0 lets the system pick a free port. Being lazy, the server starts on first use, once
     * per sandbox.
     */
    val server: StubServer by lazy { StubServer.start(0) }

    fun use(): StubServer {
        System.setProperty("easyjapanese.apiOrigin", server.origin)
        // This is read only for its side effect: the platform is loaded once, before the app
        // builds any Retrofit client.
        retrofitOnMainThread
        return server
    }

    /**
     * Retrofit delivers replies on the main thread only when it sees an Android VM, which it
     * tells by java.vm.name; on Robolectric's JVM it is told so while its platform loads.
     */
    private val retrofitOnMainThread by lazy {
        val vm = System.getProperty("java.vm.name")
        System.setProperty("java.vm.name", "Dalvik")
        try {
            Class.forName("retrofit2.Platform")
        } finally {
            // The real name is restored in finally, so later code sees it even if the class fails
            // to load.
            System.setProperty("java.vm.name", vm)
        }
    }
}

/**
 * Runs the main looper until the condition holds; network replies arrive on it.
 */
fun awaitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        // The looper is idled before each check so replies already queued are delivered. After the
        // timeout, check fails the test instead of looping forever.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < end) { "condition not met in time" }
        Thread.sleep(20)
    }
}

/**
 * The first news item of a source, fetched from the stand-in server the way the app fetches it.
 */
fun firstNews(source: String): dev.mmd.easyjapanese.model.newslist.News =
    app.network.ApiClients.newsService.getNewsList(source, 20, 0, emptyMap()).execute().body()!!.result.news[0]

/**
 * Registers, confirms and signs in an account through the account stand-in, as a user would.
 */
fun signInAs(mail: String) {
    val auth = lib.account.auth.AuthRepository.getInstance()!!
    auth.register(mail, "secret", mail.substringBefore('@'), {}, {})
    auth.resendConfirmationEmail(mail, {}, {})
    auth.signIn(mail, "secret", {}, {})
    shadowOf(Looper.getMainLooper()).idle()
}
