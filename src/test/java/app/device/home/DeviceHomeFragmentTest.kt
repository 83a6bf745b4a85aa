/*
 * Robolectric test for the devices tab that MainActivity shows first. It checks the empty state,
 * saves devices directly into DeviceStorage and pauses and resumes the activity so the tab shows
 * them, then checks which activity each button starts.
 */
package app.device.home

import android.os.Looper
import android.view.View
import com.client.main.ui.MainActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.main.ui.web.WebPageActivity
import com.hbht.control.wxwnykq.R
import com.ixsavo.app.ui.mine.SettingsActivity
import com.lanravik.pdkdke.uikkde.remote.BrandPickerActivity
import com.lanravik.pdkdke.uikkde.remote.RemoteCategoryActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import com.hbht.control.AppTestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeviceHomeFragmentTest {
    /**
     * idle runs everything already queued on the main looper without moving its clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @get:Rule
    val appRule = AppTestRule()

    @Test
    fun emptyGridAddButtonSettingsAndBeian() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = controller.get()
        idle()
        // The devices tab is the one MainActivity shows first.
        val fragment = activity.supportFragmentManager.fragments.single { it is DeviceHomeFragment }
        val view = fragment.requireView()
        val rv = view.findViewById<RecyclerView>(R.id.rv_device)
        val empty = view.findViewById<View>(R.id.tv_empty)
        val add = view.findViewById<View>(R.id.iv_add)
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals(View.GONE, rv.visibility)
        assertEquals(View.VISIBLE, add.visibility)
        // With no devices, the add button opens the category screen.
        add.performClick()
        // nextStartedActivity removes the oldest recorded start, so each check uses up one start
        // in order.
        assertEquals(RemoteCategoryActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        DeviceStorage.saveDevice(DeviceItem(1, "空调"))
        DeviceStorage.saveDevice(DeviceItem(2, "电视"))
        // The saved devices only appear after a pause and resume, which the test uses to make the
        // tab reload.
        controller.pause().resume()
        idle()
        assertEquals(View.GONE, empty.visibility)
        assertEquals(View.VISIBLE, rv.visibility)
        assertEquals(2, rv.adapter!!.itemCount)
        // Two devices show in a two-column grid, and the add button is still visible.
        assertEquals(2, (rv.layoutManager as GridLayoutManager).spanCount)
        assertEquals(View.VISIBLE, add.visibility)

        DeviceStorage.saveDevice(DeviceItem(3, "机顶盒"))
        controller.pause().resume()
        idle()
        assertEquals(3, rv.adapter!!.itemCount)
        // With three devices the add button is hidden.
        assertEquals(View.GONE, add.visibility)

        val shadow = shadowOf(activity)
        // Tapping position 1, the device named 电视, opens the brand picker with that name as the
        // type extra.
        rv.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val picker = shadow.nextStartedActivity
        assertEquals(BrandPickerActivity::class.java.name, picker.component!!.className)
        assertEquals("电视", picker.getStringExtra("type"))

        view.findViewById<View>(R.id.iv_setting).performClick()
        assertEquals(SettingsActivity::class.java.name, shadow.nextStartedActivity.component!!.className)

        // tv_home_bah opens the web page screen with the title extra 备案.
        view.findViewById<View>(R.id.tv_home_bah).performClick()
        val web = shadow.nextStartedActivity
        assertEquals(WebPageActivity::class.java.name, web.component!!.className)
        assertEquals("备案", web.getStringExtra("title"))
    }
}
