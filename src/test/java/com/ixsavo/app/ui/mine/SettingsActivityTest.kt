/*
 * Tests the settings screen. It checks that the push switch persists and that the version check
 * shows an update dialog, a "latest" toast or a no-network toast. It checks the agreement, about,
 * feedback and record rows, and the two ways of wiping local data and closing every activity. It
 * checks that the unregister row is hidden on one channel, and covers logout and login. Each test
 * runs against a fresh BackendServer, starts logged out with push off, and hands RxJava a
 * TestScheduler. tap() advances that clock by 3 s before each click, so throttled clicks always
 * get through.
 */
package com.ixsavo.app.ui.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import app.config.AgreementStore
import app.device.home.DeviceItem
import app.device.home.DeviceStorage
import app.util.KvStore
import app.util.PrefsStore
import backend.BackendServer
import com.app.feature.ui.login.LoginActivity
import com.app.main.ui.web.AgreementActivity
import com.app.main.ui.web.WebPageActivity
import com.hbht.control.wxwnykq.R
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import com.hbht.control.useTestSchedulers
import java.time.Duration
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    private lateinit var server: BackendServer
    /**
     * One clock per test instance, shared by the hooks and by tap().
     */
    private val clock = TestScheduler()

    @Before
    fun setUp() {
        server = BackendServer.start(0)
        System.setProperty("app.api.host", server.baseUrl())
        // throttleFirst reads this clock; handing RxJava its schedulers also skips its android.os.Build probe
        useTestSchedulers(clock)
        // Each test starts logged out with push off, whatever an earlier test in the same process
        // left in these stores.
        KvStore.putValue("is_login", false)
        PrefsStore.getInstance().putValue("isPush", false)
    }

    @After
    fun tearDown() {
        server.stop()
        // Undoes the scheduler hook from useTestSchedulers, then stops the Koin instance that
        // opening the activity started.
        RxJavaHooks.reset()
        stopKoin()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    /**
     * Moving the clock 3 s ahead closes any throttle window left by the previous tap, so every tap
     * is delivered. idle() then runs what the click posted.
     */
    private fun Activity.tap(id: Int) {
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        findViewById<View>(id).performClick()
        idle()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Polls with real time because the server replies on another thread. It drains the main looper
     * every 20 ms and fails after 15 s.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle()
            Thread.sleep(20)
        }
    }

    /**
     * Returns the next intent the activity started. The shadow keeps a queue, so each call takes
     * the next intent in order.
     */
    private fun Activity.started(id: Int): Intent {
        tap(id)
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun pushSwitchIsKeptAcrossVisits() {
        // The first activity writes the switch to PrefsStore. A second, fresh activity must read
        // it back as checked.
        open().findViewById<CheckBox>(R.id.iv_switch).performClick()
        assertEquals(true, PrefsStore.getInstance().getValue("isPush", false))
        assertTrue(open().findViewById<CheckBox>(R.id.iv_switch).isChecked)
    }

    @Test
    fun checkUpdateShowsNewerVersionOrLatestOrNoNetwork() {
        val activity = open()
        // A version above the app's 1.0.0 makes the check offer an update.
        server.setVersion("9.9.9", "新增空调遥控", "0")
        // Clears earlier toasts, so the wait below ends only on this check's dialog or toast.
        ShadowToast.reset()
        activity.tap(R.id.cl_version)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true || ShadowToast.getTextOfLatestToast() != null }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("V9.9.9", dialog.findViewById<TextView>(R.id.tv_version).text.toString())
        assertEquals("新增空调遥控", dialog.findViewById<TextView>(R.id.tv_body).text.toString())
        dialog.findViewById<TextView>(R.id.tv_update).performClick()
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        // Tapping update opens the download page on the server the app was pointed at, through an
        // ACTION_VIEW intent.
        assertEquals(server.baseUrl() + "pages/download.html", open.dataString)

        // Equal to the app's own version, so no dialog appears and the "latest" toast is shown
        // instead.
        server.setVersion("1.0.0", "无", "0")
        activity.tap(R.id.cl_version)
        waitFor { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }

        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // With no active network, the toast is asserted at once, without waitFor. So the check
        // fails before any request is made.
        shadowOf(cm).setDefaultNetworkActive(false)
        activity.tap(R.id.cl_version)
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun agreementRowsOpenTheAgreementPage() {
        val activity = open()
        // Each row opens AgreementActivity with its own key under "url" and type 0. started()
        // advances the clock, so all four taps get through.
        mapOf(
            R.id.rl_xy to "user_agreement", R.id.cl_privacy to "privacy_agreement",
            R.id.rl_sdk to "sdk_list_agreement", R.id.rl_detailed to "detailed_list_agreement"
        ).forEach { (row, key) ->
            val intent = activity.started(row)
            assertEquals(AgreementActivity::class.java.name, intent.component!!.className)
            assertEquals(key, intent.getStringExtra("url"))
            assertEquals(0, intent.getIntExtra("type", -1))
        }
    }

    @Test
    fun aboutFeedbackAndRecordPages() {
        val activity = open()
        // The version label shows the app's version with a leading V.
        assertEquals("V1.0.0", activity.text(R.id.tv_code))
        assertEquals(FeedbackActivity::class.java.name, activity.started(R.id.cl_opinion).component!!.className)
        val about = activity.started(R.id.cl_about)
        assertEquals(AboutActivity::class.java.name, about.component!!.className)
        // Building AboutActivity from the intent the row started checks that the page itself shows
        // the same version.
        val aboutPage = Robolectric.buildActivity(AboutActivity::class.java, about).setup().get()
        assertEquals("V1.0.0", aboutPage.text(R.id.tv_version))
        val record = activity.started(R.id.tv_setting_bah)
        assertEquals(WebPageActivity::class.java.name, record.component!!.className)
        assertEquals("备案", record.getStringExtra("title"))
    }

    /**
     * Puts something into every store that the reset must clear: consent, a saved device, push on,
     * and a login with a token.
     */
    private fun givenConsentedUserWithDevices() {
        AgreementStore.setAgreed(true)
        DeviceStorage.saveDevice(DeviceItem(1, "电视"))
        PrefsStore.getInstance().putValue("isPush", true)
        KvStore.putValue("is_login", true)
        KvStore.putValue("login_token", "t")
    }

    /**
     * The wipe is delayed by 3 s. At 2.9 s consent must still be there, and at 3.1 s everything
     * must be cleared. This brackets the delay from both sides.
     */
    private fun assertResetAndClosed(activity: Activity, other: Activity) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900))
        assertTrue(AgreementStore.isAgreed())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertFalse(AgreementStore.isAgreed())
        assertTrue(DeviceStorage.loadDevices().isEmpty())
        assertEquals(false, PrefsStore.getInstance().getValue("isPush", true))
        assertFalse(KvStore.getBoolean("is_login"))
        assertEquals("", KvStore.getString("login_token"))
        // The other activity, opened before the settings screen, must close too. So the wipe
        // finishes every open activity, not just this one.
        assertTrue(activity.isFinishing && other.isFinishing)
    }

    @Test
    fun revokeConsentNamesTheAppThenClearsEverythingAfterThreeSeconds() {
        givenConsentedUserWithDevices()
        val other = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val activity = open()
        activity.tap(R.id.rl_delete_user)
        val dialog = ShadowDialog.getLatestDialog()
        val content = dialog.findViewById<TextView>(R.id.tv_content).text.toString()
        // Splitting on the app name gives one more part than the name has occurrences. For
        // example, 4 parts means the name appears 3 times.
        assertEquals(3, content.split(activity.getString(R.string.app_name)).size - 1)
        // Confirming shows the toast at once, but the wipe waits for the 3 s checked in
        // assertResetAndClosed.
        dialog.findViewById<TextView>(R.id.tv_sure).performClick()
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        assertResetAndClosed(activity, other)
    }

    @Test
    fun unregisterAsksTwiceThenClearsEverything() {
        givenConsentedUserWithDevices()
        val other = Robolectric.buildActivity(AboutActivity::class.java).setup().get()
        val activity = open()
        // Visible by default, unlike on the channel in unregisterRowIsHiddenOnVivoChannel.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_account_unregist).visibility)
        activity.tap(R.id.rl_account_unregist)
        val first = ShadowDialog.getLatestDialog()
        val firstText = first.findViewById<TextView>(R.id.tv_content).text.toString()
        first.findViewById<TextView>(R.id.tv_sure).performClick()
        // Confirming the first dialog opens a second, separate dialog with different text. The
        // wipe starts only after the second confirm.
        val second = ShadowDialog.getLatestDialog()
        assertTrue(second !== first && second.isShowing)
        assertTrue(firstText != second.findViewById<TextView>(R.id.tv_content).text.toString())
        second.findViewById<TextView>(R.id.tv_sure).performClick()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        assertResetAndClosed(activity, other)
    }

    @Test
    fun unregisterRowIsHiddenOnVivoChannel() {
        val context = RuntimeEnvironment.getApplication()
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // Changes the channel meta-data in the package info that the shadow package manager
        // serves. This must happen before open(), which is when the row's visibility is decided.
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName)
            .applicationInfo.metaData.putString("UMENG_CHANNEL", "vivo")
        assertEquals(View.GONE, open().findViewById<View>(R.id.rl_account_unregist).visibility)
    }

    @Test
    fun logoutClearsLoginAndAvatarOpensLoginWhenLoggedOut() {
        KvStore.putValue("is_login", true)
        KvStore.putValue("login_phone", "13812341234")
        KvStore.putValue("login_token", "t")
        val activity = open()
        // The stored phone is masked to its first 3 and last 4 digits. For example, 13812341234
        // becomes 138****1234.
        assertEquals("138****1234", activity.text(R.id.tv_phone))
        // Logging out clears the flag and token. It also swaps the masked phone for the login
        // prompt and hides the logout button.
        activity.tap(R.id.tv_logout)
        assertFalse(KvStore.getBoolean("is_login"))
        assertEquals("", KvStore.getString("login_token"))
        assertEquals("点击头像登录", activity.text(R.id.tv_phone))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_logout).visibility)

        // When logged out, the avatar opens LoginActivity for a result with request code 100.
        val login = shadowOf(activity).let { activity.tap(R.id.iv_user_heart); it.nextStartedActivityForResult }
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)
        assertEquals(100, login.requestCode)
        KvStore.putValue("is_login", true)
        KvStore.putValue("login_phone", "13900005678")
        // The stores are updated first, so delivering result code 200 makes the screen read the
        // new login and show 139****5678.
        shadowOf(activity).receiveResult(login.intent, 200, null)
        assertEquals("139****5678", activity.text(R.id.tv_phone))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tv_logout).visibility)
    }
}
