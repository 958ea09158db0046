/*
 * The host's part of starting the app here, where Robolectric stands in for an Android device:
 * it starts the backend stand-in (BackendStub), launches the manifest's launcher activity against
 * it, prints the visible texts of the screen and saves a picture of it to target/start.png.
 *
 * Run: mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package grgstub

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        println("Backend stand-in at " + BackendStub.startForApp())
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(launch.component!!.className) as Class<out Activity>
        val screen = Robolectric.buildActivity(launcher, launch).setup().get().window.decorView
        shadowOf(Looper.getMainLooper()).idle()

        println("Screen of " + launcher.simpleName + ":")
        show(screen)
        val picture = Bitmap.createBitmap(screen.width, screen.height, Bitmap.Config.ARGB_8888)
        screen.draw(Canvas(picture))
        File("target/start.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture: target/start.png")
    }

    private fun show(view: View) {
        if (view.visibility != View.VISIBLE) return
        when {
            view is Button -> println("  [" + view.text + "]")
            view is EditText -> println("  " + view.hint + ": " + view.text)
            view is TextView && view.text.isNotEmpty() -> println("  " + view.text)
            view is ViewGroup -> (0 until view.childCount).forEach { show(view.getChildAt(it)) }
        }
    }
}
