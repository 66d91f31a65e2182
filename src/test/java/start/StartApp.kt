/*
 * Runs the app through AppRule, then polls its current page until that page is a MainFragment. The
 * lambda keeps `shown` and `index` across polls, so each newly displayed page type is captured
 * exactly once, in the order it appeared. `show` reads text and pixels from the activity's decor
 * view, not from the fragment.
 */
package start

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cynemex.weather.AppRule
import com.cynemex.weather.component.MainFragment
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command (README, "Start"): runs the app from its launcher intent against the stand-in
 * server to the main screen, printing each screen's visible text and saving it as a PNG under
 * target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @get:Rule
    val app = AppRule()

    @Test
    fun start() {
        val activity = app.launch().get()
        var shown = ""
        var index = 0
        app.waitFor("main screen", 30) {
            val page = app.page()
            // Waits for the page to have a view, and compares pages by simple class name, so
            // repeated polls of the same page make no new capture.
            if (page?.view != null && page.javaClass.simpleName != shown) {
                shown = page.javaClass.simpleName
                // Pre-increment numbers the first capture 1.
                show(++index, shown, activity.window.decorView)
            }
            page is MainFragment
        }
    }

    private fun show(index: Int, name: String, root: View) {
        val texts = mutableListOf<String>()
        fun walk(v: View) {
            // A hidden view ends the walk for its whole subtree.
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        println("== screen $index: $name")
        texts.forEach { println("   $it") }
        // If layout has not sized the root yet, its width and height are 0, and createBitmap
        // rejects zero sizes, so 1080x1920 is used instead.
        val width = root.width.takeIf { it > 0 } ?: 1080
        val height = root.height.takeIf { it > 0 } ?: 1920
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // Index 3 and MainFragment give target/screens/03-MainFragment.png, relative to the
        // working directory.
        val file = File("target/screens/%02d-%s.png".format(index, name))
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("   saved ${file.path}")
    }
}
