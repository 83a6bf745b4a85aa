/*
 * Lays out radio buttons in a grid and tracks one checked button id in mCheckedId, with -1 meaning
 * none. A hierarchy listener gives each direct RadioButton child an id and a shared checked-change
 * listener. Checking a button unchecks the one at mCheckedId, and addView does the same for
 * buttons added already checked. The isUpdating flag mutes callbacks caused by that unchecking.
 * Every selection change, including to -1, goes through applyCheckedId to the registered listener.
 */
package com.beltazo.cksdje.amddh.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.GridLayout
import android.widget.RadioButton

class CheckableRadioGroup : GridLayout {
    var mCheckedId = -1
    private var checkedIdListener: OnCheckedIdChangeListener? = null
    private var isUpdating: Boolean = false
    private val checkedChangeListener: CompoundButton.OnCheckedChangeListener = CheckedChangeListener()
    private val hierarchyListener = ChildHierarchyListener()

    constructor(context: Context?) : this(context, null)
    constructor(context: Context?, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * Installs the hierarchy listener through super, so RadioButton children get the
     * checked-change listener as they are added.
     */
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        super.setOnHierarchyChangeListener(hierarchyListener)
    }

    /**
     * Does nothing if no view has this id or the view is not a RadioButton.
     */
    fun setButtonChecked(buttonId: Int, checked: Boolean) {
        val buttonView = findViewById<View>(buttonId)
        if (buttonView != null && buttonView is RadioButton) {
            buttonView.isChecked = checked
        }
    }

    /**
     * Single place that updates mCheckedId and notifies the listener.
     */
    private fun applyCheckedId(newCheckedId: Int) {
        mCheckedId = newCheckedId

        checkedIdListener?.onCheckedIdChanged(this, mCheckedId)
    }

    /**
     * A button that is already checked when added takes over the selection before super.addView
     * attaches it. The old button is unchecked with isUpdating set, so its own callback returns
     * early.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (child is RadioButton) {
            if (child.isChecked) {
                // An id is needed now because the hierarchy listener assigns one only after
                // super.addView runs.
                if (child.id == View.NO_ID) child.id = View.generateViewId()
                isUpdating = true
                // 确保没有其他按钮被选中
                if (mCheckedId != -1) {
                    setButtonChecked(mCheckedId, false)
                }
                isUpdating = false
                applyCheckedId(child.id)
            }
        }
        super.addView(child, index, params)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedIdChangeListener) {
        this.checkedIdListener = listener
    }

    interface OnCheckedIdChangeListener {
        fun onCheckedIdChanged(group: CheckableRadioGroup?, checkedId: Int)
    }

    inner class CheckedChangeListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // A true flag means this class is unchecking the old button; handling it would report
            // a spurious -1.
            if (isUpdating) {
                return
            }
            // Unchecking the checked button leaves no button checked.
            if (!isChecked) {
                if (buttonView.id == mCheckedId) applyCheckedId(-1)
                return
            }

            // Example: with button 5 checked, tapping button 7 silently unchecks 5, then records
            // and reports 7.
            isUpdating = true
            if (mCheckedId != -1) {
                setButtonChecked(mCheckedId, false)
            }
            isUpdating = false

            applyCheckedId(buttonView.id)
        }
    }

    inner class ChildHierarchyListener : ViewGroup.OnHierarchyChangeListener {
        var passThroughListener: ViewGroup.OnHierarchyChangeListener? = null

        override fun onChildViewAdded(parent: View, child: View) {
            // 只处理本控件直接包含的RadioButton
            if (parent == this@CheckableRadioGroup && child is RadioButton) {
                // 确保ID唯一
                if (child.id == View.NO_ID) {
                    child.id = View.generateViewId()
                }
                child.setOnCheckedChangeListener(checkedChangeListener)
            }

            // 调用外部的监听器
            passThroughListener?.onChildViewAdded(parent, child)
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            if (parent == this@CheckableRadioGroup && child is RadioButton) {
                // Detaching the listener keeps a removed button from changing this group's
                // selection.
                child.setOnCheckedChangeListener(null)
            }

            passThroughListener?.onChildViewRemoved(parent, child)
        }
    }
}
