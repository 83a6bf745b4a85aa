/*
 * Builds the settings screen: loadData wires the push switch, the version label and version check,
 * feedback, about, the agreement pages, consent revocation and account deletion, while
 * bindListeners sets up the status bar, back button, record-number link and login/logout row. Most
 * taps go through ThrottledClicks and then runAfterLogin before acting. Consent revocation and
 * account deletion both post logoutTask on the main-thread handler 3000 ms later; it wipes stored
 * login, push, agreement and device state and finishes every activity in ActivityStack. The
 * version check runs on an IO coroutine held in versionCheckJob, which onDestroy cancels.
 */
package com.ixsavo.app.ui.mine

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.common.attachViewGroupWithDefaults
import app.util.common.isLoggedIn
import app.util.common.isLoginRequiredError
import app.util.common.maskPhoneNumber
import app.util.common.runAfterLogin
import app.util.common.showToastOnMain
import app.config.AgreementStore
import app.device.home.DeviceStorage
import app.web.launcher.WebLauncher
import app.net.api.ApiClientConfig
import app.privacy.dialog.view.ConfirmDialog
import app.privacy.dialog.RevokeConsentDialog
import app.privacy.dialog.view.UpdateDialog
import app.util.ActivityStack
import app.util.AppUtils
import app.util.ChannelUtils
import app.util.KvStore
import app.util.NetworkUtils
import app.util.PrefsStore
import app.util.StatusBarUtils
import app.util.ThrottledClicks
import app.util.VersionUtils
import com.google.gson.Gson
import com.hbht.control.wxwnykq.R
import com.lanravik.pdkdke.uikkde.bandne.BaseActivity
import com.app.feature.ui.login.LoginActivity
import com.velretix.vncmjd.apddke.ChannelConfig
import com.velretix.vncmjd.apddke.VersionInfo
import com.umeng.analytics.MobclickAgent
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity

/**
 * 设置页：推送开关、检查更新、意见反馈、关于我们、用户协议/隐私/SDK 清单/信息收集清单网页入口、
 * 撤销协议（RevokeConsentDialog）、账号注销（两次 ConfirmDialog 确认）、退出登录。
 */
class SettingsActivity : BaseActivity() {
    override fun getLayoutId(): Int = 2131427361

    /**
     * Created on the first tap of the account-deletion row and reused afterwards; its confirm only
     * opens unregisterDialog, the second confirmation step.
     */
    private var confirmDialog: ConfirmDialog? = null
    private var updateDialog: UpdateDialog? = null
    /**
     * Second deletion confirmation, built as ConfirmDialog(this, 1) in showUnregisterDialog and
     * reused; its confirm schedules logoutTask.
     */
    private var unregisterDialog: ConfirmDialog? = null
    private var revokeConsentDialog: RevokeConsentDialog? = null

    // 协程任务引用，统一在 onDestroy 取消
    private var versionCheckJob: Job? = null
    private var versionJob: Job? = null

    /**
     * One shared Runnable instance, posted by both consent revocation and account deletion, so the
     * handler holds the same task in both cases.
     */
    private val logoutTask = Runnable { performLogout() }

    private val handler = Handler(Looper.getMainLooper())

    /** 重置本地状态并关闭所有页面 */
    private fun performLogout() {
        // Clears every pending handler message first, so if confirm was tapped twice and
        // logoutTask was queued twice, the second copy never runs after the activities are closed.
        handler.removeCallbacksAndMessages(null)
        // The reset covers the push preference, the agreement flag, the three login keys and
        // stored devices, so the app no longer records consent or a login.
        PrefsStore.getInstance().putValue("isPush", false)
        AgreementStore.setAgreed(false)
        KvStore.putValue("is_login", false)
        KvStore.putValue("login_token", "")
        KvStore.putValue("login_phone", "")
        DeviceStorage.clearDevices()
        // Closing every activity in the stack comes last, after all stores have been reset.
        ActivityStack.getInstance().finishAll()
    }

