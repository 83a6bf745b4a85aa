/*
 * Robolectric tests for LoginActivity against a local BackendServer. setUp starts the server on a
 * free port and points the app.api.host property at it; tearDown puts the old value back and
 * resets the Rx hooks and Koin so the tests after it start from the default setup. Requests really
 * go over the network, so tests wait by polling the main looper until a toast or finish shows up,
 * while throttled taps use the test clock. The assertions check the order of backend paths, their
 * query parameters and what ends up in KvStore.
 */
package com.app.feature.ui.login

import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.util.KvStore
import backend.BackendServer
import com.hbht.control.wxwnykq.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import rx.plugins.RxJavaPlugins
import rx.schedulers.Schedulers
import rx.schedulers.TestScheduler
import com.hbht.control.useTestSchedulers
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    /**
     * Eleven digits; the seven-digit number in the first test is refused.
     */
    private val phone = "13800001234"
    private lateinit var server: BackendServer
    /**
     * Value the property had before the tests, kept so that tearDown can restore it.
     */
    private val host = System.getProperty("app.api.host")
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        // Port 0 lets the system choose a free port.
        server = BackendServer.start(0)
        System.setProperty("app.api.host", server.baseUrl())
        // throttleFirst reads this clock, so repeated taps only need the clock moved on
        Schedulers.reset()
        useTestSchedulers(clock)
    }

    @After
    fun tearDown() {
        server.stop()
        System.setProperty("app.api.host", host)
        // back to the host's schedulers (surefire's hook) for the tests that follow
        Schedulers.reset()
        RxJavaPlugins.getInstance().reset()
        RxJavaHooks.reset()
        // stopKoin drops the Koin context the app started, so the next test's application can
        // start Koin again.
        stopKoin()
    }

    private fun waitFor(what: () -> Boolean) {
        // Fifteen seconds of wall time, because the backend calls run on real threads; each pass
        // drains the main looper, then sleeps 20 ms so responses can arrive.
        val end = System.currentTimeMillis() + 15_000
        while (!what()) {
            // On timeout, the message carries the last toast and the request paths so far.
            check(System.currentTimeMillis() < end) { "timed out; toast ${toast()}, requests ${paths()}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun LoginActivity.tap(id: Int) {
        // Three seconds clears the throttle window before each click.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        findViewById<TextView>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun LoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun sendCode(): LoginActivity {
        // Cleared first so that a success toast from an earlier test cannot end the wait below.
        ShadowToast.reset()
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.type(R.id.et_phone, phone)
        activity.tap(R.id.tv_get_sms)
        waitFor { toast() == "短信发送成功" }
        return activity
    }

    /**
     * Only the last path segment, such as sendAuthSms.json, is compared.
     */
    private fun paths() = server.requests().map { it.path.substringAfterLast('/') }

    @Test
    fun smsLoginFetchesTouristTokenThenLogsInAndCloses() {
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.type(R.id.et_phone, "1380000")
        activity.tap(R.id.tv_get_sms)
        // A number that is too short is refused before any request is made; the path list checked
        // at the end confirms it.
        assertEquals("请输入正确的手机号码", toast())

        activity.type(R.id.et_phone, phone)
        activity.tap(R.id.tv_get_sms)
        waitFor { toast() == "短信发送成功" }
        // Just after sending, the button shows the countdown with 59 seconds left.
        assertEquals("重新获取（59s）", activity.findViewById<TextView>(R.id.tv_get_sms).text.toString())

        activity.type(R.id.et_sms, server.smsCode(phone))
        activity.tap(R.id.tv_btn)
        // Login is refused until the agreement box is ticked.
        assertEquals("登录需要同意用户协议", toast())

        activity.findViewById<ImageView>(R.id.iv_select_agree).performClick()
        activity.tap(R.id.tv_btn)
        waitFor { activity.isFinishing }
        // With no token stored, the app first fetches a tourist token and then logs in with it.
        assertEquals(listOf("sendAuthSms.json", "touristsRegisterOrGetInfo.json", "phoneLoginAccount.json"), paths())
        // The third request, the login, carried the tourist token; after login a different token
        // is stored.
        val touristToken = server.requests()[2].query["token"]
        assertTrue(!touristToken.isNullOrEmpty())
        assertNotEquals(touristToken, KvStore.getString("login_token"))
        assertTrue(KvStore.getBoolean("is_login"))
        assertEquals(phone, KvStore.getString("login_phone"))
        // The activity finishes with result code 200.
        assertEquals(200, shadowOf(activity).resultCode)
    }

    @Test
    fun wrongCodeShowsTheBackendMessageAndStaysLoggedOut() {
        val activity = sendCode()
        activity.findViewById<ImageView>(R.id.iv_select_agree).performClick()
        // Chooses whichever of two codes is not the real one, so the code is wrong whatever the
        // server generated.
        activity.type(R.id.et_sms, if (server.smsCode(phone) == "0000") "1111" else "0000")
        activity.tap(R.id.tv_btn)
        // The toast shows the message from the backend's reply.
        waitFor { toast() == "验证码错误或已失效" }
        assertFalse(KvStore.getBoolean("is_login"))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun expiredTokenIsReplacedAndTheLoginRetried() {
        // With a stale token stored, the first login fails; the app then fetches a tourist token
        // and tries the login once more, which gives the four paths below.
        KvStore.putValue("login_token", "stale")
        val activity = sendCode()
        activity.findViewById<ImageView>(R.id.iv_select_agree).performClick()
        activity.type(R.id.et_sms, server.smsCode(phone))
        activity.tap(R.id.tv_btn)
        waitFor { activity.isFinishing }
        assertEquals(
            listOf("sendAuthSms.json", "phoneLoginAccount.json", "touristsRegisterOrGetInfo.json", "phoneLoginAccount.json"),
            paths()
        )
        assertTrue(KvStore.getBoolean("is_login"))
    }

    @Test
    fun everyRequestCarriesTheCommonParams() {
        sendCode()
        // The server is new in this test, so the single request is the SMS call: the common params
        // plus its own phoneNumber and from, and no token because none is stored yet.
        val query = server.requests().single().query
        assertEquals(setOf("brand", "reqtime", "reqAppSource", "appver", "reqimei", "channel", "phoneNumber", "from"), query.keys)
        assertEquals("wxwnykq", query["reqAppSource"])
        assertEquals("100", query["appver"])
        assertEquals("official", query["channel"])
        // reqtime must parse as a positive number.
        assertTrue(query.getValue("reqtime").toLong() > 0)

        KvStore.putValue("login_token", "abc")
        sendCode()
        // Once a token is stored, later requests carry it along with the common params.
        assertEquals("abc", server.requests().last().query["token"])
    }
}
