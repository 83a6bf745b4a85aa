/*
 * Shows one device icon per row. With `type` 1, a fixed image is picked by the item's id; with any
 * other type, the item's own `icon` is used.
 */
package app.device.home

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class IconAdapter(val type: Int = 0) : BaseQuickAdapter<DeviceItem, BaseViewHolder>(com.hbht.control.wxwnykq.R.layout.item_icon) {
    override fun convert(holder: BaseViewHolder, item: DeviceItem) {
        if (type == 1) {
            //显示图片特殊处理
            when (item.id) {
                1 -> holder.setImageResource(com.hbht.control.wxwnykq.R.id.item_img_device, com.hbht.control.wxwnykq.R.mipmap.game_phone)
                2 -> holder.setImageResource(com.hbht.control.wxwnykq.R.id.item_img_device, com.hbht.control.wxwnykq.R.mipmap.tablet_1)
                3 -> holder.setImageResource(com.hbht.control.wxwnykq.R.id.item_img_device, com.hbht.control.wxwnykq.R.mipmap.pc)
            }
        } else {
            holder.setImageResource(com.hbht.control.wxwnykq.R.id.item_img_device, item.icon)
        }
    }
}