    override fun loadData() {
        // 推送开关
        val pushSwitch = findViewById<CheckBox>(R.id.iv_switch)
        // The stored flag defaults to false, and the cast assumes PrefsStore returns a Boolean for
        // this key. Setting isChecked before the listener is attached keeps this initial value
        // from being written back.
        pushSwitch.isChecked = PrefsStore.getInstance()
            .getValue("isPush", false) as Boolean
        pushSwitch.setOnCheckedChangeListener { _, isChecked ->
            runAfterLogin {
                PrefsStore.getInstance().putValue("isPush", isChecked)
            }
        }

        // 显示当前版本号
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        // Shows the installed versionName with a V prefix, e.g. 2.1.0 is displayed as V2.1.0.
        findViewById<TextView>(R.id.tv_code).text = "V" + packageInfo.versionName

        // 检查最新版本（调接口拉取版本信息）
        ThrottledClicks.setOnThrottledClickListener(findViewById(R.id.cl_version), object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                MobclickAgent.onEvent(this@SettingsActivity, "jcgx")
                runAfterLogin {
                    // The request names this app and its channel and asks for the
                    // version_message_info config entry, whose configValue is parsed below as
                    // VersionInfo JSON.
                    val channelConfig = ChannelConfig().apply {
                        appSource = "wxwnykq"
                        channelName = ChannelUtils.getChannel(this@SettingsActivity)
                        configKey = "version_message_info"
                    }
                    // Without a network no coroutine starts, and only the connection-failure toast
                    // is shown.
                    if (NetworkUtils.isNetworkAvailable()) {
                        // The job is kept in versionCheckJob so that onDestroy can cancel a request
                        // still in flight.
                        versionCheckJob = CoroutineScope(Dispatchers.IO).launch {
                            try {
                                val apiResponse = ApiClientConfig(1).service.listConfigInfo(channelConfig)
                                val configItem = apiResponse.data
                                // Outcomes: the update dialog appears only when code is 200, data
                                // and configValue are present, status is 1, versionId is non-null
                                // and VersionUtils.isOlderThan(installed, versionId) holds. Status
                                // 1 with a null VersionInfo or versionId ends with no message.
                                // Every other path shows the up-to-date toast, except where
                                // isLoginRequiredError matches the code and message, which shows
                                // nothing.
                                if (apiResponse.code == 200 && configItem != null) {
                                    val configValue = configItem.configValue
                                    if (!configValue.isNullOrEmpty()) {
                                        // A malformed configValue throws here and ends in the
                                        // catch, which reports the check as failed.
                                        val versionInfo = Gson().fromJson(configValue, VersionInfo::class.java)
                                        // Only status 1 leads to a version comparison; any other
                                        // status goes straight to the up-to-date toast below.
                                        if (configItem.status == 1) {
                                            val versionName = versionInfo?.versionId
                                            if (versionInfo != null && versionName != null) {
                                                if (VersionUtils.isOlderThan(AppUtils.getAppVersionName(), versionName)) {
                                                    // A null versionBody, downloadUrl or mustUpdate
                                                    // throws at its !!. The catch reports that as a
                                                    // failed check.
                                                    withContext(Dispatchers.Main) {
                                                        // This block runs on Dispatchers.IO, so the dialog
                                                        // is built and shown on the main thread, and its
                                                        // reference is kept in updateDialog.
                                                        updateDialog = UpdateDialog(this@SettingsActivity,
                                                            versionName, versionInfo.versionBody!!,
                                                            versionInfo.downloadUrl!!, versionInfo.mustUpdate!!)
                                                        updateDialog!!.show()
                                                    }
                                                } else {
                                                    showToastOnMain("您已是最新版本")
                                                }
                                            }
                                            // Leaves the coroutine so the fall-through toast below
                                            // is not shown as well.
                                            return@launch
                                        }
                                        showToastOnMain("您已是最新版本")
                                        return@launch
                                    }
                                    // Reached when configValue is null or empty.
                                    if (!isLoginRequiredError(apiResponse.code, apiResponse.message)) {
                                        showToastOnMain("您已是最新版本")
                                    }
                                } else if (!isLoginRequiredError(apiResponse.code, apiResponse.message)) {
                                    showToastOnMain("您已是最新版本")
                                }
                            } catch (e: CancellationException) {
                                // Cancelled in onDestroy: the check stops without a toast.
                                throw e
                            } catch (e: Exception) {
                                // Network, HTTP and JSON parsing errors all end here with the same
                                // failure toast.
                                showToastOnMain("检查更新失败")
                            }
                        }
                    } else {
                        showToastOnMain("网络连接失败")
                    }
                }
            }
        })

        // 意见反馈
        ThrottledClicks.setOnThrottledClickListener(findViewById(R.id.cl_opinion), object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                MobclickAgent.onEvent(this@SettingsActivity, "feedback")
                runAfterLogin {
                    startActivity<FeedbackActivity>()
                }
            }
        })

        // 关于我们
        ThrottledClicks.setOnThrottledClickListener(findViewById(R.id.cl_about), object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                MobclickAgent.onEvent(this@SettingsActivity, "about")
                runAfterLogin {
                    startActivity<AboutActivity>()
                }
            }
        })

        // 用户协议
        ThrottledClicks.setOnThrottledClickListener(findViewById(R.id.rl_xy), object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                MobclickAgent.onEvent(this@SettingsActivity, "user_agreement")
                runAfterLogin {
                    // The trailing 0 is passed only for the user agreement and privacy pages; the
                    // SDK list and the information list use the shorter overload.
                    WebLauncher.startWebActivity(this@SettingsActivity, "user_agreement", "用户协议", 0)
                }
            }
        })

        // 隐私协议
        ThrottledClicks.setOnThrottledClickListener(findViewById(R.id.cl_privacy), object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                MobclickAgent.onEvent(this@SettingsActivity, "privacy")
                runAfterLogin {
                    WebLauncher.startWebActivity(this@SettingsActivity, "privacy_agreement", "隐私协议", 0)
                }
            }
        })

        // 第三方SDK列表
        ThrottledClicks.setOnThrottledClickListener(findViewById(R.id.rl_sdk), object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                runAfterLogin {
                    WebLauncher.startWebActivity(this@SettingsActivity, "sdk_list_agreement", "第三方SDK列表")
                }
            }
        })

        // 收集个人信息明示清单
        ThrottledClicks.setOnThrottledClickListener(findViewById(R.id.rl_detailed), object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                runAfterLogin {
                    WebLauncher.startWebActivity(this@SettingsActivity, "detailed_list_agreement", "收集个人信息明示清单")
                }
            }
        })

        // 撤销协议
        ThrottledClicks.setOnThrottledClickListener(findViewById(R.id.rl_delete_user), object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                runAfterLogin {
                    MobclickAgent.onEvent(this@SettingsActivity, "cxxy")
                    // The dialog is created once, and its confirm listener is set again on each
                    // tap before it is shown.
                    if (revokeConsentDialog == null) {
                        revokeConsentDialog = RevokeConsentDialog(this@SettingsActivity)
                    }
                    revokeConsentDialog!!.setConfirmListener(object : RevokeConsentDialog.ConfirmListener {
                        override fun onConfirm() {
                            Toast.makeText(this@SettingsActivity, "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                            // Logout runs 3000 ms later on the main thread, matching the 3s stated
                            // in the toast.
                            handler.postDelayed(logoutTask, 3000)
                        }
                    })
                    revokeConsentDialog!!.show()
                }
            }
        })

        // 账号注销（vivo 渠道隐藏）
        val channel = ChannelUtils.getChannel(this)
        // Any channel name containing this substring hides the deletion row. The listener below is
        // still attached, but a GONE view cannot be tapped.
        if (channel.contains("vivo")) {
            findViewById<RelativeLayout>(R.id.rl_account_unregist).visibility = View.GONE
        }

        ThrottledClicks.setOnThrottledClickListener(findViewById(R.id.rl_account_unregist), object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                runAfterLogin {
                    if (confirmDialog == null) {
                        confirmDialog = ConfirmDialog(this@SettingsActivity, 0)
                    }
                    confirmDialog!!.setConfirmListener(object : ConfirmDialog.ConfirmListener {
                        override fun onConfirm() {
                            // Deletion needs two confirmations: this first dialog only opens the
                            // second one.
                            showUnregisterDialog()
                        }
                    })
                    confirmDialog!!.show()
                }
            }
        })
    }

    override fun setupViews() {
    }

    override fun bindListeners(savedInstanceState: Bundle?) {
        val fyMine = findViewById<FrameLayout>(R.id.fy_mine)
        attachViewGroupWithDefaults(fyMine)
        val rlTop = findViewById<ConstraintLayout>(R.id.rl_top)
        StatusBarUtils.applyStatusBarPadding(this, rlTop)
        StatusBarUtils.setLightStatusBar(this, false)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        val recordNumberView = findViewById<TextView>(R.id.tv_setting_bah)
        // Underline is added to the paint's other flags.
        recordNumberView.paint.flags = recordNumberView.paint.flags or Paint.UNDERLINE_TEXT_FLAG
        ThrottledClicks.setOnThrottledClickListener(recordNumberView, object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                runAfterLogin {
                    // Opens the public filing-record query page in a web screen titled 备案.
                    WebLauncher.startTitledWebActivity(this@SettingsActivity,
                        "https://beian.miit.gov.cn/#/Integrated/recordQuery", "备案")
                }
            }
        })

        // Sets the phone text and logout visibility for the current login state before the logout
        // listener is attached.
        updateLoginViews()

        ThrottledClicks.setOnThrottledClickListener(findViewById(R.id.tv_logout), object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                runAfterLogin {
                    // Logging out here clears only the three login keys and refreshes the views;
                    // unlike performLogout, it keeps push, agreement and device data and leaves
                    // the screen open. When not logged in, the same tap starts LoginActivity with
                    // request code 100.
                    if (isLoggedIn()) {
                        KvStore.putValue("is_login", false)
                        KvStore.putValue("login_token", "")
                        KvStore.putValue("login_phone", "")
                        updateLoginViews()
                    } else {
                        startActivityForResult(Intent(this@SettingsActivity, LoginActivity::class.java), 100)
                    }
                }
            }
        })

        // Tapping the avatar does nothing when already logged in; otherwise it starts the login
        // screen with request code 100.
        ThrottledClicks.setOnThrottledClickListener(findViewById(R.id.iv_user_heart), object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                runAfterLogin {
                    if (!isLoggedIn()) {
                        startActivityForResult(Intent(this@SettingsActivity, LoginActivity::class.java), 100)
                    }
                }
            }
        })
    }

    private fun updateLoginViews() {
        if (isLoggedIn()) {
            findViewById<TextView>(R.id.tv_logout).visibility = View.VISIBLE
            // An empty or missing phone leaves tv_phone with whatever text it already had.
            val phone = KvStore.getString("login_phone")
            if (!phone.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tv_phone).text = maskPhoneNumber(KvStore.getString("login_phone"))
            }
        } else {
            findViewById<TextView>(R.id.tv_phone).text = "点击头像登录"
            findViewById<TextView>(R.id.tv_logout).visibility = View.GONE
        }
    }

    /**
     * Second confirmation step, called from confirmDialog's listener. It uses the same create-once
     * pattern and schedules logoutTask on confirm.
     */
    fun showUnregisterDialog() {
        if (unregisterDialog == null) {
            unregisterDialog = ConfirmDialog(this, 1)
        }
        unregisterDialog!!.setConfirmListener(object : ConfirmDialog.ConfirmListener {
            override fun onConfirm() {
                Toast.makeText(this@SettingsActivity, "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                handler.postDelayed(logoutTask, 3000)
            }
        })
        unregisterDialog!!.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 100, used by both login launches, together with result code 200
        // refreshes the views; any other result leaves them unchanged.
        if (requestCode == 100 && resultCode == 200) {
            updateLoginViews()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // 取消协程任务
        versionCheckJob?.cancel()
        versionJob?.cancel()
    }
}
