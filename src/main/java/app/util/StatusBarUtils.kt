/*
 * Sets status bar color, transparency and icon tint across platform levels and on Flyme and MIUI
 * builds. setStatusBarColor takes one branch: vendor reflection for dark icons on Flyme or MIUI,
 * the light-status flag on API 23 and up, or a translucent bar with a tint view on API 19 to 22.
 * Most branches then send the color through applyStatusBarColor, which blends in the alpha with
 * colorWithAlpha. The defaults are fully transparent, so setStatusBarDefault gives an invisible
 * bar color. getStatusBarHeight sizes the tint view and also drives applyStatusBarPadding, which
 * moves content below a bar that it is drawn under.
 */
package app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

import java.util.regex.Pattern

object StatusBarUtils {
    /**
     * Never reassigned, and because defaultAlpha is 0 the default color always resolves to 0
     * through colorWithAlpha.
     */
    private var defaultColor: Int = Color.TRANSPARENT
    private var defaultAlpha: Float = 0f

    /**
     * 是否为Flyme OS 4/5
     */
    fun isFlymeDevice(): Boolean =
        Build.FINGERPRINT.contains("Flyme_OS_4") ||
                Build.VERSION.INCREMENTAL.contains("Flyme_OS_4") ||
                Pattern.compile("Flyme OS [4|5]", Pattern.CASE_INSENSITIVE).matcher(Build.DISPLAY)
                    .find()

    fun setStatusBarDefault(activity: Activity) {
        setStatusBarColor(activity.window, defaultColor, defaultAlpha)
    }

