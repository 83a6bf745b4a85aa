/*
 * Shows a confirm or cancel dialog with a width ratio of 0.8 and no enter or exit animation. The
 * sure button calls the action listener, if one is set, and then dismisses. The cancel button only
 * dismisses. initView casts the constructor context to Activity to attach a view group into the
 * FrameLayout, so the dialog must be built with an Activity.
 */
package app.cookbook.dialog

import android.app.Activity
import android.animation.AnimatorSet
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView
import app.privacy.dialog.BaseDialog
import app.util.common.attachViewGroup
import app.util.common.click
import com.hbht.control.wxwnykq.R

class ConfirmDialog(context: Context) : BaseDialog(context) {
    private val context: Context = context
    private var actionListener: ActionListener? = null
    override fun getLayoutId(): Int = 2131427402

    override fun getWidthRatio() = 0.8f

    override fun getInAnimator(): AnimatorSet? = null

    override fun getOutAnimator(): AnimatorSet? = null

    override fun initView() {
        findViewById<TextView>(R.id.tv_sure).click {
            // The listener runs before dismiss(), so its work starts while the dialog is still
            // showing.
            getActionListener()?.onAction()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).click {
            dismiss()
        }
        (context as Activity).attachViewGroup(findViewById<FrameLayout>(R.id.fl_g_a), 1)
    }

    fun getActionListener(): ActionListener? = actionListener

    /**
     * Setting a listener replaces any earlier one.
     */
    fun setActionListener(listener: ActionListener) {
        this.actionListener = listener
    }

    interface ActionListener {
        fun onAction()
    }
}
