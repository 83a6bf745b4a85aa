/*
 * Update prompt on BaseDialog: initView fills in the version and notes, and the update button
 * sends an ACTION_VIEW intent for the download link through the activity.
 */
package app.privacy.dialog.view

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.privacy.dialog.BaseDialog
import com.hbht.control.wxwnykq.R

/**
 * Shows a newer version and its notes; the button opens the download link. With mustUpdate "1"
 * the dialog cannot be put off.
 */
class UpdateDialog(
    private val activity: Activity,
    private val versionName: String,
    private val body: String,
    private val downloadUrl: String,
    private val mustUpdate: String
) : BaseDialog(activity) {

    override fun getLayoutId(): Int = R.layout.dialog_update

    override fun initView() {
        // Only the exact string "1" forces the update; any other value, including an empty one,
        // lets the user close the dialog.
        val force = mustUpdate == "1"
        // When forced, back and outside taps do not close the dialog, the cancel button is gone,
        // and tapping update leaves the dialog showing.
        setCancelable(!force)
        findViewById<TextView>(R.id.tv_version).text = "V$versionName"
        findViewById<TextView>(R.id.tv_body).text = body
        findViewById<TextView>(R.id.tv_update).setOnClickListener {
            // startActivity throws ActivityNotFoundException if no app can open the link.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
            if (!force) dismiss()
        }
        val cancel = findViewById<TextView>(R.id.tv_cancel)
        cancel.visibility = if (force) View.GONE else View.VISIBLE
        cancel.setOnClickListener { dismiss() }
    }
}
