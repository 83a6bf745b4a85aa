/*
 * Tests the feedback screen against a local BackendServer. One test covers phone and content
 * checks, the type radio buttons, a real submission, and what the server stored. It also checks
 * that NetworkUtils.safeApiCall gives up when its caller is cancelled. The other test covers the
 * contact dialog that copies a number to the clipboard. Each test points the app.api.host property
 * at a fresh server and restores the old value afterwards. Koin is stopped after each test so the
 * next activity's App starts it again.
 */
package com.ixsavo.app.ui.mine

import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import backend.BackendServer
import app.util.NetworkUtils
import com.hbht.control.wxwnykq.R
import com.velretix.vncmjd.apddke.bamdkd.Result
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The field initialisers run once for each test instance. So host holds the property as it was
 * before setUp replaced it.
 */
@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {
    private lateinit var server: BackendServer
    private val host = System.getProperty("app.api.host")

    @Before
    fun setUp() {
        // A new server is started for each test, so feedbacks() holds only what that test sent.
        server = BackendServer.start(0)
        System.setProperty("app.api.host", server.baseUrl())
    }

    @After
    fun tearDown() {
        server.stop()
        System.setProperty("app.api.host", host)
        // Building the activity starts Koin through App. Stopping it here lets the next test start
        // it again without a clash.
        stopKoin()
    }

    private fun open() = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()

    /**
     * Fills both fields and then taps commit, so each call checks the input again from the start.
     */
    private fun FeedbackActivity.commit(phone: String, idea: String) {
        findViewById<EditText>(R.id.et_phone).setText(phone)
        findViewById<EditText>(R.id.et_idea).setText(idea)
        findViewById<TextView>(R.id.tv_commit).performClick()
    }

    @Test
    fun feedbackIsCheckedSentWithItsTypeAndTheReplyToasted() {
        val activity = open()
        // A 10-digit number fails the phone check before the content is looked at.
        activity.commit("1380000123", "遥控器连不上电视")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // Content made only of spaces and newlines counts as empty, even with a valid phone.
        activity.commit("13800001234", "  \n ")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())

        // Picking this type also recolours its label, which is checked below. The type appears
        // later as feedbackType 3.
        activity.findViewById<RadioButton>(R.id.rb_gz).performClick()
        assertEquals(activity.getColor(R.color.base_blue), activity.findViewById<RadioButton>(R.id.rb_gz).currentTextColor)
        // The spaces around the content are trimmed before sending, as the stored "content" shows
        // below.
        activity.commit("13800001234", " 遥控器连不上电视 ")
        // The request runs off the main thread. This loop drains the main looper every 20 ms until
        // the activity finishes on success, and gives up after 15 s.
        val end = System.currentTimeMillis() + 15_000
        while (!activity.isFinishing) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("反馈提交成功，感谢您的宝贵意见", ShadowToast.getTextOfLatestToast())
        // single() also proves that exactly one feedback was sent.
        val stored = server.feedbacks().single()
        assertEquals(3, stored.get("feedbackType").asInt)
        assertEquals("遥控器连不上电视", stored.get("content").asString)
        assertEquals("13800001234", stored.get("contactInformation").asString)
        assertEquals("1.0.0", stored.get("appVersion").asString)

        // A send whose caller is cancelled stops there instead of going on with an error result.
        var goneOn = false
        runBlocking {
            // The 10 s delay inside the call is still pending when the job is cancelled. goneOn
            // stays false only if safeApiCall lets the cancellation through instead of turning it
            // into a result.
            val send = launch { NetworkUtils.safeApiCall<String> { delay(10_000); Result.Success("") }; goneOn = true }
            // Gives the launched job time to start and suspend inside safeApiCall before it is
            // cancelled.
            delay(50)
            send.cancelAndJoin()
        }
        assertFalse(goneOn)
    }

    @Test
    fun contactServiceDialogCopiesTheQqNumber() {
        val activity = open()
        activity.findViewById<TextView>(R.id.tv_lxkf).performClick()
        // getLatestDialog() is the dialog opened by the tap above.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_copy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied text is checked through the clipboard itself, not through the dialog's label.
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<TextView>(R.id.tv_cancel).performClick()
        assertTrue(!dialog.isShowing)
    }
}
