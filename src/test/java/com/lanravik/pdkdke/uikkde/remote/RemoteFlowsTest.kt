/*
 * Runs the remote-control screens end to end in Robolectric. It covers adding a device with and
 * without an IR emitter, through location, room and brand, and the brand picker's sorting, letter
 * index, search and hot-brand spacing. It also covers the TV and air-conditioner remotes. Those
 * remotes show a hint until the power key is adapted through a dialog that either steps to the
 * next code or accepts the current one. AppTestRule hands RxJava the shared clock and stops Koin
 * after each test. Helpers start activities, tap list rows, press keys with raw touch events, and
 * read which resource a drawable came from.
 */
package com.lanravik.pdkdke.uikkde.remote

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.hardware.IConsumerIrService
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.graphics.Rect
import androidx.recyclerview.widget.GridLayoutManager
import app.device.home.BrandAdapter
import app.device.home.Indexable
import app.device.home.ItemComparator
import app.device.home.SpacingItemDecoration
import app.device.home.TextItemAdapter
import app.device.home.ContactAdapter
import app.device.home.DeviceStorage
import app.device.home.LockDialog
import app.device.home.PermissionDialog
import com.hbht.control.wxwnykq.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.hbht.control.AppTestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowToast
import rx.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RemoteFlowsTest {
    /**
     * The toast shown when a key is pressed before the power key has been adapted.
     */
    private val hint = "请点击电源键进行适配"

    // throttleFirst reads this clock; handing RxJava its schedulers also skips its android.os.Build probe
    private val clock = TestScheduler()

    /**
     * The rule hands clock to RxJava before each test, then resets the hooks and stops Koin after
     * it.
     */
    @get:Rule
    val appRule = AppTestRule(clock)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * idle() after setup runs posted work, such as list data loaded after resume, so rows exist
     * before they are tapped.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle() }

    /**
     * findViewHolderForAdapterPosition returns null for a row that is not laid out, and the `!!`
     * then fails. Positions count any header the adapter has.
     */
    private fun Activity.tap(listId: Int, position: Int) =
        findViewById<RecyclerView>(listId).findViewHolderForAdapterPosition(position)!!.itemView.performClick()

    /**
     * Takes the next intent the activity started and fails unless it targets cls.
     */
    private fun Activity.next(cls: Class<*>): Intent =
        shadowOf(this).nextStartedActivity.also { assertEquals(cls.name, it.component!!.className) }

    /**
     * A bare touch at (0, 0). The screens react to ACTION_DOWN and ACTION_UP, not to where the
     * touch lands.
     */
    private fun View.touch(action: Int) = dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0f, 0f, 0))

    /**
     * The resource id the drawable was inflated from, read through its shadow. This lets pressed
     * and normal images be told apart.
     */
    private fun res(d: Drawable) = shadowOf(d).createdFromResId

    private fun <T : View> Activity.v(id: Int): T = findViewById(id)

    private fun Activity.title() = v<TextView>(R.id.tv_title).text.toString()

    private fun latestDialog() = ShadowDialog.getLatestDialog()

    @Test
    fun addRemoteWithAndWithoutEmitter() {
        // With no IR service, choosing a device shows a lock dialog. Its lock icon opens
        // PlainPageActivity instead of the add flow.
        ShadowServiceManager.setServiceAvailability(Context.CONSUMER_IR_SERVICE, false)
        var category = start(RemoteCategoryActivity::class.java)
        category.tap(R.id.rv_device, 0)
        (latestDialog() as LockDialog).findViewById<View>(R.id.iv_lock).performClick()
        category.next(PlainPageActivity::class.java)

        // Registers a consumer IR service that reports an emitter. The next category screen then
        // goes on to the location step.
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService::class.java,
            object : IConsumerIrService.Default() { override fun hasIrEmitter() = true })
        ShadowServiceManager.setServiceAvailability(Context.CONSUMER_IR_SERVICE, true)
        category = start(RemoteCategoryActivity::class.java)
        category.tap(R.id.rv_device, 1)
        val toLocation = category.next(RemoteLocationActivity::class.java)
        assertEquals("电视", toLocation.getStringExtra("type"))

        val location = start(RemoteLocationActivity::class.java, toLocation)
        // Four locations are listed, and the third (position 2) is chosen.
        assertEquals(4, location.v<RecyclerView>(R.id.rv_location).adapter!!.itemCount)
        location.tap(R.id.rv_location, 2)
        val toRoom = location.next(RoomSelectActivity::class.java)
        assertEquals("电视", toRoom.getStringExtra("type"))

        val room = start(RoomSelectActivity::class.java, toRoom)
        // Adding before a room is chosen only toasts and starts nothing.
        room.v<View>(R.id.tv_add).performClick()
        assertEquals("请选择设备所在的房间", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(room).nextStartedActivity)
        room.tap(R.id.rv_room, 1)
        // The first add click opened the throttle window. Advancing 3 s lets the second click
        // through after a room is picked.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        room.v<View>(R.id.tv_add).performClick()
        val toBrands = room.next(BrandSelectActivity::class.java)
        assertEquals("电视", toBrands.getStringExtra("type"))

        val brands = start(BrandSelectActivity::class.java, toBrands)
        brands.tap(R.id.rv_brand, 0)
        val toRemote = brands.next(RemoteControlActivity::class.java)
        // Position 0 is the first brand for TV, and the type is passed through every step.
        assertEquals("索尼", toRemote.getStringExtra("brand"))
        assertEquals("电视", toRemote.getStringExtra("type"))

        // The first air-conditioner brand opens AirConditionerActivity instead of
        // RemoteControlActivity.
        val acBrands = start(BrandSelectActivity::class.java, Intent().putExtra("type", "空调"))
        acBrands.tap(R.id.rv_brand, 0)
        assertEquals("格力", acBrands.next(AirConditionerActivity::class.java).getStringExtra("brand"))
    }

    @Test
    fun brandPickerSortsIndexesAndSearches() {
        val picker = start(BrandPickerActivity::class.java, Intent().putExtra("type", "电视"))
        val list = picker.v<RecyclerView>(R.id.rv_brand)
        val adapter = list.adapter as ContactAdapter
        // Brands are sorted by their index letters: 步步高 (B), then 创佳 and 创维 (C).
        assertEquals(listOf("步步高", "创佳", "创维"), adapter.data.take(3).map { it.name })
        // The hot-brands header takes adapter position 0, so data[n] is at position n + 1 in the
        // list.
        assertEquals(1, adapter.headerLayoutCount)
        assertEquals(8, adapter.headerLayout!!.findViewById<RecyclerView>(R.id.rv_hot).adapter!!.itemCount)
        val first = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.tvFirstC)
        assertEquals(View.VISIBLE, first.visibility)
        assertEquals("B", first.text.toString())
        val second = list.findViewHolderForAdapterPosition(2)!!.itemView.findViewById<TextView>(R.id.tvFirstC)
        assertEquals("C", second.text.toString())
        // Position 3 shares its letter with position 2, so its letter header is hidden. Only the
        // first row of each letter shows one.
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<View>(R.id.tvFirstC).visibility)
        // An item without an index string sorts first, whichever side it is compared from.
        val unindexed = object : Indexable { override fun getItemForIndex(): String? = null }
        val byIndex = ItemComparator()
        // The results are −1, 1 and 0: an item without an index is less than an indexed one from
        // either side, and equal to another such item.
        assertEquals(listOf(-1, 1, 0), listOf(byIndex.compare(unindexed, adapter.data[0]),
            byIndex.compare(adapter.data[0], unindexed), byIndex.compare(unindexed, unindexed)))

        val index = picker.v<LetterIndexView>(R.id.sb_brand)
        val letter = adapter.getLetterPosition("H")
        assertTrue(letter > 0)
        // For 26 letter bands, 7.5 / 26 of the height is the middle of the eighth band, index 7,
        // which is H when counting A as 0.
        index.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, index.height * 7.5f / 26, 0))
        idle()
        // The list scrolls so that H's first brand is at the top, one position past its data index
        // because of the header.
        assertEquals(letter + 1, (list.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
        assertEquals("H", picker.v<TextView>(R.id.tv_selected_letter).text.toString())

        picker.tap(R.id.rv_brand, letter + 1)
        assertEquals("海尔", picker.next(RemoteControlActivity::class.java).getStringExtra("brand"))
        picker.v<View>(R.id.ll_search).performClick()
        val toSearch = picker.next(BrandSearchActivity::class.java)

        val search = start(BrandSearchActivity::class.java, toSearch)
        val input = search.v<EditText>(R.id.etBrand)
        val results = search.v<RecyclerView>(R.id.rv_brand)
        val hot = search.v<View>(R.id.ll_hot)
        input.setText("小")
        assertEquals(View.VISIBLE, results.visibility)
        assertEquals(View.GONE, hot.visibility)
        // Typing hides the hot brands and shows only matching brands. One character already
        // filters.
        assertEquals(listOf("小米"), (results.adapter as BrandAdapter).data)
        input.setText("不存在")
        val brandAdapter = results.adapter as BrandAdapter
        assertTrue(brandAdapter.data.isEmpty())
        // With no match, the list is empty and the adapter's empty view shows a message.
        assertEquals("没有找到相关品牌", (brandAdapter.emptyLayout!!.getChildAt(0) as TextView).text.toString())
        // Clearing the text goes back to the hot brands.
        input.setText("")
        assertEquals(View.GONE, results.visibility)
        assertEquals(View.VISIBLE, hot.visibility)
        // Lays out the hot list again, which was hidden while searching, so its rows can be
        // tapped.
        idle()
        search.tap(R.id.rv_hot, 1)
        val toRemote = search.next(RemoteControlActivity::class.java)
        assertEquals("创维", toRemote.getStringExtra("brand"))
        assertEquals("电视", toRemote.getStringExtra("type"))

        // The hot brands' spacing, on a horizontal grid or list, goes above and below the items.
        fun offsets(layout: RecyclerView.LayoutManager): List<String> {
            val rv = RecyclerView(picker)
            rv.layoutManager = layout
            rv.adapter = TextItemAdapter().apply { setList(listOf("A", "B")) }
            rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY))
            rv.layout(0, 0, 1000, 1000)
            return (0 until rv.childCount).map { i ->
                Rect().also { SpacingItemDecoration(10).getItemOffsets(it, rv.getChildAt(i), rv, RecyclerView.State()) }
                    .let { "${it.left} ${it.top} ${it.right} ${it.bottom}" }
            }
        }
        // In a two-row horizontal grid, the gap between rows is split in half. The first item gets
        // 10 above and 5 below, and the second gets 5 above and 10 below.
        assertEquals(listOf("10 10 10 5", "10 5 10 10"), offsets(GridLayoutManager(picker, 2, RecyclerView.HORIZONTAL, false)))
        // In a horizontal list, which has one row, every side gets the full 10.
        assertEquals("10 10 10 10", offsets(LinearLayoutManager(picker, RecyclerView.HORIZONTAL, false)).first())
    }

    @Test
    fun tvRemoteAdaptsPowerAndKeys() {
        val remote = start(RemoteControlActivity::class.java,
            Intent().putExtra("type", "电视").putExtra("brand", "索尼"))
        // A new remote starts on code 1 of N, shown as 索尼(1/N). N must be between 25 and 65.
        val count = Regex("""索尼\(1/(\d+)\)""").matchEntire(remote.title())!!.groupValues[1].toInt()
        assertTrue(count in 25..65)
        // Opening a remote saves its device.
        assertEquals(listOf("电视"), DeviceStorage.loadDevices().map { it.name })
        // a device saved again replaces its entry and moves to the end
        start(RemoteControlActivity::class.java, Intent().putExtra("type", "机顶盒").putExtra("brand", "小米"))
        start(RemoteControlActivity::class.java, Intent().putExtra("type", "电视").putExtra("brand", "索尼"))
        assertEquals(listOf("机顶盒", "电视"), DeviceStorage.loadDevices().map { it.name })

        // Before adapting, a key still shows its pressed image and also shows the hint toast.
        remote.v<View>(R.id.iv_tv_up).touch(MotionEvent.ACTION_DOWN)
        assertEquals(hint, ShadowToast.getTextOfLatestToast())
        assertEquals(R.mipmap.tv_pad_pressed, res(remote.v<View>(R.id.rl_tv).background))
        remote.v<View>(R.id.iv_tv_up).touch(MotionEvent.ACTION_UP)
        assertEquals(R.mipmap.tv_pad_normal, res(remote.v<View>(R.id.rl_tv).background))
        val menu = remote.v<ImageView>(R.id.iv_tv_menu)
        menu.touch(MotionEvent.ACTION_DOWN)
        assertEquals(R.mipmap.tv_menu_pressed, res(menu.drawable))
        remote.v<View>(R.id.iv_volume_up).touch(MotionEvent.ACTION_DOWN)
        assertEquals(R.mipmap.tv_volume_pressed, res(remote.v<View>(R.id.rv_volume).background))
        // One hint toast for each of the three keys pressed so far.
        assertEquals(3, ShadowToast.shownToastCount())

        val power = remote.v<ImageView>(R.id.iv_power)
        // Pressing power opens the adapt dialog. Cancel moves to the next code, so the title
        // becomes 2 of N.
        power.touch(MotionEvent.ACTION_DOWN)
        assertEquals(R.mipmap.key_power_pressed, res(power.drawable))
        (latestDialog() as PermissionDialog).findViewById<View>(R.id.bt_cancel).performClick()
        assertEquals("索尼(2/$count)", remote.title())
        power.touch(MotionEvent.ACTION_UP)
        assertEquals(R.mipmap.key_power_normal, res(power.drawable))

        power.touch(MotionEvent.ACTION_DOWN)
        (latestDialog() as PermissionDialog).findViewById<View>(R.id.bt_setting).performClick()
        assertEquals("索尼", remote.title())
        assertEquals(remote.getColor(R.color.text_highlight), remote.v<TextView>(R.id.tv_power).currentTextColor)
        remote.v<View>(R.id.iv_program_up).touch(MotionEvent.ACTION_DOWN)
        // Still 3 toasts, so keys pressed after adapting no longer show the hint.
        assertEquals(3, ShadowToast.shownToastCount())
    }

    @Test
    fun airConditionerAdaptsPowerAndPanel() {
        val ac = start(AirConditionerActivity::class.java, Intent().putExtra("brand", "格力"))
        val count = Regex("""格力\(1/(\d+)\)""").matchEntire(ac.title())!!.groupValues[1].toInt()
        assertEquals(listOf("空调"), DeviceStorage.loadDevices().map { it.name })
        val slider = ac.v<SeekBar>(R.id.seekbar_kt)
        // The temperature slider stays disabled until the power key is adapted.
        assertFalse(slider.isEnabled)

        val keys = mapOf(R.id.iv_mode to R.mipmap.ac_mode_pressed, R.id.iv_wind_speed to R.mipmap.ac_wind_speed_pressed,
            R.id.iv_wind_direction to R.mipmap.ac_wind_direction_pressed, R.id.iv_timing to R.mipmap.ac_timer_pressed)
        for ((id, pressed) in keys) {
            ac.v<ImageView>(id).touch(MotionEvent.ACTION_DOWN)
            assertEquals(pressed, res(ac.v<ImageView>(id).drawable))
        }
        ac.v<View>(R.id.ll_seekbar).performClick()
        // Four keys and the slider row each showed the hint once, which makes 5 toasts.
        assertEquals(5, ShadowToast.shownToastCount())
        assertEquals(hint, ShadowToast.getTextOfLatestToast())

        val power = ac.v<View>(R.id.iv_power)
        power.touch(MotionEvent.ACTION_DOWN)
        (latestDialog() as PermissionDialog).findViewById<View>(R.id.bt_cancel).performClick()
        assertEquals("格力(2/$count)", ac.title())
        power.touch(MotionEvent.ACTION_DOWN)
        (latestDialog() as PermissionDialog).findViewById<View>(R.id.bt_setting).performClick()
        assertEquals("格力", ac.title())
        // After adapting, the slider is enabled, the panel shows as on, and the temperature label
        // follows the slider.
        assertTrue(slider.isEnabled)
        assertEquals(View.VISIBLE, ac.v<View>(R.id.ll_open).visibility)
        assertEquals(View.GONE, ac.v<View>(R.id.tv_close).visibility)
        assertEquals(R.mipmap.ac_panel_on, res(ac.v<View>(R.id.rl_kt).background))
        assertEquals("${slider.progress}°", ac.v<TextView>(R.id.tv_kt_temperature).text.toString())
        slider.progress = 26
        assertEquals("26°", ac.v<TextView>(R.id.tv_kt_temperature).text.toString())
        ac.v<View>(R.id.iv_mode).touch(MotionEvent.ACTION_DOWN)
        // Still 5 toasts, so a key pressed after adapting shows no hint.
        assertEquals(5, ShadowToast.shownToastCount())
    }
}
