/*
 * Tracks a single checked RadioButton among the direct children of a GridLayout and reports its id
 * to one listener. The hierarchy listener gives each added RadioButton an id and the shared
 * checked-change listener. When a button turns on, the previous one is unchecked under the
 * checkingInProgress guard, then mCheckedId moves and the listener fires. addView handles buttons
 * that are already checked before they are attached.
 */
package com.tortaren.cmkdkd.eoosodd

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.GridLayout
import android.widget.RadioButton

// 基于 GridLayout 的单选组，管理直接子 RadioButton 的选中状态
class CheckableRadioGroup : GridLayout {

    // 回调接口
    interface OnCheckedIdChangedListener {
        fun onCheckedIdChanged(group: CheckableRadioGroup, checkedId: Int)
    }

    private val checkedChangeListener = CheckedChangeListener()
    private val hierarchyListener = HierarchyListener()

    /**
     * -1 means no button is checked; the field is public, and writing it directly skips the
     * listener.
     */
    var mCheckedId: Int = -1
    private var changeListener: OnCheckedIdChangedListener? = null
    /**
     * True while this class unchecks the previous button, so the resulting callback is ignored
     * instead of clearing mCheckedId.
     */
    private var checkingInProgress = false

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    init {
        super.setOnHierarchyChangeListener(hierarchyListener)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedIdChangedListener) {
        changeListener = listener
    }

    fun setButtonChecked(id: Int, checked: Boolean) {
        // findViewById also searches nested views; a missing id or a view that is not a
        // RadioButton is ignored.
        val view = findViewById<View?>(id)
        if (view != null && view is RadioButton) {
            view.isChecked = checked
        }
    }

    private fun setCheckedId(id: Int) {
        mCheckedId = id
        changeListener?.onCheckedIdChanged(this, mCheckedId)
    }

    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (child is RadioButton && child.isChecked) {
            // The hierarchy listener runs only after super.addView, so the id must be assigned
            // here first. Example: A is added checked, then B is added checked; A is unchecked,
            // its callback is skipped, and mCheckedId becomes B's id.
            if (child.id == NO_ID) child.id = generateViewId()
            checkingInProgress = true
            if (mCheckedId != -1) {
                setButtonChecked(mCheckedId, false)
            }
            checkingInProgress = false
            setCheckedId(child.id)
        }
        super.addView(child, index, params)
    }

    private inner class CheckedChangeListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            if (checkingInProgress) return
            // Unchecking the checked button leaves no button checked.
            if (!isChecked) {
                // Unchecking any other button leaves mCheckedId as it is.
                if (buttonView.id == mCheckedId) setCheckedId(-1)
                return
            }
            checkingInProgress = true
            if (mCheckedId != -1) {
                setButtonChecked(mCheckedId, false)
            }
            checkingInProgress = false
            setCheckedId(buttonView.id)
        }
    }

    private inner class HierarchyListener : ViewGroup.OnHierarchyChangeListener {
        private var wrappedListener: ViewGroup.OnHierarchyChangeListener? = null

        override fun onChildViewAdded(parent: View, child: View) {
            if (parent === this@CheckableRadioGroup && child is RadioButton) {
                if (child.id == NO_ID) {
                    child.id = generateViewId()
                }
                // Replaces any checked-change listener the button already had.
                child.setOnCheckedChangeListener(checkedChangeListener)
            }
            wrappedListener?.onChildViewAdded(parent, child)
        }

        override fun onChildViewRemoved(parent: View, child: View) {
            if (parent === this@CheckableRadioGroup && child is RadioButton) {
                // Detached buttons no longer update mCheckedId.
                child.setOnCheckedChangeListener(null)
            }
            wrappedListener?.onChildViewRemoved(parent, child)
        }
    }
}
