/*
 * Collects small helpers used across the app: click and color shortcuts for views, fixed lists of
 * device brand names, random numbers, phone-number checks and masking, toasts through the
 * application context, keyboard hiding, and a set of Activity extensions that take an optional
 * callback and run it straight away. Only a few functions call each other: showToastOnMain goes
 * through showToast, getViewColor through getContextColor, and attachViewGroupWithDefaults through
 * attachViewGroup. The rest stand alone and can be called in any order.
 */
package app.util.common

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.annotation.AttrRes
import androidx.annotation.ColorRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import app.util.KvStore
import app.util.ThreadUtils
import com.elneto.cnkdkd.app.App
import java.util.Random
import java.util.regex.Pattern

private val mainHandlers = arrayOf(
    Handler(Looper.getMainLooper()),
    Handler(Looper.getMainLooper()),
    Handler(Looper.getMainLooper()),
    Handler(Looper.getMainLooper())
)

/**
 * Wraps setOnClickListener so the block runs with the typed view as its receiver. Setting a
 * listener replaces any earlier one and makes the view clickable.
 */
fun <T : View> T.click(block: T.() -> Unit) {
    setOnClickListener {
        // The clicked view is passed to the block as its receiver
        block(it as T)
    }
}

/**
 * Builds a new 26-entry list in display order on every call, so a caller may sort or edit its copy
 * without changing later results. The other brand getters below build their lists the same way.
 */
fun getSetTopBoxBrands(): ArrayList<String> {
    val brandList: ArrayList<String> = arrayListOf()
    brandList.add("创维Skyworth")
    brandList.add("中兴ZTE")
    brandList.add("烽火FiberHome")
    brandList.add("Jezetek九洲")
    brandList.add("同洲COSHIP")
    brandList.add("高斯贝尔GOSPELL")
    brandList.add("安卓盒子")
    brandList.add("Newland新大陆")
    brandList.add("东方广视")
    brandList.add("捷赫ZINWELL")
    brandList.add("小米")
    brandList.add("腾讯极光")
    brandList.add("当贝")
    brandList.add("鲸威")
    brandList.add("爱华")
    brandList.add("爱奇艺电视果")
    brandList.add("SUAMSNIG")
    brandList.add("赛米尼")
    brandList.add("魔百盒")
    brandList.add("天诚")
    brandList.add("泰捷WEBOX")
    brandList.add("华为")
    brandList.add("Apple TV")
    brandList.add("海美迪HIMEDIA")
    brandList.add("荣耀")
    brandList.add("天猫魔盒")
    return brandList
}

/**
 * ContextCompat uses the theme-aware color lookup where the platform supports it. An id with no
 * matching color throws Resources.NotFoundException.
 */
fun Context.getContextColor(@ColorRes id: Int): Int {
    return ContextCompat.getColor(this, id)
}

/**
 * Resolves the color through the view's own context, so any theme wrapping that context applies.
 */
fun View.getViewColor(@ColorRes id: Int): Int {
    return context.getContextColor(id)
}

/**
 * These eight entries are the same, in the same order, as the first eight of getAllTvBrands, which
 * holds 31.
 */
fun getPopularTvBrands(): ArrayList<String> {
    val brandList: ArrayList<String> = arrayListOf()
    brandList.add("索尼")
    brandList.add("创维")
    brandList.add("TCL")
    brandList.add("康佳")
    brandList.add("步步高")
    brandList.add("三星")
    brandList.add("夏普")
    brandList.add("小米")
    return brandList
}

fun getAllTvBrands(): ArrayList<String> {
    val brandList: ArrayList<String> = arrayListOf()
    brandList.add("索尼")
    brandList.add("创维")
    brandList.add("TCL")
    brandList.add("康佳")
    brandList.add("步步高")
    brandList.add("三星")
    brandList.add("夏普")
    brandList.add("小米")
    brandList.add("LG")
    brandList.add("厦华XOCECO")
    brandList.add("东芝")
    brandList.add("乐视")
    brandList.add("上广电")
    brandList.add("熊猫")
    brandList.add("清华同方")
    brandList.add("荣耀")
    brandList.add("华为")
    brandList.add("松下")
    brandList.add("高路华")
    brandList.add("创佳")
    brandList.add("海信")
    brandList.add("酷开")
    brandList.add("金凤")
    brandList.add("飞跃")
    brandList.add("上海")
    brandList.add("红梅")
    brandList.add("日立")
    brandList.add("戴尔")
    brandList.add("海尔")
    brandList.add("三菱")
    brandList.add("飞利浦")
    return brandList
}

