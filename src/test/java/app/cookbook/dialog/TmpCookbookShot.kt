package app.cookbook.dialog

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.hbht.control.wxwnykq.R
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import rx.plugins.RxJavaPlugins
import rx.plugins.RxJavaSchedulersHook
import rx.schedulers.TestScheduler
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class TmpCookbookShot {
    @After fun t() { stopKoin() }
    @Test fun shot() {
        val clock = TestScheduler()
        RxJavaPlugins.getInstance().reset()
        RxJavaPlugins.getInstance().registerSchedulersHook(object : RxJavaSchedulersHook() {
            override fun getComputationScheduler() = clock
            override fun getIOScheduler() = clock
            override fun getNewThreadScheduler() = clock
        })
        CookbookRepository.saveRecipe(Recipe(1, "2020-01-02", "番茄炒蛋", listOf(Ingredient("番茄", "2个", true), Ingredient("鸡蛋", "3个"))))
        val a = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val f = CookbookFragment()
        a.supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        save(a.window.decorView, "list")
        val list = f.requireView().findViewById<RecyclerView>(R.id.rv_cookbook)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.liji_btn_modify).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val d = ShadowDialog.getLatestDialog()
        save(d.window!!.decorView, "sheet")
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<android.view.View>(R.id.liji_tv_delete).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        save(ShadowDialog.getLatestDialog().window!!.decorView, "confirm")
    }
    private fun save(v: android.view.View, n: String) {
        val b = Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
        v.draw(Canvas(b))
        File("/tmp/cb-$n.png").outputStream().use { b.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
