/*
 * Runs a phone-number and SMS-code login screen. The get-code button checks the network and the
 * phone number, asks the view model to send a code, and starts a main-thread countdown that blocks
 * resending. The login button checks the agreement box, the phone, a 4-digit code and the network.
 * It then logs in with the token stored under "login_token", or first fetches a token through
 * touristLogin and logs in once that token is stored. View model results come back through
 * LiveData observers: a success saves the login state and closes the screen, and an error
 * mentioning token expiry fetches a new token, which retries the login.
 */
package com.app.feature.ui.login

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextPaint
import android.text.TextWatcher
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.net.api.ApiClientConfig
import app.util.DeviceUtils
import app.util.KvStore
import app.util.NetworkUtils
import app.util.StatusBarUtils
import app.util.ThrottledClicks
import app.util.ToastUtils
import app.util.common.isValidPhoneNumber
import app.web.launcher.WebLauncher
import com.lanravik.pdkdke.uikkde.bandne.BaseVmActivity
import com.hbht.control.wxwnykq.R
import com.velretix.vncmjd.apddke.LoginUser
import com.velretix.vncmjd.apddke.TaggedData
import com.base.common.util.SpanTextBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.androidx.viewmodel.ext.android.getViewModel

class LoginActivity : BaseVmActivity<SmsLoginViewModel>() {

