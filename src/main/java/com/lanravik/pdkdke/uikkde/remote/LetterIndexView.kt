/*
 * Draws the letters A to Z in equal vertical slots and turns touches on the strip into letter
 * selections. dispatchTouchEvent maps the touch height to a slot index, reports a new letter to
 * the listener, shows it in the optional overlay TextView and redraws. onDraw then paints the
 * selected letter in fake bold. Lifting or cancelling the touch clears the selection and hides the
 * overlay.
 */
package com.lanravik.pdkdke.uikkde.remote

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * 字母索引视图
 */
class LetterIndexView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    companion object {
        private val LETTERS = arrayOf(
            "A","B","C","D","E","F","G","H","I","J","K","L","M",
            "N","O","P","Q","R","S","T","U","V","W","X","Y","Z"
        )
    }

    interface OnLetterChangedListener {
        fun onLetterChanged(letter: String)
    }

    private val paint = Paint()
    private var overlayView: TextView? = null
    private var selectedIndex = -1
    private var letterChangedListener: OnLetterChangedListener? = null
    private var touching = false

    fun setOnLetterChangedListener(l: OnLetterChangedListener?) {
        this.letterChangedListener = l
    }

    fun setOverlay(overlay: TextView?) {
        this.overlayView = overlay
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (touching) {
            canvas.drawColor(Color.TRANSPARENT)
        }

        // Integer division: a 530-pixel view gives 20-pixel slots and leaves the last 10 pixels
        // empty. Each baseline sits at the bottom of its slot, which is 20 for A.
        val singleHeight = height / LETTERS.size

        for (i in LETTERS.indices) {
            // The paint is reset after each letter, so size, color and antialiasing are set again
            // on every pass and bold does not carry over to the next letter.
            paint.apply {
                textSize = resources.getDimension(2131100009)
                color = Color.parseColor("#666666")
                isAntiAlias = true
            }
            if (i == selectedIndex) {
                paint.color = Color.parseColor("#666666")
                paint.isFakeBoldText = true
            }
            val x = (width / 2 - paint.measureText(LETTERS[i]) / 2)
            val y = (singleHeight * i + singleHeight).toFloat()
            canvas.drawText(LETTERS[i], x, y, paint)
            paint.reset()
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        val action = event.action
        val y = event.y
        val oldSelectedIndex = selectedIndex
        val listener = letterChangedListener
        val fraction = (y / height)
        // The touch height is scaled to 26 slots and truncated: y 250 in a 520-pixel view gives
        // 12.5, so index 12, "M". toInt rounds toward zero, so a touch up to one slot above the
        // top still yields A. Points at or below the bottom give 26 or more and fail the range
        // check.
        val newSelectedIndex = (fraction * LETTERS.size).toInt()

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                touching = true
                // While no listener is set, nothing is selected or shown; an unchanged index
                // causes no repeated callback.
                if (oldSelectedIndex != newSelectedIndex && listener != null) {
                    if (newSelectedIndex in LETTERS.indices) {
                        listener.onLetterChanged(LETTERS[newSelectedIndex])
                        selectedIndex = newSelectedIndex
                        invalidate()
                        overlayView?.apply {
                            visibility = View.VISIBLE
                            text = LETTERS[newSelectedIndex]
                        }
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (oldSelectedIndex != newSelectedIndex && listener != null) {
                    if (newSelectedIndex in LETTERS.indices) {
                        listener.onLetterChanged(LETTERS[newSelectedIndex])
                        selectedIndex = newSelectedIndex
                        invalidate()
                        overlayView?.apply {
                            visibility = View.VISIBLE
                            text = LETTERS[newSelectedIndex]
                        }
                    }
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touching = false
                // Resetting to -1 lets the next touch on the same letter fire the listener again.
                selectedIndex = -1
                invalidate()
                overlayView?.visibility = View.GONE
            }
        }
        // Returning true for every event keeps the whole gesture coming to this view.
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return super.onTouchEvent(event)
    }
}
