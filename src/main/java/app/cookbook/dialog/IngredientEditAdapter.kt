/*
 * Binds editable ingredient rows. On each bind it sets colours and the status icon from the
 * checked flag. It drops the row's previous watchers and attaches new ones for this item. Then it
 * fills the fields. Each watcher holds its item directly, so typing writes straight into the
 * Ingredient objects in the list. Status and delete icons are registered for child clicks.
 */
package app.cookbook.dialog

import android.content.Context
import android.text.TextWatcher
import android.widget.EditText
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hbht.control.wxwnykq.R

class IngredientEditAdapter(context: Context) : BaseQuickAdapter<Ingredient, BaseViewHolder>(2131427415, null) {

    init {
        addChildClickViewIds(R.id.ivModifyStatus, R.id.ivDelete)
    }

    override fun convert(holder: BaseViewHolder, item: Ingredient) {
        // The checked state shows view 2131231501, and the unchecked state hides it.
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
            holder.setTextColor(R.id.etNameEdit, context.getColor(2131034158))
            holder.setTextColor(R.id.etCountEdit, context.getColor(2131034158))
            holder.setImageResource(
                R.id.ivModifyStatus,
                2131493091,
            )
        }

        val etNameEdit = holder.getView<EditText>(R.id.etNameEdit)
        val etCountEdit = holder.getView<EditText>(R.id.etCountEdit)

        // The watchers compare this tag with holder.adapterPosition, so a field whose tag is from
        // an older bind is ignored.
        etNameEdit.tag = holder.adapterPosition
        etCountEdit.tag = holder.adapterPosition

        // A reused row first drops the watchers of the ingredient it showed before.
        (etNameEdit.getTag(R.id.etNameEdit) as? TextWatcher)?.let { etNameEdit.removeTextChangedListener(it) }
        (etCountEdit.getTag(R.id.etCountEdit) as? TextWatcher)?.let { etCountEdit.removeTextChangedListener(it) }
        // Each watcher is stored under its field's own id as tag key, which is where the next bind
        // looks for it to remove.
        etNameEdit.addTextChangedListener(IngredientNameWatcher(etNameEdit, holder, item).also { etNameEdit.setTag(R.id.etNameEdit, it) })
        etCountEdit.addTextChangedListener(IngredientCountWatcher(etCountEdit, holder, item).also { etCountEdit.setTag(R.id.etCountEdit, it) })

        // setText fires the new watchers. Unless the field has focus, they ignore it. With focus,
        // they store the same value trimmed.
        etNameEdit.setText(item.name)
        etCountEdit.setText(item.count)
    }
}
