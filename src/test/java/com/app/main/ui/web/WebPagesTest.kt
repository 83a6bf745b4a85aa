/*
 * Drives the agreement and titled web pages against a local BackendServer. The server's base URL
 * is put in the app.api.host system property before any activity starts. Each test opens a plain
 * host activity and lets WebLauncher start from it. It then takes the intent Robolectric recorded
 * and builds the target activity from that intent. Agreement pages that must fetch their URL are
 * polled while the main looper idles. Pages whose URL is already stored load during setup and are
 * read at once.
 */
package com.app.main.ui.web

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import app.util.KvStore
import app.web.launcher.WebLauncher
import backend.BackendServer
import com.hbht.control.wxwnykq.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPagesTest {
    private lateinit var server: BackendServer

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        System.setProperty("app.api.host", server.baseUrl())
        // Blanking all four agreement keys makes every test start with nothing stored, so the
        // first agreement page has to ask the server.
        listOf("privacy_agreement", "user_agreement", "sdk_list_agreement", "detailed_list_agreement")
            .forEach { KvStore.putValue(it, "") }
    }

    @After
    fun tearDown() {
        server.stop()
        // Koin keeps one global context per process, so it is stopped here before the next test
        // builds its own application.
        stopKoin()
    }

    private fun launched(start: (android.content.Context) -> Unit): Intent {
        val host = Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        start(host)
        // Returns the intent the lambda started from the host, or null if it started none.
        return shadowOf(host).nextStartedActivity
    }

    private fun loaded(activity: android.app.Activity) =
        shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl

    private fun waitLoaded(activity: android.app.Activity) {
        val end = System.currentTimeMillis() + 15_000
        // The 15 s deadline turns a page that never loads into a failure instead of a hang. Each
        // pass runs queued main-thread work, then sleeps 20 ms so the server thread can answer.
        while (loaded(activity) == null) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun agreementPageFetchesStoresAndLoadsItsUrlThenTypeOneUsesTheStoredOne() {
        val intent = launched { WebLauncher.startWebActivity(it, "sdk_list_agreement", "第三方SDK列表") }
        val activity = Robolectric.buildActivity(AgreementActivity::class.java, intent).setup().get()
        waitLoaded(activity)
        assertEquals(server.baseUrl() + "pages/protocol/7.html", loaded(activity))
        // Asking for the SDK list page also stored the user agreement's URL, so one fetch fills
        // several keys.
        assertEquals(server.baseUrl() + "pages/protocol/2.html", KvStore.getString("user_agreement"))
        activity.findViewById<ImageView>(R.id.iv_back).performClick()
        assertTrue(activity.isFinishing)

        val calls = server.requests().size
        val consent = launched { WebLauncher.startWebActivity(it, "privacy_agreement", "隐私协议", 1) }
        val page = Robolectric.buildActivity(AgreementActivity::class.java, consent).setup().get()
        assertEquals(server.baseUrl() + "pages/protocol/1.html", loaded(page))
        // An unchanged request count shows the type-1 page read its stored URL instead of calling
        // the server.
        assertEquals(calls, server.requests().size)

        // With the backend unreachable, a list page not stored yet shows the error page once.
        server.stop()
        KvStore.putValue("detailed_list_agreement", "")
        val list = launched { WebLauncher.startWebActivity(it, "detailed_list_agreement", "收集个人信息明示清单") }
        val unanswered = Robolectric.buildActivity(AgreementActivity::class.java, list).setup().get()
        waitLoaded(unanswered)
        assertEquals("https://error/", loaded(unanswered))
    }

    @Test
    fun webPageLoadsTheGivenUrlUnderItsTitle() {
        val intent = launched { WebLauncher.startTitledWebActivity(it, server.baseUrl() + "pages/protocol/2.html", "备案") }
        val activity = Robolectric.buildActivity(WebPageActivity::class.java, intent).setup().get()
        assertEquals(server.baseUrl() + "pages/protocol/2.html", loaded(activity))
        assertEquals("备案", activity.findViewById<TextView>(R.id.tv_title).text.toString())
    }
}
