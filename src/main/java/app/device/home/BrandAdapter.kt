/*
 * Binds brand names into rows and hides the divider on the last row, which is found by comparing
 * the row's layout position with the size of `items`.
 */
package app.device.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class BrandAdapter : BaseQuickAdapter<String, BaseViewHolder>(com.hbht.control.wxwnykq.R.layout.item_brand) {
    /**
     * Kept apart from the adapter's own data, so it must hold the same list for the last-row check
     * to match; while empty, no row hides its divider.
     */
    var items: List<String> = ArrayList()
    override fun convert(holder: BaseViewHolder, item: String) {
        val position = holder.layoutPosition
        holder.setText(com.hbht.control.wxwnykq.R.id.tvName, item)
        if (position == items.size - 1) {
            holder.setVisible(com.hbht.control.wxwnykq.R.id.line, false)
        } else {
            holder.setVisible(com.hbht.control.wxwnykq.R.id.line, true)
        }
    }
}
