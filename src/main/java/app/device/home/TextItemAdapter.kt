/*
 * Binds each string item into the `tvText` view of a plain text row.
 */
package app.device.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class TextItemAdapter : BaseQuickAdapter<String, BaseViewHolder>(com.hbht.control.wxwnykq.R.layout.item_text) {

    override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(com.hbht.control.wxwnykq.R.id.tvText, item)
    }
}
