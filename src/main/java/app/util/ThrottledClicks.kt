/*
 * Turns a view's clicks into an Rx stream and runs the action only for the first click in each
 * two-second window, dropping the rest.
 */
package app.util

import android.view.View

import com.jakewharton.rxbinding.view.RxView

import java.util.concurrent.TimeUnit

object ThrottledClicks {
    
    fun setOnThrottledClickListener(view: View, onEvent: OnClickAction) {
        RxView.clicks(view)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { dispatchClick(onEvent, it) }
    }

    private fun dispatchClick(onEvent: OnClickAction, v: Void?) {
        onEvent.onAction()
    }

    interface OnClickAction {
        fun onAction()
    }
}
