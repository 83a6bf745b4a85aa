/*
 * Binds read-only ingredient rows with the same layout ids as IngredientEditAdapter. Checked rows
 * show view 2131231501 and get the checked colour and icon. Unchecked rows hide it and use a
 * different colour from the edit adapter. Only the status icon is registered for child clicks.
 */
package app.cookbook.dialog

import android.content.Context
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hbht.control.wxwnykq.R

class IngredientViewAdapter(context: Context) : BaseQuickAdapter<Ingredient, BaseViewHolder>(2131427420, null) {
    init {
        addChildClickViewIds(R.id.ivModifyStatus)
    }

    override fun convert(holder: BaseViewHolder, item: Ingredient) {
        if (item.checked) {
            holder.setGone(2131231501, false)
            holder.setTextColor(R.id.etNameEdit, context.getColor(2131034188))
            holder.setTextColor(R.id.etCountEdit, context.getColor(2131034188))
            holder.setImageResource(
                R.id.ivModifyStatus,
                2131493090,
            )
        } else {
            holder.setGone(2131231501, true)
            holder.setTextColor(R.id.etNameEdit, context.getColor(2131034172))
            holder.setTextColor(R.id.etCountEdit, context.getColor(2131034172))
            holder.setImageResource(
                R.id.ivModifyStatus,
                2131493091,
            )
        }

        val etNameEdit = holder.getView<EditText>(R.id.etNameEdit)
        val etCountEdit = holder.getView<EditText>(R.id.etCountEdit)
        // The fields are disabled and get no watchers, so the text set below can't be edited back
        // into the item.
        etNameEdit.isEnabled = false
        etCountEdit.isEnabled = false

        etNameEdit.setText(item.name)
        etCountEdit.setText(item.count)
    }
}
