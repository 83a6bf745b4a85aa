/*
 * Adds a view model to BaseActivity, creating it and registering observers before bindListeners
 * and setupViews run.
 */
package com.lanravik.pdkdke.uikkde.bandne

import android.os.Bundle
import com.lorribex.mcmksk.commdke.baddnje.LaunchScope

abstract class BaseVmActivity<VM : LaunchScope> : BaseActivity() {

    /**
     * Set only in initPage, which runs after loadData, so a loadData override that reads it
     * throws.
     */
    lateinit var mViewModel: VM

    /**
     * 创建viewModel的实例函数
     */
    abstract fun createViewModel(): VM

    override fun initPage(bundle: Bundle?) {
        mViewModel = createViewModel()
        initObserver()
        super.initPage(bundle)
    }

    abstract fun initObserver()
}
