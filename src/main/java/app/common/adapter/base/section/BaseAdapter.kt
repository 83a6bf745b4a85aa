/*
 * Section list adapter that routes header rows to convertDailyHeader and remembers which holder is
 * being bound, so that code running inside convert can wire child clicks on that row.
 * onBindViewHolder stores the holder before the base class binds, so addClickableChild only works
 * when called during that bind.
 */
package app.common.adapter.base.section

import android.view.View
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.entity.SectionEntity
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Section adapter: header rows use headerLayout and are bound by convertDailyHeader, other rows use
 * itemLayout and are bound by convert.
 */
abstract class BaseAdapter<T : SectionEntity, VH : BaseViewHolder>(
    @LayoutRes headerLayout: Int,
    @LayoutRes itemLayout: Int,
    data: MutableList<T>? = null
) : BaseSectionQuickAdapter<T, VH>(headerLayout, itemLayout, data) {
    /**
     * Last holder given to onBindViewHolder; while it is still null, addClickableChild does
     * nothing.
     */
    private var boundHolder: VH? = null

    abstract fun convertDailyHeader(holder: VH, item: T)

    override fun convertHeader(helper: VH, item: T) {
        convertDailyHeader(helper, item)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        boundHolder = holder
        super.onBindViewHolder(holder, position)
    }

    /**
     * Called from convert: clicks on these child views of the row being bound go to the
     * item-child click listener, whenever that listener was set.
     */
    fun addClickableChild(vararg viewIds: Int) {
        val holder = boundHolder ?: return
        for (id in viewIds) {
            holder.itemView.findViewById<View>(id)?.setOnClickListener { v ->
                val position = holder.adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // The position is read when the click happens, so a row that has moved since
                    // binding reports where it is now; adapter position 3 with one header view
                    // gives 2.
                    setOnItemChildClick(v, position - headerLayoutCount)
                }
            }
        }
    }
}
