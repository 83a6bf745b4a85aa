/*
 * Shows a permission prompt with a settings button and a cancel button. Each button reports its
 * choice to `Listener` and then dismisses the dialog. Layout, width ratio and animators are
 * supplied to `BaseDialog` through overrides.
 */
package app.device.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.privacy.dialog.BaseDialog
import app.util.common.attachViewGroup

class PermissionDialog(context: Context) : BaseDialog(context) {
    private var context = context

    var listener: Listener? = null
    override fun getLayoutId(): Int = com.hbht.control.wxwnykq.R.layout.permission_dialog

    @SuppressLint("SetTextI18n")
    override fun initView() {
        (context as Activity).attachViewGroup(findViewById<FrameLayout>(com.hbht.control.wxwnykq.R.id.fy_permiss),1)
        findViewById<TextView>(com.hbht.control.wxwnykq.R.id.bt_setting).setOnClickListener {
           onConfirmClick(it)
        }
        findViewById<TextView>(com.hbht.control.wxwnykq.R.id.bt_cancel).setOnClickListener {
            onCancelClick(it)
        }
    }
    /**
     * The clicked view is ignored. `cancel` is reported before dismissal and is skipped when no
     * listener is set.
     */
    private fun onCancelClick(view: View?) {

        listener?.cancel()
        dismiss()
    }
    /**
     * Reports `onConfirm` before dismissal.
     */
    private fun onConfirmClick(view: View?) {
        listener?.onConfirm()
        dismiss()
    }
    override fun getWidthRatio(): Float {
        return 0.8f
    }

    /**
     * `Nothing?` narrows the overridden return type, so only null can be returned.
     */
    override fun getInAnimator(): Nothing? {
        return null
    }

    override fun getOutAnimator(): Nothing? {
        return null
    }

    interface Listener {
        fun onConfirm()
        fun cancel()
    }
}
