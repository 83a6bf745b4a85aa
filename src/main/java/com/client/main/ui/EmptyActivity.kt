/*
 * Shows the activity_empty layout and nothing else; setupViews and bindListeners are both left
 * empty.
 */
package com.client.main.ui

import android.os.Bundle
import com.lanravik.pdkdke.uikkde.bandne.BaseActivity
import com.hbht.control.wxwnykq.R

class EmptyActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_empty
    }

    override fun setupViews() {

    }

    override fun bindListeners(savedInstanceState: Bundle?) {
    }
}
