package prirelor.quasi.tv.ui

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (README): the app opened as a user opens it, under Robolectric. -Dserver=plex signs in
 * to a Plex stand-in first, -Dserver=down to one that is then stopped; without it no server is set.
 * Prints the screen MainActivity opens and its texts, and saves it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        val stubs = if (System.getProperty("server", "none") == "none") emptyList() else StartScreens.signInToPlexStub()
        if (System.getProperty("server") == "down") stubs[0].stop()
        val next = StartScreens.openMain()
        println("MainActivity opened ${next.component!!.className}")
        val screenClass = Class.forName(next.component!!.className).asSubclass(Activity::class.java)
        val root = Robolectric.buildActivity(screenClass, next).setup().get().window.decorView
        println("It shows: ${texts(root).joinToString(" | ")}")
        root.measure(View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1920, 1080)
        val bitmap = Bitmap.createBitmap(1920, 1080, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/start-screen.png")
        stubs.forEach { it.stop() }
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
