/*
 * Hosts a bottom bar of four tabs, each of which puts one fragment in the main_layout container.
 * bindListeners first adds the home fragment through showDefaultTab, then wires a click handler to
 * each tab. A click builds one transaction: hideFragments hides every fragment made so far, and
 * resetTabs greys all tabs. The chosen fragment is then added on first use or shown, its tab is
 * highlighted and the transaction is committed. The four nullable fragment fields are the shared
 * state, and onBackPressed needs two presses within two seconds to finish.
 */
package com.client.main.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast
import androidx.fragment.app.FragmentTransaction
import app.bill.ui.MonthBillFragment
import app.cookbook.dialog.CookbookFragment
import app.device.home.DeviceHomeFragment
import device.info.DeviceInfoFragment
import com.lanravik.pdkdke.uikkde.bandne.BaseActivity
import com.gyf.immersionbar.ImmersionBar
import com.hbht.control.wxwnykq.R
import com.hbht.control.startup.ui.splash.SplashActivity
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity() {

    private val handler = Handler()

    protected var lastBackPressTime: Long = 0 // 上次按下返回键的时间

    // Each fragment is created only while its field is null and is afterwards only hidden or
    // shown, so its view state survives tab switches; null means that tab has not been opened yet.
    private var deviceHomeFragment: DeviceHomeFragment? = null
    private var deviceInfoFragment: DeviceInfoFragment? = null
    private var monthBillFragment: MonthBillFragment? = null
    private var cookbookFragment: CookbookFragment? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }
    override fun setupViews() {
    }

    override fun bindListeners(savedInstanceState: Bundle?) {
        // A non-null bundle means this activity is being recreated from saved state rather than
        // launched for the first time.
        if (savedInstanceState != null) {
            // Restored from saved state: relaunch the splash screen in a fresh task
            val splashIntent = Intent(this, SplashActivity::class.java)
            // Together these flags clear every activity in the current task, this one included,
            // before the splash activity starts.
            splashIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(splashIntent)
        }

        System.currentTimeMillis()
        // Ensures the field is non-null, which showDefaultTab needs because it dereferences it
        // with !!.
        if (deviceHomeFragment == null) {
            deviceHomeFragment = DeviceHomeFragment()
        }
        showDefaultTab()
        ll_one.setOnClickListener {
            // Tapping the tab that is already active does nothing, so no transaction is committed
            // and the analytics event is not logged again.
            if (ll_one!!.isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            // Hiding every created fragment first leaves only the fragment shown below visible in
            // main_layout.
            hideFragments(transaction)
            // resetTabs runs before this tab is highlighted, so its grey colours and plain icons
            // do not overwrite the new selection.
            resetTabs()
            MobclickAgent.onEvent(this, "diary")
            // The home tab uses dark status bar text, while the other three tabs switch to light
            // text.
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            if (deviceHomeFragment == null) {
                deviceHomeFragment = DeviceHomeFragment()
                transaction.add(R.id.main_layout, deviceHomeFragment!!)
            } else {
                transaction.show(deviceHomeFragment!!)
            }
            tv_one.setTextColor(resources.getColor(R.color.main_color))
            iv_one.setImageResource(R.drawable.icon_home_h)
            ll_one!!.isSelected = true
            // The hide, add and show calls above take effect together only at this commit.
            transaction.commit()
        }

        ll_two.setOnClickListener {
            if (ll_two!!.isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideFragments(transaction)
            resetTabs()
            MobclickAgent.onEvent(this, "home")
            ImmersionBar.with(this).statusBarDarkFont(false).init()
            // The first visit adds a new fragment to main_layout; later visits show the stored
            // instance, which keeps its state.
            if (deviceInfoFragment == null) {
                deviceInfoFragment = DeviceInfoFragment()
                transaction.add(R.id.main_layout, deviceInfoFragment!!)
            } else {
                transaction.show(deviceInfoFragment!!)
            }
            tv_two.setTextColor(resources.getColor(R.color.main_color))
            iv_two.setImageResource(R.drawable.icon_caidan_h)
            ll_two!!.isSelected = true
            transaction.commit()

        }


        ll_three.setOnClickListener {
            if (ll_three!!.isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideFragments(transaction)
            resetTabs()
            MobclickAgent.onEvent(this, "faxian")
            ImmersionBar.with(this).statusBarDarkFont(false).init()
            if (monthBillFragment == null) {
                monthBillFragment = MonthBillFragment()
                transaction.add(R.id.main_layout, monthBillFragment!!)
            } else {
                transaction.show(monthBillFragment!!)
            }
            tv_three.setTextColor(resources.getColor(R.color.main_color))
            iv_three.setImageResource(R.drawable.icon_fenlei_h)
            ll_three!!.isSelected = true
            transaction.commit()

        }

        // This tab uses the ll_five, tv_five and iv_five views and hosts the cookbook fragment,
        // with the event key alarm.
        ll_five.setOnClickListener {
            if (ll_five!!.isSelected) {
                return@setOnClickListener
            }
            val transaction = supportFragmentManager.beginTransaction()
            hideFragments(transaction)
            resetTabs()
            MobclickAgent.onEvent(this, "alarm")
            ImmersionBar.with(this).statusBarDarkFont(false).init()
            if (cookbookFragment == null) {
                cookbookFragment = CookbookFragment()
                transaction.add(R.id.main_layout, cookbookFragment!!)
            } else {
                transaction.show(cookbookFragment!!)
            }
            tv_five.setTextColor(resources.getColor(R.color.main_color))
            iv_five.setImageResource(R.drawable.icon_me_h)
            ll_five!!.isSelected = true
            transaction.commit()

        }


    }

    // Skips null fields, because a fragment that was never created was never added and has nothing
    // to hide.
    private fun hideFragments(transaction: FragmentTransaction) {
        if (deviceHomeFragment != null) {
            transaction.hide(deviceHomeFragment!!)
        }
        if (deviceInfoFragment != null) {
            transaction.hide(deviceInfoFragment!!)
        }
        if (monthBillFragment != null) {
            transaction.hide(monthBillFragment!!)
        }
        if (cookbookFragment != null) {
            transaction.hide(cookbookFragment!!)
        }
    }

    // Adds the home fragment and highlights its tab when the activity starts. deviceHomeFragment
    // must be non-null here.
    private fun showDefaultTab() {
        ImmersionBar.with(this)
            .statusBarDarkFont(true)
            .init()
        val transaction = supportFragmentManager.beginTransaction()
        // This is a plain add with no hideFragments call, because it runs once from bindListeners
        // before any tab click.
        transaction.add(R.id.main_layout, deviceHomeFragment!!)
        transaction.commit()

        tv_one.setTextColor(resources.getColor(R.color.main_color))
        iv_one.setImageResource(R.drawable.icon_home_h)
        // Marks home as selected, so a later tap on it is ignored by its click guard.
        ll_one!!.isSelected = true
    }

    // Callers highlight exactly one tab right after this call, so every tab is deselected and
    // greyed here first.
    private fun resetTabs() {
        ll_one!!.isSelected = false
        ll_two.isSelected = false
        ll_three.isSelected = false
        ll_five.isSelected = false
        tv_one.setTextColor(resources.getColor(R.color.gery1))
        tv_two.setTextColor(resources.getColor(R.color.gery1))
        tv_three.setTextColor(resources.getColor(R.color.gery1))
        tv_five.setTextColor(resources.getColor(R.color.gery1))
        iv_one.setImageResource(R.drawable.icon_home)
        iv_two.setImageResource(R.drawable.icon_caidan)
        iv_three.setImageResource(R.drawable.icon_fenlei)
        iv_five.setImageResource(R.drawable.icon_me)
    }

    override fun onBackPressed() {
        val currentTime = System.currentTimeMillis()
        // For example, a first press at 10000 ms gives 10000 − 0 > 2000, so the toast shows and
        // 10000 is stored. A press at 11500 ms gives 1500, so the activity finishes; a gap of
        // exactly 2000 ms also finishes it.
        if (currentTime - lastBackPressTime > 2000) {
            // The toast tells the user to press back once more to exit.
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            lastBackPressTime = currentTime
        } else {
            finish()
        }
    }

}