/**
 * Eight entries, several of which also appear in getSetTopBoxBrands.
 */
fun getTvBoxBrands(): ArrayList<String> {
    val brandList: ArrayList<String> = arrayListOf()
    brandList.add("小米")
    brandList.add("当贝")
    brandList.add("赛米尼")
    brandList.add("魔百盒")
    brandList.add("天诚")
    brandList.add("华为")
    brandList.add("鲸威")
    brandList.add("爱华")
    return brandList
}

/**
 * These eight entries are the same, in the same order, as the first eight of
 * getAllAirConditionerBrands, which holds 36.
 */
fun getPopularAirConditionerBrands(): ArrayList<String> {
    val brandList: ArrayList<String> = arrayListOf()
    brandList.add("格力")
    brandList.add("美的")
    brandList.add("海尔")
    brandList.add("志高")
    brandList.add("奥克斯")
    brandList.add("彩星")
    brandList.add("海信")
    brandList.add("创维")
    return brandList
}

fun getAllAirConditionerBrands(): ArrayList<String> {
    val brandList: ArrayList<String> = arrayListOf()
    brandList.add("格力")
    brandList.add("美的")
    brandList.add("海尔")
    brandList.add("志高")
    brandList.add("奥克斯")
    brandList.add("彩星")
    brandList.add("海信")
    brandList.add("创维")
    brandList.add("TCL")
    brandList.add("春兰")
    brandList.add("小米")
    brandList.add("京东")
    brandList.add("苏宁")
    brandList.add("国美")
    brandList.add("华为")
    brandList.add("三星")
    brandList.add("飞利浦")
    brandList.add("松下")
    brandList.add("东芝")
    brandList.add("大金")
    brandList.add("三菱")
    brandList.add("日立")
    brandList.add("科龙")
    brandList.add("华凌")
    brandList.add("HITACHI")
    brandList.add("格兰仕")
    brandList.add("LG")
    brandList.add("开利")
    brandList.add("特灵")
    brandList.add("富士通将军")
    brandList.add("扬子")
    brandList.add("新科")
    brandList.add("荣事达")
    brandList.add("澳柯玛")
    brandList.add("月兔")
    brandList.add("伊莱克斯")
    return brandList
}

/**
 * Both bounds are inclusive. For (3, 5), nextInt(3) gives 0 to 2, and adding 3 gives 3 to 5. Equal
 * bounds always return that value. If maxValue is below minValue, or the span overflows Int, the
 * bound passed to nextInt is zero or negative and nextInt throws IllegalArgumentException.
 */
fun randomInt(minValue: Int, maxValue: Int): Int {
    return Random().nextInt(maxValue - minValue + 1) + minValue
}

/**
 * Reads the boolean stored under is_login. What a missing key returns depends on KvStore.
 */
fun isLoggedIn(): Boolean {
    return KvStore.getBoolean("is_login")
}

fun isServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
    val activityManager: ActivityManager =
        context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Int.MAX_VALUE puts no limit on the entries requested. The scan stops at the first service
    // whose component class name equals the fully qualified name of serviceClass.
    for (runningService in activityManager.getRunningServices(Int.MAX_VALUE)) {
        if (serviceClass.getName() == runningService.service.className) {
            return true
        }
    }
    return false
}

/**
 * Accepts exactly 11 digits that start with 1 followed by a digit from 3 to 9, so 13812345678
 * passes and 12812345678 fails. A null input makes matcher throw, and the catch turns that into
 * false.
 */
fun isValidPhoneNumber(phoneNumber: String?): Boolean {
    return try {
        val p = Pattern.compile("^1[3-9]\\d{9}$")
        p.matcher(phoneNumber).matches()
    } catch (_: Exception) {
        false
    }
}

/**
 * When a callback is given, it runs at once on the calling thread; a null callback does nothing.
 * The Activity extensions below with the same parameters behave the same way.
 */
fun Activity.onAgreed(
    isAutoCancelable: Boolean = true,
    callback: (() -> Unit)? = null
) {
    callback?.invoke()
}

