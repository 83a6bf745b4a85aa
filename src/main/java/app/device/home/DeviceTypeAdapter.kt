/*
 * Binds each string item to the tv_type text of an item_device_type row, while BaseQuickAdapter
 * creates and recycles the rows.
 */
package app.device.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hbht.control.wxwnykq.R

class DeviceTypeAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_device_type) {
    protected override fun convert(holder: BaseViewHolder, item: String) {
        holder.setText(R.id.tv_type, item)
    }
}
