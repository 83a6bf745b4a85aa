/*
 * Runs the recipe list screen, which loads rows from CookbookRepository into a CookbookAdapter.
 * updateListVisibility reloads the rows after each change and shows a placeholder when there are
 * none. A row's delete button asks for confirmation in ConfirmDialog before removing the recipe.
 * The modify button and the add button both open CookbookEditDialog, and each path refreshes the
 * list when the dialog finishes. A KvStore flag set in initData lets onResume attach a view group
 * into fl_n once.
 */
package app.cookbook.dialog

import app.base.fragment.BaseFragment
import app.util.common.attachViewGroupWithDefaults
import app.util.common.showDialogInActivity
import app.util.KvStore
import app.util.StatusBarUtils
import app.util.ThrottledClicks
import app.util.TitleUtils

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hbht.control.wxwnykq.R

class CookbookFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.liji_fragment_cookbook

    var cookbookAdapter: CookbookAdapter? = null

    override fun initView() {
        // Pads rl_top so the top bar clears the status bar area.
        StatusBarUtils.applyStatusBarPadding(requireActivity(), requireView().findViewById(R.id.rl_top))
        StatusBarUtils.setLightStatusBar(requireActivity(), false)

        requireView().findViewById<TextView>(R.id.tv_time).setText("时间：${TitleUtils.defaultTitle()}")

        requireView().findViewById<RecyclerView>(R.id.rv_cookbook).layoutManager = LinearLayoutManager(requireActivity())
        cookbookAdapter = CookbookAdapter(requireActivity())
        requireView().findViewById<RecyclerView>(R.id.rv_cookbook).adapter = cookbookAdapter

        // Sets the first list-or-placeholder state before any click can change the data.
        updateListVisibility()

        // Handles both child ids registered in CookbookAdapter, and bean is the recipe of the
        // tapped row.
        cookbookAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as Recipe
            if (view.id == R.id.liji_tv_delete) {
                requireActivity().showDialogInActivity {
                    val dialog = ConfirmDialog(requireActivity())
                    dialog.setActionListener(object : ConfirmDialog.ActionListener {
                        override fun onAction() {
                            // The list is refreshed only after the user confirms, so cancelling
                            // the dialog leaves the data and the view as they were.
                            CookbookRepository.removeRecipe(bean)
                            updateListVisibility()
                        }
                    })
                    dialog.show()
                }
            } else if (view.id == R.id.liji_btn_modify) {
                requireActivity().showDialogInActivity {
                    // Passing the tapped recipe opens the dialog in edit mode for that recipe.
                    val dialog = CookbookEditDialog(
                        requireActivity(),
                        bean
                    )
                    // Left empty because this path refreshes in the dismiss listener instead.
                    dialog.closeListener = object : CookbookEditDialog.CloseListener {
                        override fun onClose() {

                        }
                    }
                    dialog.show()
                    // The refresh is tied to dismissal rather than onClose, so the list reloads
                    // however the edit dialog closes.
                    dialog.setOnDismissListener {
                       updateListVisibility()
                    }
                }

            }
        }

        // Back closes the whole host activity, not just this fragment.
        requireView().findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            requireActivity().finish()
        }

        val ivAdd = requireView().findViewById<ImageView>(R.id.iv_add)
        ThrottledClicks.setOnThrottledClickListener(
            ivAdd,
            object : ThrottledClicks.OnClickAction {
                override fun onAction() {
                    requireActivity().showDialogInActivity {
                        // Built without a recipe, so the dialog creates a new one.
                        val dialog = CookbookEditDialog(
                            requireActivity()
                        )
                        // Here the refresh runs through onClose, which both iv_close and a
                        // successful save call.
                        dialog.closeListener = object : CookbookEditDialog.CloseListener {
                            override fun onClose() {
                               updateListVisibility()
                            }
                        }
                        dialog.show()
                    }

                }
            })
    }

    // Shows the empty placeholder when no recipes are stored, the list otherwise
    fun updateListVisibility() {
        // The repository is read twice, once for the count and once for the rows. With 3 stored
        // recipes, the placeholder is hidden and the list shows 3 rows. With 0, the placeholder is
        // shown and the list is hidden. setList is not called in that case, so the adapter keeps
        // its previous rows out of sight.
        if (CookbookRepository.loadRecipes().size > 0) {
            requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.rv_cookbook).visibility = View.VISIBLE
            cookbookAdapter?.setList(CookbookRepository.loadRecipes())
        } else {
            requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
            requireView().findViewById<RecyclerView>(R.id.rv_cookbook).visibility = View.GONE
        }
    }


    override fun initData() {
        // Re-arms the one-time attach in onResume, so every initData call lets the next resume
        // attach again.
        KvStore.putValue("isFirst2", true)
    }

    override fun onResume() {
        super.onResume()
        // Runs only on the first resume after initData set the flag
        if (KvStore.getBoolean("isFirst2")){
            KvStore.putValue("isFirst2", false)
            // Clears the flag before attaching, so later resumes skip this block.
            requireActivity().attachViewGroupWithDefaults(requireView().findViewById(R.id.fl_n))
        }
    }

    /**
     * Adds nothing beyond the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

}
