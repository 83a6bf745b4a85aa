/*
 * Drives an air-conditioner remote screen in which every control only changes on-screen state and
 * no command is sent anywhere. bindListeners wires the views once, and togglePower flips the
 * powerOn flag and swaps the powered-on and powered-off layouts. Until the power key has been
 * confirmed through a PermissionDialog, the other keys only show a prompt. The adaptConfirmed flag
 * and the local title counter decide whether a power press opens the dialog or toggles directly.
 */
package com.lanravik.pdkdke.uikkde.remote

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import app.device.home.DeviceItem
import app.device.home.DeviceStorage
import app.device.home.PermissionDialog
import app.util.ToastUtils
import app.util.StatusBarUtils
import app.util.common.randomInt
import app.util.common.requireLogin
import com.lanravik.pdkdke.uikkde.bandne.BaseActivity
import com.hbht.control.wxwnykq.R

/**
 * 空调详情页（开关/温度/模式/风速/定时）。
 */
class AirConditionerActivity : BaseActivity() {
    /**
     * Mirrors the slider's progress; it is written by the slider listener and again on power-on,
     * and nothing else reads it.
     */
    private var temperature = 0
    /**
     * Changed only by togglePower; while it is false, the mode, wind, timing, speed and
     * slider-area controls just toast.
     */
    private var powerOn = false
    /**
     * Becomes true only in the dialog's onConfirm. After that, every power press calls togglePower
     * at once, skipping requireLogin and the dialog.
     */
    private var adaptConfirmed: Boolean = false

    //初始化布局id
    override fun getLayoutId() = 2131427364

    //初始化activity view组件
    override fun setupViews() {
        // 未使用
    }

    /**
     * The touch listeners consume events without calling performClick, and the titles are built by
     * string templates rather than resources.
     */
    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    //绑定监听事件
    override fun bindListeners(bundle: Bundle?) {
        // 顶部状态栏适配
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        // Pads the top bar so it clears the status bar.
        StatusBarUtils.applyStatusBarPadding(this, rlTop)

        // May be null; the save below is then skipped, and the templates print null.
        val brand = intent.getStringExtra("brand")
        // These are locals captured by the cancel callback, so the counter persists across dialogs
        // for this activity instance.
        var deviceIndex = 1
        var deviceCount = randomInt(25, 65)
        // For example, brand X and a count of 40 give X(1/40).
        findViewById<TextView>(R.id.tv_title).text = "${brand}(${deviceIndex}/${deviceCount})"

        // A DeviceItem with id 1 is built and saved only when brand is present; apply passes the
        // item itself to saveDevice.
        brand?.let { DeviceItem(id = 1, name = "空调", icon = 2131492973, brand = it) }
            ?.apply { DeviceStorage.saveDevice(this) }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }

