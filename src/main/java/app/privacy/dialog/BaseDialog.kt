/*
 * Base for centred dialogs. onCreate sets the subclass layout, sizes the window to a fraction of
 * the screen width with a content-sized height, sets the dim and then calls initView. onStart
 * plays the optional entrance animator on the window's decor view.
 */
package app.privacy.dialog

import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import com.hbht.control.wxwnykq.R

/**
 * Base of the app's centred dialogs: subclasses give the layout and wire their views in initView.
 * The window takes getWidthRatio of the screen width and dims what is behind it by getDimAmount.
 */
abstract class BaseDialog(private val hostContext: Context) : Dialog(hostContext, R.style.DialogStyle) {

    abstract fun getLayoutId(): Int

    abstract fun initView()

    open fun getWidthRatio(): Float = 0.8f

    open fun getDimAmount(): Float = 0.5f

    open fun getInAnimator(): AnimatorSet? = null

    open fun getOutAnimator(): AnimatorSet? = null

    fun getHostContext(): Context = hostContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        window?.let {
            // Width comes from the host context's screen width; 1080 px at the default 0.8 gives
            // 864 px.
            val width = (hostContext.resources.displayMetrics.widthPixels * getWidthRatio()).toInt()
            it.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setDimAmount(getDimAmount())
        }
        // initView runs after setContentView, so findViewById in subclasses finds the layout's
        // views.
        initView()
    }

    override fun onStart() {
        super.onStart()
        // This runs on every onStart, so showing the dialog again plays the animator again.
        getInAnimator()?.let {
            it.setTarget(window?.decorView)
            it.start()
        }
    }
}
