/*
 * Runs a remote-control screen for one brand. It saves the chosen device, attaches a touch
 * listener to each remote key, and keeps two flags that control the power key. While adapted is
 * false, pressing power opens a PermissionDialog. Confirming sets adapted, drops the counter from
 * the title and toggles powerOn; cancelling moves the brand(index/count) counter forward. The
 * other keys only swap their pressed and released artwork, and they read powerOn only to decide
 * whether to show a toast asking the user to press the power key.
 */
package com.lanravik.pdkdke.uikkde.remote

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.device.home.DeviceItem
import app.device.home.DeviceStorage
import app.device.home.PermissionDialog
import app.util.StatusBarUtils
import app.util.ToastUtils
import app.util.common.randomInt
import com.lanravik.pdkdke.uikkde.bandne.BaseActivity
import com.hbht.control.wxwnykq.R

/**
 * All screen state is powerOn, adapted and the index and count locals that the power key's dialog
 * callbacks capture.
 */
class RemoteControlActivity : BaseActivity() {

    /**
     * Starts false and changes only in togglePowerState, so every key shows the toast until power
     * has been toggled an odd number of times.
     */
    private var powerOn = false
    /**
     * Set true only by the dialog's confirm. After that, power presses skip the dialog and toggle
     * power directly; cancel writes false, so the dialog keeps appearing.
     */
    private var adapted = false
    @SuppressLint("ClickableViewAccessibility", "SetTextI18n")
    override fun bindListeners(bundle: Bundle?) {
        StatusBarUtils.applyStatusBarPadding(this, findViewById(R.id.rl_top))
        val brand = intent.getStringExtra("brand")
        var index = 1
        // Example: if randomInt returns 40 and brand is "Acme", the title starts as Acme(1/40); a
        // null brand shows as null(1/40) through the string template.
        val count = randomInt(25, 65)
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "$brand($index/$count)"
        //保存该设备
        val type= intent.getStringExtra("type")
        val deviceItem = if(type!!.contains("电视")){
            brand?.let { DeviceItem(2, "电视", 2131492939, it) }
        }else{
            brand?.let { DeviceItem(3, "机顶盒", 2131492962, it) }
        }
        // A null brand makes both branches return null, so in that case nothing is saved.
        deviceItem?.let { DeviceStorage.saveDevice(it) }
        val ivBack = findViewById<ImageView>(R.id.iv_back)
        // The top-bar back icon closes the screen, while iv_tv_back below is a remote key that
        // does not.
        ivBack.setOnClickListener {
            onBackClick(it)
        }
        // Each remote key calls a handler that returns true. This consumes ACTION_DOWN so the view
        // still receives the UP or CANCEL event that restores its artwork.
        val tvBack = findViewById<ImageView>(R.id.iv_tv_back)
        tvBack.setOnTouchListener {v,e->
            onBackTouch(v,e)
        }
        val tvMenu = findViewById<ImageView>(R.id.iv_tv_menu)
        tvMenu.setOnTouchListener {v,e->
            onMenuTouch(v,e)
        }
        val tvHome = findViewById<ImageView>(R.id.iv_tv_home)
        tvHome.setOnTouchListener {v,e->
            onHomeTouch(v,e)
        }
        val volumeUp = findViewById<ImageView>(R.id.iv_volume_up)
        volumeUp.setOnTouchListener {v,e->
            onVolumeUpTouch(v,e)
        }
        val volumeDown = findViewById<ImageView>(R.id.iv_volume_down)
        volumeDown.setOnTouchListener {v,e->
            onVolumeDownTouch(v,e)
        }
        // Mute is a RelativeLayout rather than an ImageView, and its handler changes that layout's
        // background.
        val mute = findViewById<RelativeLayout>(R.id.rl_mute)
        mute.setOnTouchListener {v,e->
            onMuteTouch(v,e)
        }
        val programUp = findViewById<ImageView>(R.id.iv_program_up)
        programUp.setOnTouchListener {v,e->
            onProgramUpTouch(v,e)
        }
        val programDown = findViewById<ImageView>(R.id.iv_program_down)
        programDown.setOnTouchListener {v,e->
            onProgramDownTouch(v,e)
        }
        val ok = findViewById<ImageView>(R.id.iv_tv_ok)
        ok.setOnTouchListener {v,e->
            onOkTouch(v,e)
        }
        val tvUp = findViewById<ImageView>(R.id.iv_tv_up)
        tvUp.setOnTouchListener {v,e->
            onUpTouch(v,e)
        }
        val tvDown = findViewById<ImageView>(R.id.iv_tv_down)
        tvDown.setOnTouchListener {v,e->
            onDownTouch(v,e)
        }
        val tvLeft = findViewById<ImageView>(R.id.iv_tv_left)
        tvLeft.setOnTouchListener {v,e->
            onLeftTouch(v,e)
        }
        val tvRight = findViewById<ImageView>(R.id.iv_tv_right)
        tvRight.setOnTouchListener {v,e->
            onRightTouch(v,e)
        }
        val power = findViewById<ImageView>(R.id.iv_power)
        // Unlike the other keys, power is handled inline because its callbacks need tvTitle, index
        // and count from this method.
        power.setOnTouchListener {_,e->
            when(e?.action){
                // On press, the dialog appears while adapted is false; otherwise power toggles at
                // once.
                MotionEvent.ACTION_DOWN->{
                    //未适配时弹出提示Dialog
                    if(!adapted){
                        // Each unadapted press creates a new dialog, and its callbacks update
                        // adapted, the title and index.
                        val dialog = PermissionDialog(this)
                        dialog.listener = object : PermissionDialog.Listener{
                            override fun onConfirm() {
                                // Confirm removes the counter from the title and flips powerOn,
                                // which starts false.
                                adapted = true
                                tvTitle.text = "$brand"
                                togglePowerState()
                            }
                            override fun cancel() {
                                adapted = false
                                // index stops at count. With count 40, the 39th cancel shows
                                // (40/40), and further cancels leave the title unchanged.
                                if(index < count){
                                    index++
                                }
                                tvTitle.text = "$brand($index/$count)"
                            }
                        }
                        dialog.show()
                    }else{
                        togglePowerState()
                    }

                    // The pressed image is set after the dialog opens or power toggles, so the key
                    // looks pressed in both branches.
                    power.setImageResource(2131493001)
                }
                MotionEvent.ACTION_UP->{
                    // UP and CANCEL both restore the released image, so an interrupted gesture
                    // does not leave the key looking pressed.
                    power.setImageResource(2131493000)
                }
                MotionEvent.ACTION_CANCEL->{
                    power.setImageResource(2131493000)
                }
            }
            // Returning true consumes ACTION_DOWN. Without it, the view would not receive the
            // later UP or CANCEL, and the pressed image would stay.
            true
        }
    }