        // The four feature keys share this pattern: DOWN toasts if the power is off and shows the
        // pressed image, while UP or CANCEL restores the normal one.
        findViewById<ImageView>(R.id.iv_mode).setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    if(powerOn == false){
                    ToastUtils.showToast("请点击电源键进行适配")
                    }
                    findViewById<ImageView>(R.id.iv_mode).setImageResource(2131492990)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    findViewById<ImageView>(R.id.iv_mode).setImageResource(2131492989)
                }
            }
            // Returning true claims the whole gesture, so the UP and CANCEL branches receive their
            // events.
            true
        }

        findViewById<ImageView>(R.id.iv_wind_direction).setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    if(powerOn == false){
                        ToastUtils.showToast("请点击电源键进行适配")
                    }
                    findViewById<ImageView>(R.id.iv_wind_direction).setImageResource(2131493051)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    findViewById<ImageView>(R.id.iv_wind_direction).setImageResource(2131493050)
                }
            }
            true
        }

        findViewById<ImageView>(R.id.iv_timing).setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    if(powerOn == false){
                        ToastUtils.showToast("请点击电源键进行适配")
                    }
                    findViewById<ImageView>(R.id.iv_timing).setImageResource(2131493033)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    findViewById<ImageView>(R.id.iv_timing).setImageResource(2131493032)
                }
            }
            true
        }

        findViewById<ImageView>(R.id.iv_wind_speed).setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    if(powerOn == false){
                        ToastUtils.showToast("请点击电源键进行适配")
                    }
                    findViewById<ImageView>(R.id.iv_wind_speed).setImageResource(2131493053)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    findViewById<ImageView>(R.id.iv_wind_speed).setImageResource(2131493052)
                }
            }
            true
        }

        // The power key opens the confirm dialog until it is confirmed, then toggles directly.
        findViewById<ImageView>(R.id.iv_power).setOnTouchListener { v, event ->
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (!adaptConfirmed) {
                        // The dialog is created and shown only inside the requireLogin block.
                        requireLogin {
                            val dialog = PermissionDialog(this@AirConditionerActivity)
                            dialog.listener = object : PermissionDialog.Listener {
                                override fun onConfirm() {
                                    // 触发适配，更新标题并切换电源
                                    adaptConfirmed = true
                                    // Drops the (index/count) suffix once confirmed.
                                    findViewById<TextView>(R.id.tv_title).text = brand.toString()
                                    // Because powerOn starts false, the first confirm turns the
                                    // unit on.
                                    togglePower()
                                }

                                override fun cancel() {
                                    // 取消适配，标题序号+1（不超过总数）
                                    adaptConfirmed = false
                                    // The index is capped at the count; for example, 3/40 becomes
                                    // 4/40, but 40/40 stays the same after another cancel.
                                    if (deviceIndex < deviceCount) {
                                        deviceIndex++
                                    }
                                    findViewById<TextView>(R.id.tv_title).text = "${brand}(${deviceIndex}/${deviceCount})"
                                }
                            }
                            dialog.show()
                        }
                    } else {
                        // 已适配时直接切换
                        togglePower()
                    }
                    // The pressed image is set on every DOWN, whichever branch ran above.
                    findViewById<ImageView>(R.id.iv_power).setImageResource(2131493001)
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    findViewById<ImageView>(R.id.iv_power).setImageResource(2131493000)
                }
            }
            true
        }

        // Disabled until togglePower turns the unit on.
        findViewById<SeekBar>(R.id.seekbar_kt).isEnabled = false
        // 空调温度拖动条
        findViewById<SeekBar>(R.id.seekbar_kt).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Reads progress from the view instead of the parameter.
                temperature = findViewById<SeekBar>(R.id.seekbar_kt).progress
                findViewById<TextView>(R.id.tv_kt_temperature).text = temperature.toString() + "°"
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {
            }

            override fun onStopTrackingTouch(bar: SeekBar?) {
            }
        })

        // While the power is on, clicking this area does nothing.
        findViewById<LinearLayout>(R.id.ll_seekbar).setOnClickListener {
            if(powerOn == false){
                ToastUtils.showToast("请点击电源键进行适配")
            }
        }
    }

    /**
     * Flips powerOn and restyles the screen; the on branch enables the slider and shows the open
     * layout, and the off branch reverses this.
     */
    private fun togglePower() {
        powerOn = !powerOn
        if (powerOn) {
            findViewById<SeekBar>(R.id.seekbar_kt).isEnabled = true
            findViewById<LinearLayout>(R.id.ll_open).visibility = View.VISIBLE
            // Turning on shows the slider's temperature.
            temperature = findViewById<SeekBar>(R.id.seekbar_kt).progress
            findViewById<TextView>(R.id.tv_kt_temperature).text = temperature.toString() + "°"
            findViewById<TextView>(R.id.tv_close).visibility = View.GONE
            findViewById<RelativeLayout>(R.id.rl_kt).setBackgroundResource(2131492872)
            findViewById<TextView>(R.id.tv_power).setTextColor(resources.getColor(2131034172))
        } else {
            // The temperature and its label are left unchanged; only the layout that shows them is
            // hidden.
            findViewById<SeekBar>(R.id.seekbar_kt).isEnabled = false
            findViewById<LinearLayout>(R.id.ll_open).visibility = View.GONE
            findViewById<TextView>(R.id.tv_close).visibility = View.VISIBLE
            findViewById<RelativeLayout>(R.id.rl_kt).setBackgroundResource(2131492871)
            findViewById<TextView>(R.id.tv_power).setTextColor(resources.getColor(2131034188))
        }
    }
}