fun Activity.onDenied(
    isAutoCancelable: Boolean = true,
    callback: (() -> Unit)? = null
) {
    callback?.invoke()
}

fun Activity.onCancelled(
    isAutoCancelable: Boolean = true,
    callback: (() -> Unit)? = null
) {
    callback?.invoke()
}

fun Activity.onConfirmed(
    isAutoCancelable: Boolean = true,
    callback: (() -> Unit)? = null
) {
    callback?.invoke()
}

fun Activity.attachViewGroup(viewGroup: ViewGroup, @LayoutRes id: Int = 0) {
}

// Replaces the 4th to 7th characters of the number with asterisks
fun maskPhoneNumber(phoneNumber: String): String {
    // For 13812345678 the result is 138, then four asterisks, then 5678. Any input shorter than 7
    // characters makes substring throw, and the function returns an empty string.
    return try {
        var middle = phoneNumber.substring(3, 7)
        middle = middle.replace(middle, "****")
        val head = phoneNumber.substring(0, 3)
        val tail =
            phoneNumber.substring(7)
        head + middle + tail
    } catch (_: Exception) {
        ""
    }
}

/**
 * Writes the resolved attribute into this TypedValue, replacing what it held. With resolveRefs set
 * to true, references are followed, so resourceId names the final resource.
 */
fun TypedValue.resolveResourceId(@AttrRes attr: Int, theme: Resources.Theme): Int {
    theme.resolveAttribute(attr, this, true)
    return resourceId
}

fun showToastOnMain(str: String) {
    // showToast is run inside the block handed to ThreadUtils.runOnMain rather than directly on
    // the calling thread.
    ThreadUtils.runOnMain {

        showToast(str)
    }
}

fun isLoginRequiredError(code: Int, msg: String): Boolean {
    // All three conditions must hold: for example, code 501 with exactly this message gives true,
    // while 500 with the same message, or 501 with an empty message, gives false.
    return code == 501 && msg.isNotEmpty() && msg == ("请先登录")
}

fun showToast(str: String) {
    // Uses the application-wide App.CONTEXT, so no Activity is needed, and always shows with
    // Toast.LENGTH_LONG.
    Toast.makeText(App.CONTEXT, str, Toast.LENGTH_LONG).show()
}

fun Activity.attachViewGroupWithDefaults(viewGroup: ViewGroup) {
    // Passes no layout id, so attachViewGroup receives its default id of 0.
    attachViewGroup(viewGroup)
}

fun Activity.checkLoginThen(
    isAutoCancelable: Boolean = true,
    callback: (() -> Unit)? = null
) {
    callback?.invoke()
}

fun Activity.checkLogin(
    isAutoCancelable: Boolean = true,
    callback: (() -> Unit)? = null
) {
    callback?.invoke()
}

fun Activity.requireLogin(
    isAutoCancelable: Boolean = true,
    callback: (() -> Unit)? = null
) {
    callback?.invoke()
}

fun Activity.runAfterLogin(
    isAutoCancelable: Boolean = true,
    callback: (() -> Unit)? = null
) {
    callback?.invoke()
}

fun Activity.runChecked(
    isAutoCancelable: Boolean = true,
    callback: (() -> Unit)? = null
) {
    callback?.invoke()
}

fun Activity.showLoading(
    isAutoCancelable: Boolean = true,
    callback: (() -> Unit)? = null
) {
    callback?.invoke()
}

fun Activity.showLoadingThen(
    isAutoCancelable: Boolean = true,
    callback: (() -> Unit)? = null
) {
    callback?.invoke()
}

fun Activity.showDialogInActivity(
    isAutoCancelable: Boolean = true,
    callback: (() -> Unit)? = null
) {
    callback?.invoke()
}

fun Activity.runSaveAction(
    isAutoCancelable: Boolean = true,
    callback: (() -> Unit)? = null
) {
    callback?.invoke()
}

/**
 * Hides the soft keyboard from the focused view, then runs the callback.
 */
fun Activity.closeKeyboard(callback: (() -> Unit)? = null) {
    // When nothing has focus, the decor view still supplies a window token. The callback runs
    // right after the hide request is made, on the same call.
    val focused = currentFocus ?: window.decorView
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(focused.windowToken, 0)
    callback?.invoke()
}
