/*
 * Sets up process-wide services at start-up. It exposes the application context through a
 * companion property, initializes MMKV, and gives WebView a per-process data directory on Android
 * 9 and above. Only the process whose name equals mainProcessName starts Koin and stores the
 * channel. Umeng setup also registers this class for activity lifecycle callbacks, which push
 * resumed activities onto ActivityStack and pass destroyed ones to finishActivitySafely.
 */
package com.elneto.cnkdkd.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.webkit.WebView
import androidx.multidex.MultiDex
import app.di.modules.getModules
import app.util.ActivityStack
import app.util.ChannelUtils
import app.util.KvStore
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import kotlin.properties.Delegates
import org.koin.android.ext.koin.androidContext
import org.koin.android.ext.koin.androidLogger
import org.koin.core.context.startKoin
import org.koin.core.logger.Level

class App : Application(), Application.ActivityLifecycleCallbacks {
    /**
     * onCreate compares this to the name read from /proc, and a process with any other name
     * returns before Koin and channel setup.
     */
    @JvmField val mainProcessName: String = "com.hbht.control.wxwnykq"

    /**
     * Reads the first line of the process command line, where the name is NUL-terminated; the trim
     * drops the NULs because they sort below a space. Any exception is printed, and null is
     * returned.
     */
    fun readCurrentProcessName(context: Context): String? {
        var processName: String? = null
        try {
            // 读取 /proc/self/cmdline 文件获取当前进程名称
            processName = BufferedReader(FileReader(File("/proc/self/cmdline"))).use { it.readLine() }.trim { it <= ' ' }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return processName
    }

    companion object {
        // 提供静态访问的应用 Context
        var CONTEXT: Context by Delegates.notNull()
    }

    fun initChannel() {
        KvStore.putValue("cpt_chl", ChannelUtils.getChannel(this))
    }

    fun initUmeng() {
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", ChannelUtils.getChannel(this))
        UMConfigure.init(this, "YOUR_UMENG_APPKEY", ChannelUtils.getChannel(this), UMConfigure.DEVICE_TYPE_PHONE, "")
        // 选用AUTO页面采集模式
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setProcessEvent(true) //支持多进程打点
        // Lifecycle callbacks are registered only here, so ActivityStack receives activities only
        // after this method has run.
        registerActivityLifecycleCallbacks(this)
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Installs the secondary dex files before onCreate, so classes in them can load during
        // start-up.
        MultiDex.install(base)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        ActivityStack.getInstance().finishActivitySafely(activity)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
        ActivityStack.getInstance().push(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onCreate() {
        super.onCreate()
        // 初始化赋值
        CONTEXT = applicationContext

        // Runs in every process, before the main-process check, so storage is ready everywhere.
        MMKV.initialize(this)

        // setDataDirectorySuffix exists from API 28 and must be called before any WebView is
        // created in the process, which is why it runs this early.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val processName: String? = readCurrentProcessName(this)
            // 非主进程时为 WebView 设置独立的数据目录后缀
            if (packageName != processName) {
                WebView.setDataDirectorySuffix(processName!!)
            }
        }

        if (!TextUtils.equals(mainProcessName, readCurrentProcessName(this))) return
        startKoin {
            androidLogger(Level.INFO)
            androidContext(this@App)
            modules(getModules())
        }

        initChannel()
    }
}
