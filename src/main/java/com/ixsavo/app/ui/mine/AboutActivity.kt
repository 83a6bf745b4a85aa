/*
 * Shows a screen with a fixed title and the app's version name prefixed with "V". It stores
 * boolean flags in KvStore: one each time the screen is created and one each time it pauses.
 */
package com.ixsavo.app.ui.mine

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.util.AppUtils
import app.util.KvStore
import app.util.StatusBarUtils
import com.lanravik.pdkdke.uikkde.bandne.BaseActivity
import com.hbht.control.wxwnykq.R

class AboutActivity : BaseActivity() {
    override fun setupViews() {
        StatusBarUtils.applyStatusBarPadding(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        findViewById<TextView>(R.id.tv_version).text = "V" + AppUtils.getAppVersionName()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    /**
     * The base class calls this before setupViews, so the flag is written before the title and
     * version text are filled.
     */
    override fun bindListeners(bundle: Bundle?) {
        KvStore.putValue("isFirst4", true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { v: View ->
            onBackClick(
                v
            )
        }
    }

    fun onBackClick(view: View) {
        finish()
    }

    override fun onPause() {
        super.onPause()
        KvStore.putValue("isFirst_main", true)
    }
}
