/*
 * Shows a dimmed delete-confirmation dialog. The delete button calls an optional listener and then
 * closes the dialog, while cancel only closes it. initView wires both buttons and attaches the
 * container through attachViewGroup, and no enter or exit animators are supplied.
 */
package app.bill.ui

import android.animation.AnimatorSet
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.privacy.dialog.BaseDialog
import app.util.common.attachViewGroup
import com.hbht.control.wxwnykq.R

class DeleteBillDialog(val activity: Activity) : BaseDialog(activity) {
    /**
     * Can be set directly or through setOnDeleteClickListener. When it is null, pressing delete
     * only dismisses the dialog.
     */
    var deleteListener: OnDeleteClickListener? = null

    override fun initView() {
        val container = findViewById<FrameLayout>(R.id.fl_debill_container)
        activity.attachViewGroup(container, 1)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { onCancelClick(this, it) }
        findViewById<TextView>(R.id.tv_delete).setOnClickListener { onDeleteClick(this, it) }
    }

    fun setOnDeleteClickListener(listener: OnDeleteClickListener) {
        deleteListener = listener
    }

    override fun getLayoutId(): Int {
        return 2131427401
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getInAnimator(): AnimatorSet? {
        return null
    }

    override fun getOutAnimator(): AnimatorSet? {
        return null
    }

    interface OnDeleteClickListener {
        fun delete()
    }

    companion object {
        private fun onCancelClick(dialog: DeleteBillDialog, view: View) {
            dialog.dismiss()
        }

        /**
         * The listener's delete() runs before dismiss, so it is called while the dialog is still
         * showing.
         */
        private fun onDeleteClick(dialog: DeleteBillDialog, view: View) {
            dialog.deleteListener?.delete()
            dialog.dismiss()
        }
    }
}