    /**
     * Flips powerOn and gives the power label one of two colour resources to match. Called from
     * the dialog's confirm and from power presses once adapted is true.
     */
    fun togglePowerState() {
        powerOn = !powerOn
        if (powerOn){
            val tvPower = findViewById<TextView>(R.id.tv_power)
            tvPower.setTextColor(resources.getColor(2131034172))
        }else{
            val tvPower = findViewById<TextView>(R.id.tv_power)
            tvPower.setTextColor(resources.getColor(2131034188))
        }
    }

    override fun setupViews() {
    }

    /**
     * The layout is given as a raw resource number, not an R.layout reference.
     */
    override fun getLayoutId(): Int {
        return 2131427375
    }

    /**
     * Up, down, left, right and OK all follow this pattern and set the same rl_tv background, so
     * any of them highlights the same container. The handler's only effects are the toast while
     * powerOn is false and the background swap.
     */
    private fun onUpTouch(v: View?, e: MotionEvent?): Boolean {
        when(e?.action){
            MotionEvent.ACTION_DOWN->{
                if(!powerOn){
                    ToastUtils.showToast("请点击电源键进行适配")
                }
                findViewById<RelativeLayout>(R.id.rl_tv).setBackgroundResource(2131492883)
            }
            MotionEvent.ACTION_UP->{
                findViewById<RelativeLayout>(R.id.rl_tv).setBackgroundResource(2131492882)
            }
            MotionEvent.ACTION_CANCEL->{
                findViewById<RelativeLayout>(R.id.rl_tv).setBackgroundResource(2131492882)
            }
        }
        return true
    }

    /**
     * Program up and down both set the rv_program background, so either key changes the shared
     * container in the same way.
     */
    private fun onProgramUpTouch(v: View?, e: MotionEvent?): Boolean {
        when(e?.action){
            MotionEvent.ACTION_DOWN->{
                if(!powerOn){
                    ToastUtils.showToast("请点击电源键进行适配")
                }
                findViewById<RelativeLayout>(R.id.rv_program).setBackgroundResource(2131492878)
            }
            MotionEvent.ACTION_UP->{
                findViewById<RelativeLayout>(R.id.rv_program).setBackgroundResource(2131492877)
            }
            MotionEvent.ACTION_CANCEL->{
                findViewById<RelativeLayout>(R.id.rv_program).setBackgroundResource(2131492877)
            }
        }
        return true
    }

