/*
 * Collects a feedback category, free-text content and an 11-digit phone number, checks them on
 * submit, packs them into a FeedbackBean and passes it to FeedbackViewModel.getFeedback.
 * BaseVmActivity builds the view model and observes feedbackResult before bindListeners wires the
 * views, so any result that reaches onMessageReceived shows a toast and closes the screen. The
 * radio-group listener keeps feedbackType current, and onCommitClick reads it at submit time. A
 * separate dialog, created once and then reused, lets the user copy a fixed contact string to the
 * clipboard.
 */
package com.ixsavo.app.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import app.util.DeviceUtils
import app.util.AppUtils
import app.util.KvStore
import app.util.StatusBarUtils
import app.util.StringUtils
import app.util.ToastUtils
import app.util.common.isValidPhoneNumber
import com.lanravik.pdkdke.uikkde.bandne.BaseVmActivity
import com.hbht.control.wxwnykq.R
import com.velretix.vncmjd.apddke.FeedbackBean
import com.lorribex.mcmksk.commdke.FeedbackViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel

class FeedbackActivity : BaseVmActivity<FeedbackViewModel>() {
    /**
     * Stays null until the first showQqDialog call, and that same instance is reused afterwards.
     */
    private var feedbackDialog: Dialog? = null

    override fun setupViews() {}

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun bindListeners(bundle: Bundle?) {
        // Set to true each time the screen is created, before any view is touched.
        KvStore.putValue("isFirst4", true)
        StatusBarUtils.applyStatusBarPadding(this, findViewById<ConstraintLayout>(R.id.rl_top))
        // Runs after the base class's ImmersionBar setup in setStatusBar, so its settings are
        // applied last.
        StatusBarUtils.setStatusBarDefault(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v: View ->
            onBackIconClick(
                v
            )
        }


        findViewById<EditText>(R.id.et_idea).addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the field's full length rather than the changed range. Every edit that
                // leaves 200 or more characters shows the toast, including a deletion from 201
                // down to 200. It only warns and never trims the text.
                if (findViewById<EditText>(R.id.et_idea).text.length >= 200) {
                    ToastUtils.showToast("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(editable: Editable) {
            }

        })

        findViewById<EditText>(R.id.et_phone).addTextChangedListener(PhoneTextWatcher())

    findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener(
      android.widget.RadioGroup.OnCheckedChangeListener { group, checkedId -> this.onFeedbackTypeChanged(group, checkedId) })

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v: View -> onBackClick(v) }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener { v: View -> onCommitClick(v) }
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener { v: View -> onContactServiceClick(v) }
    }

    override fun initObserver() {
        // Observed with this activity as lifecycle owner. Every emitted value, whatever its
        // content, is shown as a toast and then the screen finishes.
        mViewModel.feedbackResult.observe(this) {
            it.let {
                onMessageReceived(it)
            }
        }
    }

    override fun createViewModel(): FeedbackViewModel {
        return getViewModel(FeedbackViewModel::class, null, null)
    }

    /**
     * Defaults to 1, which matches rb_jy, and is what gets submitted if the user never changes the
     * selection. The listener maps rb_ts to 2, rb_gz to 3 and rb_qt to 99.
     */
    private var feedbackType = 1
    fun onBackIconClick(view: View) {
        finish()
    }

    fun onBackClick(view: View) {
        finish()
    }

    /**
     * An unknown checkedId falls to the else branch and leaves both feedbackType and the colours
     * unchanged.
     */
    fun onFeedbackTypeChanged(group: RadioGroup, checkedId: Int) {
        // 记录反馈类型，并将选中项换成高亮色
        when (checkedId) {
            R.id.rb_jy -> {
                feedbackType = 1
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.base_blue))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.gray_999))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.gray_999))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.gray_999))
            }

            R.id.rb_ts -> {
                feedbackType = 2
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.gray_999))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.base_blue))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.gray_999))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.gray_999))
            }

            R.id.rb_gz -> {
                feedbackType = 3
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.gray_999))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.gray_999))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.base_blue))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.gray_999))
            }

            R.id.rb_qt -> {
                feedbackType = 99
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.gray_999))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.gray_999))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.gray_999))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.base_blue))
            }
            else -> {}
        }
    }

    fun onDialogCancelClick(view: View) {
        // This can only be reached from the dialog's own cancel view, which exists only after
        // showQqDialog has created feedbackDialog, so the non-null assertion holds here.
        feedbackDialog!!.dismiss()
    }

    fun onContactServiceClick(view: View) {
        showQqDialog()
    }

    fun onCommitClick(view: View) {
        // Checks the raw, untrimmed text. Anything not exactly 11 characters long, or rejected by
        // isValidPhoneNumber, stops here; for example, a 10-digit entry gets the phone-number
        // toast and nothing is sent.
        if (findViewById<EditText>(R.id.et_phone).text.toString().length != 11 || !isValidPhoneNumber(
                findViewById<EditText>(R.id.et_phone).text.toString()
            )
        ) {
            ToastUtils.showToast("请输入正确的手机号码")
            return
        }
        // Trimming drops leading and trailing characters up to and including the space. Content
        // made only of spaces, such as "   ", trims to empty and stops here with the empty-field
        // toast.
        if (StringUtils.isEmpty(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' })
            || StringUtils.isEmpty(findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' })
            || findViewById<EditText>(R.id.et_phone).text.toString().length != 11
        ) {
            ToastUtils.showToast("反馈内容或者联系人不能为空")
            return
        }
        val feedbackBean = FeedbackBean()
        feedbackBean.appSource = "wxwnykq"
        feedbackBean.appVersion = AppUtils.getAppVersionName()
        feedbackBean.deviceId = DeviceUtils.getDeviceId()
        feedbackBean.content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
        feedbackBean.contactInformation =
            findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
        feedbackBean.feedbackType = feedbackType
        // The outcome arrives later through feedbackResult, observed in initObserver, rather than
        // as a return value.
        mViewModel.getFeedback(feedbackBean)
    }

    fun showQqDialog() {
        if (feedbackDialog == null) {
            feedbackDialog = Dialog(this, R.style.DialogStyle)
        }
        // The content view and click listeners are set again on every show, so a reused dialog
        // gets the same wiring each time.
        feedbackDialog!!.setContentView(R.layout.layout_dialog_feedback_qq)
        feedbackDialog!!.findViewById<View>(R.id.tv_cancel)
            .setOnClickListener { v: View -> onDialogCancelClick(v) }
        feedbackDialog!!.findViewById<View>(R.id.tv_copy)
            .setOnClickListener { v: View -> onCopyQqClick(v) }
        feedbackDialog!!.setCanceledOnTouchOutside(true)
        feedbackDialog!!.show()
    }

    private fun onCopyQqClick(v: View) {
        val clipboard = this.getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("Label", "123456789"))
        // The dialog stays open after copying; only its cancel view or a touch outside it closes
        // it.
        Toast.makeText(this.application, "复制成功", Toast.LENGTH_SHORT).show()
    }

    fun onMessageReceived(message: String?) {
        // Closes the screen after every message, so no second submit is possible from here once
        // any result arrives.
        ToastUtils.showToast(message)
        finish()
    }

    override fun onPause() {
        super.onPause()
        // Set to true on every pause, including the pause that comes before finish.
        KvStore.putValue("isFirst_main", true)
    }

    internal class PhoneTextWatcher : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
        }
    }
}