    /**
     * Checks API 23 first, so vendor reflection runs only on older releases. On those releases, a
     * device that is neither Flyme nor MIUI gets no change.
     */
    fun setLightStatusBar(activity: Activity, useDarkIcon: Boolean) {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ->
                setDecorViewLightStatus(activity.window, useDarkIcon)

            isFlymeDevice() -> setMeizuDarkIcon(activity.window, useDarkIcon)

            isMiuiDevice() -> setMiuiDarkIcon(activity.window, useDarkIcon)
        }
    }

    /**
     * Unlike setLightStatusBar, the vendor checks come before the API level check, and every
     * icon-setting branch asks for dark icons whatever color is passed.
     */
    fun setStatusBarColor(window: Window, color: Int, alpha: Float) {
        when {
            isFlymeDevice() -> {
                setMeizuDarkIcon(window, true)
                applyStatusBarColor(window, color, alpha)
            }

            isMiuiDevice() -> {
                setMiuiDarkIcon(window, true)
                applyStatusBarColor(window, color, alpha)
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> {
                setDecorViewLightStatus(window, true)
                applyStatusBarColor(window, color, alpha)
            }

            // Reached only on API 19 to 22 when the device is neither Flyme nor MIUI. The bar
            // turns translucent and a tint view supplies the color.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addTintView(window.decorView as ViewGroup, color, alpha)
            }

            else -> applyStatusBarColor(window, color, alpha)
        }
    }

    /**
     * Uses reflection to set a vendor bit in the window's layout params for dark icons, or clear
     * it otherwise, leaving the other vendor flags unchanged. Returns false for a null window or
     * when either field is missing, as on non-Flyme builds.
     */
    fun setMeizuDarkIcon(window: Window?, darkIcon: Boolean): Boolean {
        var result = false
        window?.let {
            try {
                val lp = it.attributes
                val darkFlag = WindowManager.LayoutParams::class.java
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON")
                val meizuFlags = WindowManager.LayoutParams::class.java
                    .getDeclaredField("meizuFlags")

                darkFlag.isAccessible = true
                meizuFlags.isAccessible = true

                // The flag is a static field, so it is read with a null receiver.
                val bit = darkFlag.getInt(null)
                var value = meizuFlags.getInt(lp)

                value = if (darkIcon) value or bit else value and bit.inv()
                meizuFlags.setInt(lp, value)

                // Assigning the same params object back is what makes the window apply the changed
                // flags.
                it.attributes = lp
                result = true
            } catch (e: Exception) {
                Log.e("StatusBar", "darkIcon: failed")
            }
        }
        return result
    }

    /**
     * Calls the window's setExtraFlags by reflection. For dark icons it passes the dark-mode flag
     * as both arguments, and otherwise it passes 0 with the flag as the second argument. A missing
     * class, field or method returns false.
     */
    fun setMiuiDarkIcon(window: Window, darkIcon: Boolean): Boolean {
        val clazz: Class<out Window> = window.javaClass
        return try {
            val layoutParams =
                Class.forName("android.view.MiuiWindowManager\$LayoutParams")
            val darkModeFlag =
                layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE").getInt(layoutParams)
            clazz.getMethod(
                "setExtraFlags",
                Int::class.javaPrimitiveType,
                Int::class.javaPrimitiveType
            ).invoke(window, if (darkIcon) darkModeFlag else 0, darkModeFlag)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    @SuppressLint("InlinedApi")
    fun setDecorViewLightStatus(window: Window, lightIcon: Boolean) {
        val decorView = window.decorView
        var flags = decorView.systemUiVisibility
        flags = if (lightIcon) flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        else flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        decorView.systemUiVisibility = flags
    }

    /**
     * Uses the platform dimension when it exists. Otherwise it converts 24dp with the system
     * display metrics, for example 72 px at density 3.0.
     */
    fun getStatusBarHeight(context: Context): Int {
        val resId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (resId > 0) context.resources.getDimensionPixelSize(resId)
        else TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            24f,
            Resources.getSystem().displayMetrics
        ).toInt()
    }

    /**
     * On API 21 and up, translucency is dropped and system bar backgrounds are enabled before
     * statusBarColor is set. The layout flags then let content extend under the bar unless it is
     * padded, for example with applyStatusBarPadding.
     */
    private fun applyStatusBarColor(window: Window, color: Int, alpha: Float) {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                window.statusBarColor = colorWithAlpha(color, alpha)

                var flags = window.decorView.systemUiVisibility
                flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                window.decorView.systemUiVisibility = flags
            }

            // API 19 and 20 have no statusBarColor, so a translucent bar plus a tint view stands
            // in for it.
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT -> {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                addTintView(window.decorView as ViewGroup, color, alpha)
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN -> {
                var flags = window.decorView.systemUiVisibility
                flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                window.decorView.systemUiVisibility = flags
            }
        }
    }

    /**
     * Reads ro.miui.ui.version.name through the hidden SystemProperties class and removes v and V.
     * "V12" gives 12 and returns true, and "V5" returns false. A non-integer such as "V12.5"
     * throws and returns false, as does any reflection failure.
     */
    private fun isMiuiDevice(): Boolean =
        try {
            val method = Class.forName("android.os.SystemProperties")
                .getMethod("get", String::class.java)
            val version = (method.invoke(null, "ro.miui.ui.version.name") as String)
                .replace("[vV]".toRegex(), "")
            version.toInt() >= 6
        } catch (e: Exception) {
            false
        }

    /**
     * Works only on API 19 and up. A positive fixed height grows by the bar height, while
     * MATCH_PARENT, WRAP_CONTENT and 0 stay unchanged. Top padding grows on every call, so calling
     * it twice on one view adds the bar height twice.
     */
    fun applyStatusBarPadding(context: Context, view: View) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return

        view.layoutParams?.apply {
            if (height > 0) height += getStatusBarHeight(context)
        }

        view.setPadding(
            view.paddingLeft,
            view.paddingTop + getStatusBarHeight(context),
            view.paddingRight,
            view.paddingBottom
        )
    }

    /**
     * Reuses any view with id android.R.id.custom under the container, so repeated calls recolor
     * one view instead of stacking new ones. A new full-width, bar-height view is created only for
     * a non-zero color, so color 0 with no existing view adds nothing.
     */
    private fun addTintView(container: ViewGroup, color: Int, alpha: Float) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) return

        val colorWithAlpha = colorWithAlpha(color, alpha)
        var tintView = container.findViewById<View>(android.R.id.custom)

        if (tintView == null && colorWithAlpha != 0) {
            tintView = View(container.context)
            tintView.id = android.R.id.custom
            container.addView(
                tintView,
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    getStatusBarHeight(container.context)
                )
            )
        }

        tintView?.setBackgroundColor(colorWithAlpha)
    }

    /**
     * Keeps the RGB bits, scales the source alpha by alpha, and treats a zero alpha byte as
     * opaque. For example, 0x80FF0000 at 0.5 gives 0x40FF0000. 0x00FF0000 at 0.5 gives
     * 255*0.5=127, which is 0x7FFF0000.
     */
    private fun colorWithAlpha(color: Int, alpha: Float): Int {
        // ushr avoids sign extension, so the alpha byte stays in the range 0..255.
        val baseAlpha = if ((0x00ffffff.inv() and color) == 0) 0xFF else (color ushr 24)
        return (color and 0x00ffffff) or ((baseAlpha * alpha).toInt() shl 24)
    }
}