    /**
     * Changes the background of the mute layout itself, the same view this listener is attached
     * to.
     */
    private fun onMuteTouch(v: View?, event: MotionEvent?): Boolean {
        when(event?.action){
            MotionEvent.ACTION_DOWN->{
                if(!powerOn){
                    ToastUtils.showToast("请点击电源键进行适配")
                }
                findViewById<RelativeLayout>(R.id.rl_mute).setBackgroundResource(2131492875)
            }
            MotionEvent.ACTION_UP->{
                findViewById<RelativeLayout>(R.id.rl_mute).setBackgroundResource(2131492874)
            }
            MotionEvent.ACTION_CANCEL->{
                findViewById<RelativeLayout>(R.id.rl_mute).setBackgroundResource(2131492874)
            }
        }
        return true
    }

    /**
     * Identical to onProgramUpTouch; the two differ only in which view's listener calls them.
     */
    private fun onProgramDownTouch(v: View?, e: MotionEvent?): Boolean {
        when(e?.action){
            MotionEvent.ACTION_DOWN->{
                if(!powerOn){
                    ToastUtils.showToast("请点击电源键进行适配")
                }
                findViewById<RelativeLayout>(R.id.rv_program).setBackgroundResource(2131492878)
            }
            MotionEvent.ACTION_UP->{
                findViewById<RelativeLayout>(R.id.rv_program).setBackgroundResource(2131492877)
            }
            MotionEvent.ACTION_CANCEL->{
                findViewById<RelativeLayout>(R.id.rv_program).setBackgroundResource(2131492877)
            }
        }
        return true
    }

    /**
     * OK uses the same rl_tv backgrounds as the direction keys.
     */
    private fun onOkTouch(v: View?, e: MotionEvent?): Boolean {
        when(e?.action){
            MotionEvent.ACTION_DOWN->{
                if(!powerOn){
                    ToastUtils.showToast("请点击电源键进行适配")
                }
                findViewById<RelativeLayout>(R.id.rl_tv).setBackgroundResource(2131492883)
            }
            MotionEvent.ACTION_UP->{
                findViewById<RelativeLayout>(R.id.rl_tv).setBackgroundResource(2131492882)
            }
            MotionEvent.ACTION_CANCEL->{
                findViewById<RelativeLayout>(R.id.rl_tv).setBackgroundResource(2131492882)
            }
        }
        return true
    }

    /**
     * Same behaviour as onUpTouch, reached from iv_tv_down.
     */
    private fun onDownTouch(v: View?, e: MotionEvent?): Boolean {
        when(e?.action){
            MotionEvent.ACTION_DOWN->{
                if(!powerOn){
                    ToastUtils.showToast("请点击电源键进行适配")
                }
                findViewById<RelativeLayout>(R.id.rl_tv).setBackgroundResource(2131492883)
            }
            MotionEvent.ACTION_UP->{
                findViewById<RelativeLayout>(R.id.rl_tv).setBackgroundResource(2131492882)
            }
            MotionEvent.ACTION_CANCEL->{
                findViewById<RelativeLayout>(R.id.rl_tv).setBackgroundResource(2131492882)
            }
        }
        return true
    }

    /**
     * Same behaviour as onUpTouch, reached from iv_tv_left.
     */
    private fun onLeftTouch(v: View?, e: MotionEvent?): Boolean {
        when(e?.action){
            MotionEvent.ACTION_DOWN->{
                if(!powerOn){
                    ToastUtils.showToast("请点击电源键进行适配")
                }
                findViewById<RelativeLayout>(R.id.rl_tv).setBackgroundResource(2131492883)
            }
            MotionEvent.ACTION_UP->{
                findViewById<RelativeLayout>(R.id.rl_tv).setBackgroundResource(2131492882)
            }
            MotionEvent.ACTION_CANCEL->{
                findViewById<RelativeLayout>(R.id.rl_tv).setBackgroundResource(2131492882)
            }
        }
        return true
    }

