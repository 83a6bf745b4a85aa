/*
 * Shows a lock dialog with a close control and a lock control. The lock control notifies
 * `listener` and then dismisses the dialog. The layout id, width ratio and animators are supplied
 * to `BaseDialog` through overrides.
 */
package app.device.home

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import app.privacy.dialog.BaseDialog
import app.util.common.attachViewGroup
import app.util.common.click

class LockDialog(context: Context) : BaseDialog(context) {
    /**
     * Kept as a field so that `initView` can cast it to `Activity`.
     */
    private var context = context
    var listener: OnConfirmListener? = null
    override fun getLayoutId(): Int = 2131427400
    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun initView() {
        (context as Activity?)?.attachViewGroup(findViewById<FrameLayout>(com.hbht.control.wxwnykq.R.id.fl_container),1)
        findViewById<ImageView>(com.hbht.control.wxwnykq.R.id.iv_close).click { dismiss() }
        findViewById<TextView>(com.hbht.control.wxwnykq.R.id.iv_lock).click {
            // The listener runs before dismissal. If no listener is set, the click only dismisses.
            listener?.onConfirm();dismiss() }

    }

    /**
     * Returns null for both animators, so `BaseDialog` is given no enter or exit animation.
     */
    override fun getInAnimator(): AnimatorSet? {
        return null
    }

    override fun getOutAnimator(): AnimatorSet? {
        return null
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
