/*
 * Robolectric tests for the cookbook tab, driven through MainActivity. open taps the tab button,
 * and the helpers then tap views, type into rows and read the newest dialog. Every tap moves the
 * test clock forward before clicking, so throttled handlers accept it, and afterwards idles the
 * main looper so posted work and list layout finish. Recipes reach CookbookRepository either by
 * seeding or through the edit sheet, and the assertions compare the tab's list, the sheet's rows
 * and what the repository loads back.
 */
package app.cookbook.dialog

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.client.main.ui.MainActivity
import androidx.recyclerview.widget.RecyclerView
import app.util.KvStore
import com.hbht.control.wxwnykq.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import com.hbht.control.AppTestRule
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import rx.schedulers.TestScheduler
import java.time.Duration
import java.time.LocalDate
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CookbookFragmentTest {
    // Throttled clicks (2 s) read the computation scheduler's clock; each tap moves it on.
    private val clock = TestScheduler()
    /**
     * Set by open, or directly in a test, so the helpers and the restart in
     * tickInListIsKeptAfterComingBack can reach the activity.
     */
    private lateinit var host: ActivityController<MainActivity>

    /**
     * The rule receives the same clock that tap advances, so the app under test reads test time.
     */
    @get:Rule
    val appRule = AppTestRule(clock)

    private fun open(): View {
        host = Robolectric.buildActivity(MainActivity::class.java).setup()
        // ll_five switches to the tab holding CookbookFragment; single fails if there is not
        // exactly one such fragment.
        host.get().findViewById<View>(R.id.ll_five).performClick()
        settle()
        return host.get().supportFragmentManager.fragments.single { it is CookbookFragment }.requireView()
    }

    /**
     * idleFor moves the looper clock on by a second and runs everything due in that time,
     * including delayed posts.
     */
    private fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

    private fun tap(v: View) {
        // Three seconds is longer than the 2 s throttle window, so every tap counts as a new
        // click.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        // performClick returns false for a view with no click listener, so a tap on an unwired
        // view fails here.
        assertTrue(v.performClick())
        settle()
    }

    /**
     * Only rows that have been laid out have holders; a row off screen gives null and the !!
     * fails.
     */
    private fun row(rv: RecyclerView, i: Int): View = rv.findViewHolderForAdapterPosition(i)!!.itemView

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    private fun type(row: View, id: Int, s: String) {
        val et = row.findViewById<EditText>(id)
        et.requestFocus()
        et.setText(s)
    }

    /**
     * The cast fails if the newest dialog is not the edit sheet, so a tap that opens the sheet
     * must come first.
     */
    private fun sheet() = ShadowDialog.getLatestDialog() as CookbookEditDialog

    /**
     * A row counts as done only when the mark is visible and the status icon was made from the
     * done drawable.
     */
    private fun isDone(row: View) =
        row.findViewById<View>(R.id.ingredient_done_mark).visibility == View.VISIBLE &&
            shadowOf(row.findViewById<ImageView>(R.id.ivModifyStatus).drawable).createdFromResId == R.mipmap.ingredient_done

    /**
     * Adds a recipe through a new sheet with the title and its single starting row filled in, then
     * saves it.
     */
    private fun addOneRowRecipe(root: View, title: String, name: String, count: String) {
        tap(root.findViewById(R.id.iv_add))
        val dialog = sheet()
        dialog.findViewById<EditText>(R.id.edt_title).setText(title)
        val first = row(dialog.findViewById(R.id.rv_cookbook), 0)
        type(first, R.id.etNameEdit, name)
        type(first, R.id.etCountEdit, count)
        tap(dialog.findViewById(R.id.tv_save))
    }

    /**
     * Stores one recipe with id 1 and a fixed past date as its title directly in the repository;
     * call it before open so the list shows it.
     */
    private fun seed(vararg ingredients: Ingredient) =
        CookbookRepository.saveRecipe(Recipe(1, "2020-01-02", "旧菜", ingredients.toList()))

    @Test
    fun emptyStoreShowsPlaceholderAndTodayHeader() {
        val root = open()
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.ll_empty).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.rv_cookbook).visibility)
        // LocalDate prints as yyyy-MM-dd, the same pattern as TitleUtils.defaultTitle, so the
        // header must show today's date.
        assertEquals("时间：${LocalDate.now()}", text(root, R.id.tv_time))
    }

    @Test
    fun tabAddedHiddenLoadsOnceShown() {
        host = Robolectric.buildActivity(MainActivity::class.java).setup()
        val fragments = host.get().supportFragmentManager
        val fragment = CookbookFragment()
        // The fragment is added hidden and only then shown, so it has to fill its header when it
        // becomes visible, not only when it is created.
        fragments.beginTransaction().add(R.id.main_layout, fragment).hide(fragment).commitNow()
        fragments.beginTransaction().show(fragment).commitNow()
        assertEquals("时间：${LocalDate.now()}", text(fragment.requireView(), R.id.tv_time))
    }

    @Test
    fun addRecipeThroughSheet() {
        val root = open()
        tap(root.findViewById(R.id.iv_add))
        val dialog = sheet()
        val rows = dialog.findViewById<RecyclerView>(R.id.rv_cookbook)
        // A new sheet starts with one empty ingredient row.
        assertEquals(1, rows.adapter!!.itemCount)
        tap(dialog.findViewById(R.id.tv_save))
        // Saving with an empty title is refused with a toast.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast())

        dialog.findViewById<EditText>(R.id.edt_title).setText("番茄炒蛋")
        // The counter shows the title's length out of 12; four characters give 4/12.
        assertEquals("4/12", text(dialog.window!!.decorView, R.id.tv_title_count))
        tap(dialog.findViewById(R.id.iv_add))
        tap(dialog.findViewById(R.id.iv_add))
        // Each tap on the sheet's add button appends one row: 1 + 2 = 3.
        assertEquals(3, rows.adapter!!.itemCount)
        type(row(rows, 0), R.id.etNameEdit, "番茄")
        type(row(rows, 0), R.id.etCountEdit, "2个")
        type(row(rows, 1), R.id.etNameEdit, "鸡蛋")
        type(row(rows, 1), R.id.etCountEdit, "3个")
        type(row(rows, 2), R.id.etNameEdit, "盐")
        tap(dialog.findViewById(R.id.tv_save))
        // The third row has a name but no count, so saving is refused and the sheet stays open.
        assertEquals("请完整输入内容", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        // Deleting the incomplete row leaves two complete rows, which can be saved.
        tap(row(rows, 2).findViewById(R.id.ivDelete))
        assertEquals(2, rows.adapter!!.itemCount)
        // Ticking the second row must survive the save, which is checked in the list below.
        tap(row(rows, 1).findViewById(R.id.ivModifyStatus))
        assertTrue(isDone(row(rows, 1)))
        tap(dialog.findViewById(R.id.tv_save))
        assertFalse(dialog.isShowing)

        assertEquals(View.GONE, root.findViewById<View>(R.id.ll_empty).visibility)
        val list = root.findViewById<RecyclerView>(R.id.rv_cookbook)
        assertEquals(View.VISIBLE, list.visibility)
        val item = row(list, 0)
        assertEquals("番茄炒蛋", text(item, R.id.tv_description))
        // The saved recipe's title is today's date, shown in the time line, and its description is
        // the text typed as the title.
        assertEquals("时间：${LocalDate.now()}", text(item, R.id.liji_tv_title))
        val shown = item.findViewById<RecyclerView>(R.id.rv_ingredients)
        assertEquals(2, shown.adapter!!.itemCount)
        // Row order, text and tick survive the save: the second shown row is the second row typed.
        assertEquals("鸡蛋", text(row(shown, 1), R.id.etNameEdit))
        assertEquals("3个", text(row(shown, 1), R.id.etCountEdit))
        assertTrue(isDone(row(shown, 1)))

        // A second recipe gets the next id and is added beside the first, not over it.
        addOneRowRecipe(root, "青菜", "青菜", "1把")
        // Ids start at 1, and the next recipe takes 2.
        assertEquals(listOf(1, 2), CookbookRepository.loadRecipes().map { it.id })
        assertEquals(2, list.adapter!!.itemCount)

        // Editing the older recipe leaves the numbering alone: a third one is added, not put over the second.
        fun scrolledTo(i: Int) = row(list, i.also { list.scrollToPosition(it); settle() })
        // The test does not assume which position the older recipe has, so it looks for it by
        // description.
        val at = (0 until 2).single { text(scrolledTo(it), R.id.tv_description) == "番茄炒蛋" }
        tap(scrolledTo(at).findViewById(R.id.liji_btn_modify))
        // Opening an existing recipe and saving it must keep its id, so the next new recipe still
        // gets 3.
        tap(sheet().findViewById(R.id.tv_save))
        addOneRowRecipe(root, "汤", "水", "1碗")
        // Sorted because only the set of ids is checked here, not the list order.
        assertEquals(listOf(1, 2, 3), CookbookRepository.loadRecipes().map { it.id }.sorted())
    }

    @Test
    fun editKeepsDateTitleAndUpdatesContent() {
        seed(Ingredient("盐", "1勺"))
        val root = open()
        val list = root.findViewById<RecyclerView>(R.id.rv_cookbook)
        tap(row(list, 0).findViewById(R.id.liji_btn_modify))
        val dialog = sheet()
        val title = dialog.findViewById<EditText>(R.id.edt_title)
        // The sheet opens with the stored description in the title field; its two characters give
        // 2/12.
        assertEquals("旧菜", title.text.toString())
        assertEquals("2/12", text(dialog.window!!.decorView, R.id.tv_title_count))
        val rows = dialog.findViewById<RecyclerView>(R.id.rv_cookbook)
        assertEquals("盐", text(row(rows, 0), R.id.etNameEdit))

        title.setText("新菜")
        type(row(rows, 0), R.id.etCountEdit, "2勺")
        tap(dialog.findViewById(R.id.tv_save))

        val stored = CookbookRepository.loadRecipes().single()
        // Editing keeps the stored title, which is the date, and changes only the description and
        // ingredient counts.
        assertEquals("2020-01-02", stored.title)
        assertEquals("新菜", stored.description)
        assertEquals("2勺", stored.ingredients!![0].count)
        // The list shows the change straight after the save, without reopening the tab.
        assertEquals("新菜", text(row(list, 0), R.id.tv_description))
        assertEquals("时间：2020-01-02", text(row(list, 0), R.id.liji_tv_title))
    }

    @Test
    fun deleteAsksFirstAndPlaceholderReturns() {
        seed(Ingredient("盐", "1勺"))
        val root = open()
        val list = root.findViewById<RecyclerView>(R.id.rv_cookbook)
        // Delete first asks for confirmation; cancel closes the dialog and the recipe stays
        // stored.
        tap(row(list, 0).findViewById(R.id.liji_tv_delete))
        var confirm = ShadowDialog.getLatestDialog() as ConfirmDialog
        tap(confirm.findViewById(R.id.tv_cancel))
        assertFalse(confirm.isShowing)
        assertEquals(1, CookbookRepository.loadRecipes().size)

        tap(row(list, 0).findViewById(R.id.liji_tv_delete))
        confirm = ShadowDialog.getLatestDialog() as ConfirmDialog
        // Confirming removes the recipe from storage, and with none left the placeholder comes
        // back and the list hides.
        tap(confirm.findViewById(R.id.tv_sure))
        assertTrue(CookbookRepository.loadRecipes().isEmpty())
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.ll_empty).visibility)
        assertEquals(View.GONE, list.visibility)
    }

    @Test
    fun rowsKeepTheirOwnTextAfterRowsAreDeletedAndAdded() {
        val root = open()
        tap(root.findViewById(R.id.iv_add))
        val dialog = sheet()
        val rows = dialog.findViewById<RecyclerView>(R.id.rv_cookbook)
        dialog.findViewById<EditText>(R.id.edt_title).setText("汤")
        // With the starting row, this gives four rows, each typed with a name and count that carry
        // its index.
        repeat(3) { tap(dialog.findViewById(R.id.iv_add)) }
        for (i in 0 until 4) {
            type(row(rows, i), R.id.etNameEdit, "料$i")
            type(row(rows, i), R.id.etCountEdit, "${i}克")
        }
        // After row 0 is deleted, the first row is the one typed with index 1; ticking and
        // renaming it must change only that ingredient.
        tap(row(rows, 0).findViewById(R.id.ivDelete))
        tap(row(rows, 0).findViewById(R.id.ivModifyStatus))
        type(row(rows, 0), R.id.etNameEdit, "改1")
        // The new row is added at the end, position 3 of four.
        tap(dialog.findViewById(R.id.iv_add))
        type(row(rows, 3), R.id.etNameEdit, "新")
        type(row(rows, 3), R.id.etCountEdit, "9克")
        tap(dialog.findViewById(R.id.tv_save))
        // Expected: the renamed, ticked row with its own count, the two rows left alone, then the
        // new row.
        assertEquals(listOf("改1 1克 true", "料2 2克 false", "料3 3克 false", "新 9克 false"),
            CookbookRepository.loadRecipes().single().ingredients!!.map { "${it.name} ${it.count} ${it.checked}" })
    }

    @Test
    fun tickInListIsKeptAfterComingBack() {
        // Two seeded ingredients, neither ticked.
        seed(Ingredient("盐", "1勺"), Ingredient("糖", "2勺"))
        var root = open()
        var shown = row(root.findViewById(R.id.rv_cookbook), 0).findViewById<RecyclerView>(R.id.rv_ingredients)
        assertFalse(isDone(row(shown, 0)))
        // The tick is made in the list itself, not in the sheet; it mutes that row's name colour
        // and leaves the other row highlighted.
        tap(row(shown, 0).findViewById(R.id.ivModifyStatus))
        assertTrue(isDone(row(shown, 0)))
        assertEquals(root.context.getColor(R.color.text_muted), row(shown, 0).findViewById<TextView>(R.id.etNameEdit).currentTextColor)
        assertEquals(root.context.getColor(R.color.text_highlight), row(shown, 1).findViewById<TextView>(R.id.etNameEdit).currentTextColor)
        // The activity is destroyed and a new one opened, so the tick must be read back from
        // storage.
        host.pause().stop().destroy()

        root = open()
        shown = row(root.findViewById(R.id.rv_cookbook), 0).findViewById(R.id.rv_ingredients)
        assertTrue(isDone(row(shown, 0)))
        assertFalse(isDone(row(shown, 1)))
        // The key-value entry "cookbook" holds the recipes as JSON, with checked true for the
        // ticked row.
        assertTrue(KvStore.getString("cookbook").contains("\"checked\":true"))
    }
}
