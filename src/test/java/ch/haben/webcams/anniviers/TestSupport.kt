package ch.haben.webcams.anniviers

import android.os.Looper
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import ch.haben.webcams.anniviers.models.Webcam
import ch.haben.webcams.anniviers.ui.adapters.GalleryAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts MainActivity the way a launcher does: through the manifest's MAIN/LAUNCHER entry. */
fun launchApp(): MainActivity {
    val context = RuntimeEnvironment.getApplication()
    // Fails here if the manifest has no MAIN/LAUNCHER activity.
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(intent.component!!.className) as Class<MainActivity>
    return Robolectric.buildActivity(activityClass, intent).setup().get()
}

/** Launches the app and waits until the gallery shows the stand-in's webcams with their thumbnails. */
fun launchLoaded(): MainActivity = launchApp().also { activity ->
    waitUntil { activity.shownWebcams() == stubWebcams() && activity.rowsLoaded() }
}

/** Runs the main looper, with short sleeps for the background loads, until [condition] holds. */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        // idle runs only the tasks posted so far. The sleep gives background loads time to post
        // theirs.
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Checked after the condition, so a condition met in the last round still passes.
        if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMillis ms")
        Thread.sleep(20)
    }
}

/** The action bar, whose Toolbar holds the options menu under AppCompat. */
fun MainActivity.toolbar(): Toolbar = findViewById(androidx.appcompat.R.id.action_bar)

/** Taps a menu item, also one inside the filter submenu. */
fun MainActivity.tapMenu(id: Int) = toolbar().menu.performIdentifierAction(id, 0)

fun MainActivity.menuItem(id: Int) = toolbar().menu.findItem(id)

fun MainActivity.gallery(): RecyclerView = findViewById(R.id.gallery)

fun MainActivity.shownWebcams(): List<Webcam> = (gallery().adapter as GalleryAdapter).webcams

/** Every row of the gallery is laid out and done loading its thumbnail. */
fun MainActivity.rowsLoaded(): Boolean {
    val gallery = gallery()
    return gallery.childCount == gallery.adapter!!.itemCount && rows().all {
        // A visible progress view means that row's thumbnail is still loading.
        it.findViewById<View>(R.id.gallery_progress).visibility == View.GONE
    }
}

fun MainActivity.rows(): List<View> = gallery().let { gallery -> (0 until gallery.childCount).map(gallery::getChildAt) }

fun MainActivity.webcamOf(row: View): Webcam = shownWebcams()[gallery().getChildAdapterPosition(row)]

/** The data file that the webcams server's stand-in serves, read anew on each request. */
val stubData = File(System.getProperty("webcams.data"))

/**
 * The TypeToken keeps the List<Webcam> element type, which Gson would otherwise lose.
 */
private val webcamListType = object : TypeToken<List<Webcam>>() {}.type

fun stubWebcams(): List<Webcam> = Gson().fromJson(stubData.readText(), webcamListType)

fun serveWebcams(webcams: List<Webcam>) = stubData.writeText(Gson().toJson(webcams))

/**
 * A relative path, so tests must run from the project folder.
 */
fun restoreStubData() = File("stubs/webcams.json").copyTo(stubData, overwrite = true)
