package app.device.home

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.privacy.dialog.BaseDialog
import app.util.common.attachViewGroup

/**
 * Two-button dialog: bt_setting maps to onConfirm and bt_cancel to cancel. Both close the dialog
 * afterwards.
 */
class PermissionDialog(context: Context) : BaseDialog(context) {
    private var context = context

    var listener: Listener? = null
    override val layoutId: Int = com.hbht.control.wxwnykq.R.layout.permission_dialog

    @SuppressLint("SetTextI18n")
    override fun onCreate() {
        // This is a non-null cast, so a non-Activity context throws ClassCastException here.
        attachViewGroup(context as Activity,findViewById<FrameLayout>(com.hbht.control.wxwnykq.R.id.fy_permiss),1)
        findViewById<TextView>(com.hbht.control.wxwnykq.R.id.bt_setting).setOnClickListener {
           onConfirmClick(it)
        }
        findViewById<TextView>(com.hbht.control.wxwnykq.R.id.bt_cancel).setOnClickListener {
            onCancelClick(it)
        }
    }
    private fun onCancelClick(it: View?) {

        listener?.cancel()
        dismiss()
    }
    private fun onConfirmClick(view: View?) {
        listener?.onConfirm()
        dismiss()
    }
    override fun getMaxWidthRatio(): Float {
        return 0.8f
    }

    /**
     * Nothing? narrows the AnimatorSet? return type, so only null can come back.
     */
    override fun getEnterAnimator(): Nothing? {
        return null
    }

    override fun getExitAnimator(): Nothing? {
        return null
    }

    interface Listener {
        fun onConfirm()
        fun cancel()
    }
}
