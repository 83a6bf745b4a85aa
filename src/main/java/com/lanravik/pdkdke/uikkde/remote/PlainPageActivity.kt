/*
 * Shows the activity_plain layout under a top bar padded for the status bar. Its only behaviour is
 * a back button that finishes the activity, set up in bindListeners while setupViews does nothing.
 */
package com.lanravik.pdkdke.uikkde.remote

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import app.util.StatusBarUtils
import com.lanravik.pdkdke.uikkde.bandne.BaseActivity
import com.hbht.control.wxwnykq.R

class PlainPageActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_plain

    override fun setupViews() {}

    override fun bindListeners(savedInstanceState: Bundle?) {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarUtils.applyStatusBarPadding(this, rlTop)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }
}
