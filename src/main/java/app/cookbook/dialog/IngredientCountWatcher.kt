/*
 * After each edit, copies a count field's trimmed text into its Ingredient. IngredientEditAdapter
 * attaches one watcher per bind and keeps it in a view tag, so a rebind can remove it first. Only
 * afterTextChanged does anything.
 */
package app.cookbook.dialog

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class IngredientCountWatcher(private val editText: EditText, private val holder: BaseViewHolder, private val item: Ingredient) : TextWatcher {

    override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

    }

    override fun afterTextChanged(p0: Editable?) {
        // only take edits the user types into the row this holder currently shows
        if (editText.tag == holder.adapterPosition && editText.hasFocus()) {
            val content = editText.text.toString()
            // Trimmed before storing, so " 2 g " is stored as "2 g".
            item.count = content.trim()
        }
    }
}
