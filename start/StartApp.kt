// The start command (mvn -B -Pstart test): runs the app in its host, Robolectric, with the replacement
// server up; accepts the privacy dialog, reaches the main screen, opens each tab and writes what each
// screen shows (its texts and a PNG) under target/start/. It does the host's part only.
package start

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.renrarex.dfgdgc.DISPF
import com.squareup.picasso.PicassoProvider
import com.ys.callshow.sound.wave.R
import com.ys.callshow.sound.wave.ui.splash.SplashActivityZs
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import stub.server.StubServer
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xxhdpi")
class StartApp {
    private val out = File("target/start").apply { mkdirs() }

    @Test
    fun start() {
        StubServer.start()
        // The host's part: Android starts the image library's provider from its manifest.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val splash = Robolectric.buildActivity(SplashActivityZs::class.java).setup().get()
        settle()
        val privacy = ShadowDialog.getLatestDialog() as AlertDialog
        write("0-privacy", privacy.window!!.decorView)
        privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val main = Robolectric.buildActivity(DISPF::class.java, shadowOf(splash).nextStartedActivity).setup().get()
        val tabs = listOf(R.id.ll_one to "ring", R.id.ll_two to "call-video", R.id.ll_three to "mine", R.id.ll_four to "ledger")
        tabs.forEachIndexed { i, (tab, name) ->
            main.findViewById<View>(tab).performClick()
            settle()
            write("${i + 1}-$name", main.window.decorView)
        }
        println("Screens written under ${out.absolutePath}")
    }

    /** Lets the network answers arrive and the main thread handle them. */
    private fun settle() {
        repeat(20) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    private fun write(name: String, root: View) {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts += view.text.toString()
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(root)
        File(out, "$name.txt").writeText(texts.joinToString("\n", postfix = "\n"))
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== $name\n${texts.joinToString("\n")}")
    }
}
