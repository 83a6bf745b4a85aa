package app.common.adapter.base.section

import androidx.annotation.LayoutRes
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

    abstract fun convertDailyHeader(holder: VH, item: T)

    override fun convertHeader(helper: VH, item: T) {
        convertDailyHeader(helper, item)
    }

    fun addClickableChild(vararg viewIds: Int) {
        addChildClickViewIds(*viewIds)
    }
}
