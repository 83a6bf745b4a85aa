/*
 * Starts the app's launcher activity in Robolectric on a 360×640 dp, xhdpi screen and saves a PNG
 * of its window. It reads the launch intent from the package manager, so the same activity opens
 * that a home screen would open. If a dialog is showing, it is drawn centred over a dimmed copy of
 * the screen. This is run on purpose, not as a check, and it asserts nothing.
 */
package com.hbht.control

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * Not a test: the README's start command. Starts the manifest's launcher activity (through App, as
 * the host does) and writes what the screen shows, a shown dialog included, to target/launch.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class LaunchShot {
    @Test
    fun launch() {
        val context = RuntimeEnvironment.getApplication()
        // getLaunchIntentForPackage returns null when the manifest has no launcher activity. The
        // `!!` then fails the run.
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, resume and visible, so the decor view
        // is attached before it is measured.
        val activity = Robolectric.buildActivity(launcher, Intent(launch)).setup().get()
        // Runs work posted to the main looper, such as a dialog shown after resume, so that it is
        // on screen before drawing.
        shadowOf(Looper.getMainLooper()).idle()
        val root = activity.window.decorView
        // Bitmap.createBitmap throws when the width or height is zero, so this depends on the
        // decor view having been laid out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // Only the latest dialog that is still showing is drawn. A dismissed dialog is ignored.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.let { dialog ->
            canvas.drawARGB(120, 0, 0, 0)
            // Centres the dialog. For example, a 720 px wide screen (360 dp at xhdpi) and a 600 px
            // wide dialog give an x offset of (720 − 600) / 2 = 60.
            canvas.translate(((root.width - dialog.width) / 2).toFloat(), ((root.height - dialog.height) / 2).toFloat())
            dialog.draw(canvas)
        }
        val out = File("target/launch.png")
        // mkdirs creates target/ when it is missing. Without it, outputStream() would fail on a
        // clean checkout.
        out.parentFile.mkdirs()
        // PNG is lossless, so Bitmap.compress ignores the quality value of 100.
        out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen of ${launcher.name} written to ${out.absolutePath}")
    }
}
