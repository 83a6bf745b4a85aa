/*
 * Binds device tiles, each with an icon, a name label and a selection overlay.
 */
package app.device.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DeviceAdapter : BaseQuickAdapter<DeviceItem, BaseViewHolder>(com.hbht.control.wxwnykq.R.layout.item_device) {
    override fun convert(holder: BaseViewHolder, item: DeviceItem) {
        // A tile named "add" has its label removed from the layout with GONE; every other tile
        // shows its label.
        if (item.name == "add") {
            holder.setGone(com.hbht.control.wxwnykq.R.id.tvName, true)
        } else {
            holder.setGone(com.hbht.control.wxwnykq.R.id.tvName, false)
        }
        holder.setImageResource(com.hbht.control.wxwnykq.R.id.item_img_device, item.icon)
        holder.setText(com.hbht.control.wxwnykq.R.id.tvName, item.name)
        // `setVisible(false)` makes the overlay INVISIBLE, so it still keeps its space in the
        // layout.
        if (item.selected) {
            holder.setVisible(com.hbht.control.wxwnykq.R.id.item_layout_selected, true)
        } else {
            holder.setVisible(com.hbht.control.wxwnykq.R.id.item_layout_selected, false)
        }
    }
}
