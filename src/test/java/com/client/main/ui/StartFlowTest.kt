/*
 * Covers start-up: the splash screen's consent dialog on first launch, and the direct path to
 * MainActivity once consent is stored. It also covers the main screen's four tabs with
 * back-to-exit, and EmptyActivity's layout. Consent is read and written through AgreementStore.
 * Analytics set-up is observed through UMConfigure.isInit and ActivityStack. Splash activities are
 * idled after setup, so work posted during start-up has run before the dialog is looked up.
 */
package com.client.main.ui

import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.bill.ui.MonthBillFragment
import app.config.AgreementStore
import app.util.ActivityStack
import app.cookbook.dialog.CookbookFragment
import app.device.home.DeviceHomeFragment
import com.hbht.control.startup.ui.splash.SplashActivity
import com.hbht.control.wxwnykq.R
import com.umeng.commonsdk.UMConfigure
import device.info.DeviceInfoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.hbht.control.AppTestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @get:Rule
    val appRule = AppTestRule()

    private fun launchSplash(): SplashActivity =
        Robolectric.buildActivity(SplashActivity::class.java).setup().get().also { idle() }

    private fun consentDialog() = ShadowDialog.getLatestDialog().also { assertTrue(it.isShowing) }

    @Test
    fun firstLaunchAgreeStoresConsentStartsAnalyticsAndOpensMain() {
        val splash = launchSplash()
        val dialog = consentDialog()
        val message = dialog.findViewById<TextView>(R.id.gnvq)
        val text = message.text as Spanned
        for ((link, page) in listOf("《隐私政策》" to "privacy_agreement", "《用户服务协议》" to "user_agreement")) {
            // indexOf gives the link's opening bracket; one position further sits inside the link
            // text, where exactly one ClickableSpan must cover it.
            val at = text.indexOf(link) + 1
            text.getSpans(at, at, ClickableSpan::class.java).single().onClick(message)
            // Each link opens a page whose url extra is the agreement key, not a web address.
            assertEquals(page, shadowOf(splash).nextStartedActivity.getStringExtra("url"))
        }
        // Clicking wcezywe_dbop stores consent, starts analytics and moves on to MainActivity.
        dialog.findViewById<ImageView>(R.id.wcezywe_dbop).performClick()
        assertTrue(AgreementStore.isAgreed())
        assertTrue(UMConfigure.isInit())
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
        assertTrue(splash.isFinishing)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun disagreeClosesAndBackFinishesTheLauncher() {
        val splash = launchSplash()
        // Tapping xbthe finishes the splash without storing consent or starting anything.
        consentDialog().findViewById<TextView>(R.id.xbthe).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(AgreementStore.isAgreed())
        assertNull(shadowOf(splash).nextStartedActivity)

        val other = launchSplash()
        val dialog = consentDialog()
        // Back goes to the dialog itself; it finishes the splash but leaves the dialog showing.
        dialog.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertTrue(other.isFinishing)
        assertTrue(dialog.isShowing)
    }

    @Test
    fun laterLaunchSetsUpAnalyticsAndGoesStraightToMain() {
        // With consent stored before launch, no dialog is shown at all.
        AgreementStore.setAgreed(true)
        val launch = Robolectric.buildActivity(SplashActivity::class.java).setup()
        idle()
        assertNull(ShadowDialog.getLatestDialog())
        // App's own activity callbacks, registered by initUmeng, saw the launcher.
        assertTrue(ActivityStack.getInstance().activities.contains(launch.get()))
        assertTrue(UMConfigure.isInit())
        assertEquals(MainActivity::class.java.name, shadowOf(launch.get()).nextStartedActivity.component!!.className)
        launch.destroy()
        // Destroying the launcher removes it from ActivityStack again, so the callbacks track
        // destruction as well as creation.
        assertFalse(ActivityStack.getInstance().activities.contains(launch.get()))
    }

    @Test
    fun tabsSwitchKeptFragmentsAndDoubleBackExits() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        val tabs = listOf(R.id.ll_one, R.id.ll_two, R.id.ll_three, R.id.ll_five).map { main.findViewById<View>(it) }
        val labels = listOf(R.id.tv_one, R.id.tv_two, R.id.tv_three, R.id.tv_five).map { main.findViewById<TextView>(it) }
        val kinds = listOf(DeviceHomeFragment::class.java, DeviceInfoFragment::class.java,
            MonthBillFragment::class.java, CookbookFragment::class.java)
        val highlight = main.getColor(R.color.main_color)
        // ImmersionBar keeps its own fragment beside the tabs' ones.
        fun tabFragments() = main.supportFragmentManager.fragments.filter { it.id == R.id.main_layout }
        val firstHome = tabFragments().single()
        // Tab 3 is tapped twice to check that reselecting the shown tab still leaves one visible
        // fragment. The walk ends back on the first tab.
        for (i in listOf(1, 2, 3, 3, 0)) {
            tabs[i].performClick()
            idle()
            // Hidden fragments stay attached. Only the chosen tab's fragment may be visible, and
            // only its tab is selected and drawn in main_color.
            val visible = tabFragments().filter { !it.isHidden }
            assertEquals(kinds[i], visible.single().javaClass)
            labels.forEachIndexed { j, label ->
                assertEquals(i == j, tabs[j].isSelected)
                assertEquals(i == j, label.currentTextColor == highlight)
            }
        }
        assertEquals(4, tabFragments().size)
        // Four fragments after five switches, with the same home instance, means tabs are hidden
        // and shown, never recreated.
        assertSame(firstHome, tabFragments().first { it is DeviceHomeFragment })

        // The first back press only warns with a toast; the second, right after it, finishes the
        // activity.
        main.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun emptyActivityShowsItsLayout() {
        val empty = Robolectric.buildActivity(EmptyActivity::class.java).setup().get()
        assertFalse(empty.isFinishing)
        // The activity's layout root is the content view's first child.
        assertEquals(android.widget.FrameLayout::class.java,
            empty.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0).javaClass)
    }
}
