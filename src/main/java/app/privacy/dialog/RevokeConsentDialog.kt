/*
 * Asks the user to confirm revoking consent to the privacy policy and user agreement. The sure
 * button calls the confirm listener, if set, and then dismisses. Cancel only dismisses. initView
 * casts the host context to Activity to attach a view group into the FrameLayout. It then builds
 * the message in tv_content from fixed text pieces with the app name string inserted between them.
 */
package app.privacy.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.util.common.attachViewGroup
import com.base.common.util.SpanTextBuilder
import com.hbht.control.wxwnykq.R

class RevokeConsentDialog(context: Context) : BaseDialog(context) {
    private var confirmListener: ConfirmListener? = null

    override fun getLayoutId(): Int = 2131427403

    override fun getWidthRatio(): Float = 0.8f

    override fun getInAnimator(): AnimatorSet? = null

    override fun getOutAnimator(): AnimatorSet? = null

    override fun initView() {
        val act = getHostContext() as Activity
        act.attachViewGroup(findViewById<FrameLayout>(R.id.fy_delete), 1)
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            confirmListener?.onConfirm()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        val tvContent = findViewById<TextView>(R.id.tv_content)
        // Every piece is appended in order, and build() is called only after the last one.
        val builder = SpanTextBuilder.of(tvContent)
        builder.append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
        // The app name string resource is inserted three times in the message.
        builder.append(context.getString(com.umeng.umzid.R.string.app_name))
        builder.append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
        builder.append(context.getString(com.umeng.umzid.R.string.app_name))
        builder.append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
        builder.append(context.getString(com.umeng.umzid.R.string.app_name))
        builder.append("的服务。确定撤销?")
        builder.build()
    }

    /**
     * Setting a listener replaces any earlier one.
     */
    fun setConfirmListener(listener: ConfirmListener) {
        this.confirmListener = listener
    }

    interface ConfirmListener {
        fun onConfirm()
    }
}
