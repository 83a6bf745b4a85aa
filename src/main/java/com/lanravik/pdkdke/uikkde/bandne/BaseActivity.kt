/*
 * Fixes the creation order for every subclass: theme, layout, portrait lock, registration in
 * ActivityStack, status bar, loadData, and then initPage, which calls bindListeners before
 * setupViews. onDestroy hands the activity back to ActivityStack.
 */
package com.lanravik.pdkdke.uikkde.bandne

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.util.ActivityStack
import app.util.common.getThemeId
import com.gyf.immersionbar.ImmersionBar

abstract class BaseActivity() : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Applied before super.onCreate and setContentView so the theme is in place when the
        // layout inflates.
        setTheme(getThemeId())
        super.onCreate(savedInstanceState)
        initBeforeView()
        setContentView(getLayoutId())
        // Any exception from the orientation request is swallowed, so creation continues without
        // the portrait lock.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        } catch (e: Exception) {
        }
        ActivityStack.getInstance().push(this)
        setStatusBar()
        loadData()
        initPage(savedInstanceState)
    }

    abstract fun getLayoutId(): Int

    open fun initBeforeView(){

    }

    open fun initPage(bundle: Bundle?) {
        bindListeners(bundle)
        setupViews()
    }

    open fun loadData() {

    }


    override fun onDestroy() {
        super.onDestroy()
        ActivityStack.getInstance().finishActivitySafely(this)
    }


    open fun setStatusBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }

    abstract fun setupViews()
    abstract fun bindListeners(bundle: Bundle?)
}