    /**
     * Message id for countdown ticks; handleMessage ignores any message with another what value.
     */
    val countdownWhat = 1
    /**
     * Seconds left on the countdown, reset to 60 before each start. Each tick decrements first, so
     * the first label shown is 59s.
     */
    var countdownSeconds = 60
    /**
     * Gate read by the get-code action. It is false while ticks remain and true again once the
     * count reaches zero.
     */
    var canResend = true
    /**
     * Runs on the main looper so handleMessage can update views directly. Each tick reschedules
     * itself 1000 ms later while the count stays above zero. Starting from 60, ticks show 59 down
     * to 1, and the tick that reaches 0 restores the plain label and the darker color.
     */
    private val countdownHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what != countdownWhat) return
            countdownSeconds--
            if (countdownSeconds > 0) {
                canResend = false
                sendEmptyMessageDelayed(countdownWhat, 1000)
                findViewById<TextView>(R.id.tv_get_sms).text = "重新获取（${countdownSeconds}s）"
                findViewById<TextView>(R.id.tv_get_sms).setTextColor(Color.parseColor("#CCCCCC"))
            } else {
                canResend = true
                // Clears every pending message on this handler, so no further tick is left queued
                // once the countdown ends.
                removeCallbacksAndMessages(null)
                findViewById<TextView>(R.id.tv_get_sms).text = "重新获取"
                findViewById<TextView>(R.id.tv_get_sms).setTextColor(Color.parseColor("#383838"))
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_login_layout

    override fun createViewModel(): SmsLoginViewModel =
        getViewModel(SmsLoginViewModel::class)

    /**
     * Observers are tied to this activity's lifecycle, so results only arrive while the screen is
     * active.
     */
    override fun initObserver() {
        mViewModel.loginResult.observe(this) { onLoginResult(it) }
        mViewModel.errorMessage.observe(this) { onMessageChanged(it) }
        mViewModel.sendSmsResult.observe(this) { onSmsSent(it) }
    }

    override fun bindListeners(savedInstanceState: Bundle?) {
        KvStore.putValue("isFirst4", true)

        StatusBarUtils.applyStatusBarPadding(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtils.setLightStatusBar(this, true)

        // Registration needs at least one @Subscribe method, which onEvent provides; onDestroy
        // undoes it.
        EventBus.getDefault().register(this)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClicked(it) }

        // The agreement box starts unchecked each time, so login is refused until the user taps
        // it.
        findViewById<ImageView>(R.id.iv_select_agree).isSelected = false
        val builder = SpanTextBuilder.of(findViewById<TextView>(R.id.tv_agreement))
        builder.append("登录即表示同意")
        builder.append("《用户协议》")
        builder.setColor(Color.parseColor("#4989FF"))
        // Each clickable part opens a web page through WebLauncher with a page key and title.
        // updateDrawState paints the text with R.color.c383838 and turns the underline off.
        builder.setClickableSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebLauncher.startWebActivity(this@LoginActivity, "user_agreement", "用户协议", 0)
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.c383838)
                ds.isUnderlineText = false
            }
        })
        builder.append("和")
        builder.append("《隐私政策》")
        builder.setColor(Color.parseColor("#4989FF"))
        builder.setClickableSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                WebLauncher.startWebActivity(this@LoginActivity, "privacy_agreement", "隐私协议", 0)
            }
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.c383838)
                ds.isUnderlineText = false
            }
        })
        builder.build()

        findViewById<ImageView>(R.id.iv_select_agree).setOnClickListener { onAgreeToggleClicked(it) }

        // Checks run in this order: network, then phone (exactly 11 characters and
        // isValidPhoneNumber), then the resend gate. The phone text is not trimmed here, so a
        // trailing space makes the length 12 and fails.
        ThrottledClicks.setOnThrottledClickListener(findViewById<TextView>(R.id.tv_get_sms), object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.showToast("网络请求错误，请检查网络状态")
                    return
                }
                if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11 ||
                    !isValidPhoneNumber(findViewById<EditText>(R.id.et_phone).text.toString())
                ) {
                    ToastUtils.showToast("请输入正确的手机号码")
                    return
                }
                if (!canResend) return

                val params = mutableMapOf<String, Any>()
                params["reqAppSource"] = "wxwnykq"
                params["deviceId"] = DeviceUtils.getDeviceId()
                // The third argument "login" is passed through to the view model unchanged.
                mViewModel.getSMS(params, findViewById<EditText>(R.id.et_phone).text.toString(), "login")
                // The countdown starts as soon as the request is issued, without waiting for
                // sendSmsResult, so it also runs when sending fails.
                countdownSeconds = 60
                countdownHandler.sendEmptyMessage(countdownWhat)
                findViewById<EditText>(R.id.et_sms).requestFocus()
            }
        })

        // Checks run in this order: agreement, phone, a code of exactly 4 characters, then
        // network. Each failed check stops the action with a toast; isAgreementChecked shows its
        // own toast.
        ThrottledClicks.setOnThrottledClickListener(findViewById<TextView>(R.id.tv_btn), object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                if (!isAgreementChecked()) return
                if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11 ||
                    !isValidPhoneNumber(findViewById<EditText>(R.id.et_phone).text.toString())
                ) {
                    ToastUtils.showToast("请输入正确的手机号码")
                    return
                }
                if (findViewById<EditText>(R.id.et_sms).text.toString().length != 4) {
                    ToastUtils.showToast("请输入正确的验证码")
                    return
                }
                if (!NetworkUtils.isNetworkAvailable()) {
                    ToastUtils.showToast("网络请求错误，请检查网络状态")
                    return
                }

                // Without a stored token, one is fetched first and the login follows
                val existingToken = KvStore.getString("login_token")
                if (existingToken.isNullOrEmpty()) {
                    fetchToken()
                } else {
                    doLogin()
                }
            }
        })

        // Login button enabled state listeners
        findViewById<EditText>(R.id.et_phone).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Every edit to either field recomputes the login button's enabled state.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateLoginButton()
            }
        })
        findViewById<EditText>(R.id.et_sms).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                updateLoginButton()
            }
        })
    }

    /**
     * Enables the login button only when the trimmed phone has 11 characters and passes
     * isValidPhoneNumber, and the trimmed code has 4. For example, a 10-character phone keeps the
     * button disabled whatever the code is.
     */
    private fun updateLoginButton() {
        val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
        val sms = findViewById<EditText>(R.id.et_sms).text.toString().trim()
        findViewById<TextView>(R.id.tv_btn).isEnabled =
            phone.length == 11 && isValidPhoneNumber(phone) && sms.length == 4
    }

    override fun setupViews() {}

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onAgreeToggleClicked(view: View) {
        // The image's selected state doubles as the agreement flag read by isAgreementChecked.
        val selected = findViewById<ImageView>(R.id.iv_select_agree).isSelected
        findViewById<ImageView>(R.id.iv_select_agree).isSelected = !selected
    }

    /**
     * Returns the selected state of the agreement box. When it is unchecked, it also shows a
     * toast, so callers only need to return.
     */
    fun isAgreementChecked(): Boolean {
        if (!findViewById<ImageView>(R.id.iv_select_agree).isSelected) {
            ToastUtils.showToast("登录需要同意用户协议")
        }
        return findViewById<ImageView>(R.id.iv_select_agree).isSelected
    }

    /**
     * The result value is not inspected; any emitted value shows the success toast.
     */
    private fun onSmsSent(result: Any?) {
        ToastUtils.showToast("短信发送成功")
    }

    /**
     * Null results are ignored. On success it stores the token, the login flag and the trimmed
     * phone, posts TaggedData("isLogin"), returns result code 200 to the caller and closes the
     * screen.
     */
    private fun onLoginResult(loginUser: LoginUser?) {
        if (loginUser == null) return
        KvStore.putValue("login_token", loginUser.token)
        KvStore.putValue("is_login", true)
        KvStore.putValue("login_phone", findViewById<EditText>(R.id.et_phone).text.toString().trim())
        EventBus.getDefault().post(TaggedData("isLogin"))
        setResult(200)
        finish()
    }

    private fun onMessageChanged(message: String?) {
        // A message containing the token-expiry text triggers fetchToken. On success, fetchToken
        // stores a new token and calls doLogin, so the login is retried. Other non-empty messages
        // are shown as toasts, and null or empty ones are ignored.
        if (!message.isNullOrEmpty() && message.contains("token过期")) {
            fetchToken()
        } else if (!message.isNullOrEmpty()) {
            ToastUtils.showToast(message)
        }
    }

    /**
     * The device id is sent under both deviceId and reqimei. The stored token is added only when
     * it is non-empty; otherwise the request goes without one.
     */
    private fun doLogin() {
        val params = mutableMapOf<String, Any>()
        params["deviceId"] = DeviceUtils.getDeviceId()
        params["reqAppSource"] = "wxwnykq"
        params["reqimei"] = DeviceUtils.getDeviceId()
        if (!KvStore.getString("login_token").isNullOrEmpty()) {
            params["token"] = KvStore.getString("login_token")
        }
        mViewModel.login(
            params,
            findViewById<EditText>(R.id.et_phone).text.toString(),
            findViewById<EditText>(R.id.et_sms).text.toString()
        )
    }

    private fun fetchToken() {
        val params = mutableMapOf<String, Any>()
        // This request uses the key appSource, while doLogin and the SMS request use reqAppSource.
        params["appSource"] = "wxwnykq"
        params["reqimei"] = DeviceUtils.getDeviceId()
        if (!KvStore.getString("login_token").isNullOrEmpty()) {
            params["token"] = KvStore.getString("login_token")
        }

        // Launched on the main dispatcher, so the toasts and doLogin run on the main thread. A
        // failure of the call itself shows the network toast and ends the coroutine.
        CoroutineScope(Dispatchers.Main).launch {
            val response = try {
                ApiClientConfig(1).service.touristLogin(params, DeviceUtils.getDeviceId())
            } catch (e: Exception) {
                ToastUtils.showToast("网络请求错误，请检查网络状态")
                return@launch
            }
            try {
                // Only a 200 with data stores the token and goes on to log in. Other responses show
                // the server's message.
                if (response.code == 200 && response.data != null) {
                    KvStore.putValue("login_token", response.data!!.token)
                    doLogin()
                } else {
                    ToastUtils.showToast(response.message)
                }
            } catch (e: Exception) {}
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: TaggedData) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering here balances the register call in bindListeners.
        EventBus.getDefault().unregister(this)
        // Stops the countdown, so no tick touches this finished screen.
        countdownHandler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        // Sets isFirst_main to true on every pause, including the pause that comes before finish
        // after a successful login.
        KvStore.putValue("isFirst_main", true)
    }
}
