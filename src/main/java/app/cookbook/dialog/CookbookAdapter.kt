/*
 * Binds each Recipe to a card row showing its description, its title and a nested ingredient list.
 * Every bind builds a new IngredientViewAdapter for that row and routes its child taps to
 * onToggleClick, which flips the tapped ingredient's checked state, saves the whole recipe through
 * CookbookRepository and redraws the nested list. The delete and modify buttons are registered as
 * child click views, so the host's item-child listener receives those taps.
 */
package app.cookbook.dialog

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hbht.control.wxwnykq.R

class CookbookAdapter(context: Context) :
    BaseQuickAdapter<Recipe, BaseViewHolder>(R.layout.liji_item_cookbook) {

    /**
     * Overwritten on every convert call, so it holds only the adapter of the most recently bound
     * row.
     */
    var detailAdapter: IngredientViewAdapter? = null
    var mContext: Context
    init {
        this.mContext = context
        // Without this registration, the host's setOnItemChildClickListener would not fire for
        // these two views.
        addChildClickViewIds(R.id.liji_tv_delete, R.id.liji_btn_modify)
    }

    override fun convert(holder: BaseViewHolder, item: Recipe) {
        holder.setText(R.id.tv_description, item.description)

        holder.setText(R.id.liji_tv_title, "时间：${item.title}")
        // Each recycled row gets a fresh layout manager and adapter, so no ingredient state
        // carries over from the row it showed before.
        holder.getView<RecyclerView>(R.id.rv_ingredients).layoutManager = LinearLayoutManager(mContext)
        detailAdapter = IngredientViewAdapter(mContext)
        holder.getView<RecyclerView>(R.id.rv_ingredients).adapter = detailAdapter
        detailAdapter?.setList(item.ingredients)
        detailAdapter?.setOnItemChildClickListener { adapter, view, position ->
            onToggleClick(item, adapter, view, position)
        }
    }

    companion object {
        // Flips the tapped ingredient's checked state and stores the recipe again
        fun onToggleClick(
            item: Recipe,
            adapter: BaseQuickAdapter<*, *>,
            view: View,
            position: Int
        ) {
            val ingredient = adapter.getItem(position) as Ingredient
            ingredient.checked = !ingredient.checked
            CookbookRepository.updateRecipe(item)
            adapter.notifyDataSetChanged()
        }
    }
}
