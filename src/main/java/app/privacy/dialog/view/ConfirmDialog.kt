/*
 * Two-step confirmation dialog: type chooses which of two prompt strings is shown, and the sure
 * button calls the listener and then dismisses.
 */
package app.privacy.dialog.view

import android.app.Activity
import android.widget.TextView
import app.privacy.dialog.BaseDialog
import com.hbht.control.wxwnykq.R

/**
 * Account removal confirmation: type 0 is the first question, type 1 the second, final one.
 */
class ConfirmDialog(activity: Activity, private val type: Int) : BaseDialog(activity) {
    /**
     * Optional; without a listener, the sure button only dismisses.
     */
    private var confirmListener: ConfirmListener? = null

    override fun getLayoutId(): Int = R.layout.dialog_account_confirm

    override fun initView() {
        // Any type other than 0 shows the second prompt.
        findViewById<TextView>(R.id.tv_content).setText(
            if (type == 0) R.string.settings_unregister_first else R.string.settings_unregister_second
        )
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            confirmListener?.onConfirm()
            dismiss()
        }
        // Cancel only dismisses, so the listener is never called.
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    fun setConfirmListener(listener: ConfirmListener) {
        this.confirmListener = listener
    }

    interface ConfirmListener {
        fun onConfirm()
    }
}
