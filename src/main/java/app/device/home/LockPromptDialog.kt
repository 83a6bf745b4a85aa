/*
 * Shows a lock prompt dialog laid out from `dialog_lock_iphone`. The lock image notifies
 * `listener` and dismisses the dialog, while the close image only dismisses it. The width ratio
 * and null animators are supplied to `BaseDialog`.
 */
package app.device.home

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import app.privacy.dialog.BaseDialog
import app.util.common.attachViewGroup
import app.util.common.click

class LockPromptDialog(context: Context) : BaseDialog(context) {
    private var context = context

    var listener: OnConfirmListener? = null
    override fun getLayoutId(): Int = com.hbht.control.wxwnykq.R.layout.dialog_lock_iphone
    override fun getWidthRatio(): Float {
        return 0.8f
    }

    override fun initView() {
        (context as Activity?)?.attachViewGroup(findViewById<FrameLayout>(com.hbht.control.wxwnykq.R.id.fl_container),1)
        findViewById<ImageView>(com.hbht.control.wxwnykq.R.id.iv_close).click {
            dismiss()
        }
        // Here the lock control is looked up as an `ImageView`. The listener is called before
        // `dismiss`, and a null listener is skipped.
        findViewById<ImageView>(com.hbht.control.wxwnykq.R.id.iv_lock).click {
            listener?.onConfirm();
            dismiss();
        }

    }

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