    /**
     * Same behaviour as onUpTouch, reached from iv_tv_right.
     */
    private fun onRightTouch(v: View?, e: MotionEvent?): Boolean {
        when(e?.action){
            MotionEvent.ACTION_DOWN->{
                if(!powerOn){
                    ToastUtils.showToast("请点击电源键进行适配")
                }
                findViewById<RelativeLayout>(R.id.rl_tv).setBackgroundResource(2131492883)
            }
            MotionEvent.ACTION_UP->{
                findViewById<RelativeLayout>(R.id.rl_tv).setBackgroundResource(2131492882)
            }
            MotionEvent.ACTION_CANCEL->{
                findViewById<RelativeLayout>(R.id.rl_tv).setBackgroundResource(2131492882)
            }
        }
        return true
    }

    /**
     * Closes this activity; v is not used.
     */
    private fun onBackClick(v: View?) {
        finish()
    }

    /**
     * Menu, home and back change their own ImageView's image instead of a container background.
     */
    private fun onMenuTouch(v: View?, e: MotionEvent?): Boolean {
        when(e?.action){
            MotionEvent.ACTION_DOWN->{
                if(!powerOn){
                    ToastUtils.showToast("请点击电源键进行适配")
                }
                findViewById<ImageView>(R.id.iv_tv_menu).setImageResource(2131493041)
            }
            MotionEvent.ACTION_UP->{
                findViewById<ImageView>(R.id.iv_tv_menu).setImageResource(2131493040)
            }
            MotionEvent.ACTION_CANCEL->{
                findViewById<ImageView>(R.id.iv_tv_menu).setImageResource(2131493040)
            }
        }
        return true
    }

    /**
     * Looks up iv_tv_home again instead of using v, so it depends on that id matching the view it
     * is attached to.
     */
    private fun onHomeTouch(v: View?, e: MotionEvent?): Boolean {
        when(e?.action){
            MotionEvent.ACTION_DOWN->{
                if(!powerOn){
                    ToastUtils.showToast("请点击电源键进行适配")
                }
                findViewById<ImageView>(R.id.iv_tv_home).setImageResource(2131493038)
            }
            MotionEvent.ACTION_UP->{
                findViewById<ImageView>(R.id.iv_tv_home).setImageResource(2131493037)
            }
            MotionEvent.ACTION_CANCEL->{
                findViewById<ImageView>(R.id.iv_tv_home).setImageResource(2131493037)
            }
        }
        return true
    }

    /**
     * Volume up and down both set the rv_volume background, so either key highlights the same
     * container.
     */
    private fun onVolumeUpTouch(v: View?, e: MotionEvent?): Boolean {
        when(e?.action){
            MotionEvent.ACTION_DOWN->{
                if(!powerOn){
                    ToastUtils.showToast("请点击电源键进行适配")
                }
                findViewById<RelativeLayout>(R.id.rv_volume).setBackgroundResource(2131492887)
            }
            MotionEvent.ACTION_UP->{
                findViewById<RelativeLayout>(R.id.rv_volume).setBackgroundResource(2131492886)
            }
            MotionEvent.ACTION_CANCEL->{
                findViewById<RelativeLayout>(R.id.rv_volume).setBackgroundResource(2131492886)
            }
        }
        return true
    }

    /**
     * Same behaviour as onVolumeUpTouch.
     */
    private fun onVolumeDownTouch(v: View?, e: MotionEvent?): Boolean {
        when(e?.action){
            MotionEvent.ACTION_DOWN->{
                if(!powerOn){
                    ToastUtils.showToast("请点击电源键进行适配")
                }
                findViewById<RelativeLayout>(R.id.rv_volume).setBackgroundResource(2131492887)
            }
            MotionEvent.ACTION_UP->{
                findViewById<RelativeLayout>(R.id.rv_volume).setBackgroundResource(2131492886)
            }
            MotionEvent.ACTION_CANCEL->{
                findViewById<RelativeLayout>(R.id.rv_volume).setBackgroundResource(2131492886)
            }
        }
        return true
    }

    /**
     * Handles the remote's back key, which only changes artwork and may show the toast; only the
     * top-bar icon closes the screen.
     */
    private fun onBackTouch(v: View?, e: MotionEvent?): Boolean {
        when(e?.action){
            MotionEvent.ACTION_DOWN->{
                if(!powerOn){
                    ToastUtils.showToast("请点击电源键进行适配")
                }
                findViewById<ImageView>(R.id.iv_tv_back).setImageResource(2131493035)
            }
            MotionEvent.ACTION_UP->{
                findViewById<ImageView>(R.id.iv_tv_back).setImageResource(2131493034)
            }
            MotionEvent.ACTION_CANCEL->{
                findViewById<ImageView>(R.id.iv_tv_back).setImageResource(2131493034)
            }
        }
        return true
    }

}
