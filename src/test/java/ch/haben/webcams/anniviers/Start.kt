package ch.haben.webcams.anniviers

import android.graphics.Bitmap
import android.graphics.Canvas
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start here (`mvn test -Dtest=Start`, see the README): MainActivity from the launcher
 * entry, run in Robolectric against the webcams server's stand-in; once the gallery has loaded, the
 * window is saved as target/screen.png. Not a test: surefire runs it only when named.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val activity = launchApp()
        // Any non-empty list will do, since the data file may have been changed. The thumbnails
        // must be in before the window is drawn.
        waitUntil { activity.shownWebcams().isNotEmpty() && activity.rowsLoaded() }
        val window = activity.window.decorView
        val screen = Bitmap.createBitmap(window.width, window.height, Bitmap.Config.ARGB_8888)
        window.draw(Canvas(screen))
        File("target/screen.png").outputStream().use { screen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved the screen to target/screen.png")
    }
}
