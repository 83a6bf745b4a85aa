/*
 * Shows a non-cancelable agreement dialog with an image that also serves as the agree button, a
 * message with two underlined links, and a disagree control. Tapping a link records a click flag
 * in KvStore and opens a web page. The agree control calls onAgree and then dismisses the dialog.
 * Disagree only calls onDisagree and leaves the dialog open for the listener to handle. The static
 * show helper builds the dialog only for a non-null activity and makes that activity the owner,
 * which the back-key handler relies on to finish it.
 */
package app.ui.agreement

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import app.util.KvStore
import app.web.launcher.WebLauncher

import com.bumptech.glide.Glide
import com.hbht.control.wxwnykq.R
import com.base.common.util.SpanTextBuilder

class AgreementDialog(context: Context) : Dialog(context) {
    /**
     * Must be set before either button is tapped, since both click handlers dereference it with !!
     * and throw NullPointerException when it is null.
     */
    var listener: OnAgreementListener? = null

    interface OnAgreementListener {
        fun onAgree()
        fun onDisagree()
    }

    /**
     * Both entry points set the same "agreementDialogIsClick" flag to true before opening the
     * page, so the flag shows that some link was opened but not which one.
     */
    object AgreementLinks {
        fun openUserAgreement(context: Context) {
            KvStore.putValue("agreementDialogIsClick", true)
            WebLauncher.startWebActivity(context, "user_agreement", "用户协议", 1)
        }

        fun openPrivacyPolicy(context: Context) {
            KvStore.putValue("agreementDialogIsClick", true)
            WebLauncher.startWebActivity(context, "privacy_agreement", "隐私协议", 1)
        }
    }

    /**
     * Leaves the dialog showing, so closing it or ending the app on refusal is up to the listener.
     */
    private fun onDisagreeClicked(dialog: AgreementDialog, view: View) {
        dialog.listener!!.onDisagree()
    }

    /**
     * onAgree runs before dismiss, so the listener reacts while the dialog is still showing.
     */
    private fun onAgreeClicked(dialog: AgreementDialog, view: View) {
        dialog.listener!!.onAgree()
        dialog.dismiss()
    }

    /**
     * Needs the content view set in onCreate, because every findViewById here looks up a view from
     * that layout.
     */
    private fun setupContent() {
        Glide.with(context).load(2131492912).into(findViewById<ImageView>(R.id.wcezywe_dbop))

        val messageTextView = findViewById<TextView>(R.id.gnvq)
        // A transparent highlight stops the TextView from painting a colored box over a link while
        // it is pressed.
        messageTextView.highlightColor = Color.TRANSPARENT

        val span = SpanTextBuilder.of(findViewById(R.id.gnvq))

        span.append(" 在您使用我们产品前，请仔细阅读")
            .append("《隐私政策》").setColor(Color.parseColor("#2796FF"))
            .setClickableSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AgreementLinks.openPrivacyPolicy(context)
                }

                // Draws the link text in the same blue that setColor applies and keeps it
                // underlined.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#2796FF")
                    ds.isUnderlineText = true
                }
            })
            .append("和")
            .append("《用户服务协议》").setColor(Color.parseColor("#2796FF"))
            .setClickableSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    AgreementLinks.openUserAgreement(context)
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = Color.parseColor("#2796FF")
                    ds.isUnderlineText = true
                }
            })
            .append("全部条款。您同意隐私政策仅代表您已了解应用提供的功能。无须个人信息，即可使用基本功能服务。")
            .build()

        findViewById<TextView>(R.id.xbthe).setOnClickListener { onDisagreeClicked(this, it) }
        // The agree handler sits on the same ImageView that Glide loaded the image into above.
        findViewById<ImageView>(R.id.wcezywe_dbop).setOnClickListener { onAgreeClicked(this, it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before setContentView, because the platform rejects window features requested
        // after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(2131427407)
        // Together with onKeyDown, this keeps outside taps and back from closing the dialog, so
        // only the agree control dismisses it.
        setCanceledOnTouchOutside(false)
        // A transparent window background lets the layout draw its own background, and the layout
        // spans the full width while its height follows the content.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(
            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
            android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        )
        setupContent()
    }

    /**
     * Returns true for every key, so no key reaches the default Dialog handling. Back finishes the
     * owner activity instead of cancelling the dialog, and does nothing when no owner is set.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && ownerActivity != null) {
            ownerActivity!!.finish()
        }
        return true
    }

    companion object {
        fun show(activity: Activity?, listener: OnAgreementListener?) {
            // A null activity produces no dialog and no listener call.
            val dialog = if (activity != null) AgreementDialog(activity) else null
            dialog?.apply {
                this.listener = listener
                // onKeyDown needs this owner to finish the activity when back is pressed.
                ownerActivity = activity!!
                show()
            }
        }
    }
}
