/*
 * Shows a bottom-anchored dialog for creating or editing a recipe: a description field with a
 * character counter, and a list of editable ingredient rows. onCreate sets up the window and then
 * calls initViews. initViews picks the recipe id, fills the list and wires the close, add, delete,
 * toggle and save actions. Save checks the input, builds a new Recipe with that id and stores it
 * through CookbookRepository. After the loading step it notifies closeListener and dismisses. The
 * last id used by a new recipe is kept in KvStore, so numbering carries over from one creation to
 * the next.
 */
package app.cookbook.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import app.util.KvStore
import app.util.ThrottledClicks
import app.util.TitleUtils
import app.util.ToastUtils
import app.util.common.showLoading
import app.util.common.showLoadingThen
import com.hbht.control.wxwnykq.R
import kotlinx.android.synthetic.main.dialog_edit_cookbook.*

class CookbookEditDialog(private val activity: Activity, val cookbook: Recipe? = null) :
    Dialog(activity, R.style.BaseDimDialog) {
    // Called by the close icon and after a successful save, in both cases before dismiss.
    var closeListener: CloseListener? = null
    private var adapter: IngredientEditAdapter? = null
    // Chosen once in initViews and only read again when saving.
    private var cookbookId = 0

    interface CloseListener {
        fun onClose()
    }
    // Reads the last id stored by a saved new recipe.
    fun savedCookbookId(): Int = KvStore.getInt("cookbook_id")
    fun saveCookbookId(id: Int) { KvStore.putValue("cookbook_id", id) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_edit_cookbook)
        // The back key and outside taps cannot close the dialog, so only the close icon and a
        // completed save end it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val dialogWindow = window
        val lp = dialogWindow!!.attributes
        lp.gravity = Gravity.BOTTOM
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        initViews()
    }

    fun initViews() {
        rv_cookbook.layoutManager = LinearLayoutManager(activity)
        adapter = IngredientEditAdapter(activity)
        rv_cookbook.adapter = adapter
        if (cookbook == null) {
            // A new recipe continues numbering from the last saved id
            val recipes = CookbookRepository.loadRecipes()
            // If the repository is empty, numbering restarts at 1; otherwise it is the stored id
            // plus one, so a stored 4 gives 5. Nothing is stored until save, so closing first does
            // not use up the id.
            cookbookId = if (recipes.size == 0) 1 else savedCookbookId() + 1
            adapter?.addData(Ingredient())
        } else {
            cookbookId = cookbook.id
            edt_title.setText(cookbook.description)
            // Shows the current length over 12, such as "5/12" for a five-character description.
            tv_title_count.text = "${edt_title.text.toString().length}/12"
            adapter?.setList(cookbook.ingredients)
        }
        iv_close.setOnClickListener {
            closeListener?.onClose()
            dismiss()
        }
        edt_title.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                tv_title_count.text = "${edt_title.text.toString().length}/12"
            }
        })

        ThrottledClicks.setOnThrottledClickListener(iv_add, object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                activity.showLoading {}
                adapter?.addData(Ingredient())
            }
        })
        adapter?.setOnItemChildClickListener { baseQuickAdapter, view, position ->
            val ingredientBean = baseQuickAdapter.getItem(position) as Ingredient
            when (view.id) {
                R.id.ivDelete -> {
                    activity.showLoading {}
                    adapter?.remove(ingredientBean)
                }
                R.id.ivModifyStatus -> {
                    activity.showLoading {}
                    ingredientBean.checked = !ingredientBean.checked
                    // Writes the toggled item back at the same position so the row is redrawn.
                    adapter?.setData(position, ingredientBean)
                }
                else -> {}
            }
        }
        ThrottledClicks.setOnThrottledClickListener(tv_save, object : ThrottledClicks.OnClickAction {
            override fun onAction() {
                // The title is trimmed, so a blank or spaces-only title is rejected with a toast.
                val title = edt_title.text.toString().trim()
                if (title.isEmpty()) {
                    ToastUtils.showToast("请输入标题")
                    return
                }
                val ingredients = ArrayList<Ingredient>()
                // Copies the adapter's list, so the saved recipe holds its own list of the same
                // Ingredient objects.
                ingredients.addAll(adapter!!.data)
                if (ingredients.isEmpty()) {
                    ToastUtils.showToast("请完整输入内容")
                    return
                }
                // The first row with an empty name or count stops the save.
                for (ingredient in ingredients) {
                    if (ingredient.name.isEmpty() || ingredient.count.isEmpty()) {
                        ToastUtils.showToast("请完整输入内容")
                        return
                    }
                }
                val recipe = Recipe()
                // Only a new recipe moves the stored id on, and the next new recipe is numbered from it.
                if (cookbook == null) saveCookbookId(cookbookId)
                recipe.id = cookbookId
                // An edit keeps the original title; a new recipe gets TitleUtils.defaultTitle().
                if (cookbook != null) {
                    recipe.title = cookbook.title
                } else {
                    recipe.title = TitleUtils.defaultTitle()
                }
                recipe.description = edt_title.text.toString().trim()
                recipe.ingredients = ingredients
                // An existing recipe is updated under its own id; a new one is saved as a new
                // entry.
                if (cookbook != null) CookbookRepository.updateRecipe(recipe) else CookbookRepository.saveRecipe(recipe)
                // The listener runs before dismiss, once the loading step has finished.
                activity.showLoadingThen { closeListener?.onClose()
                    dismiss()
                }
            }
        })
    }
}
