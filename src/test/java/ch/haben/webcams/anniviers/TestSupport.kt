package ch.haben.webcams.anniviers

import android.os.Looper
import androidx.appcompat.widget.Toolbar
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts MainActivity the way a launcher does: through the manifest's MAIN/LAUNCHER entry. */
fun launchApp(): MainActivity {
    val context = RuntimeEnvironment.getApplication()
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    @Suppress("UNCHECKED_CAST")
    val activityClass = Class.forName(intent.component!!.className) as Class<MainActivity>
    return Robolectric.buildActivity(activityClass, intent).setup().get()
}

/** Runs the main looper, with short sleeps for the background loads, until [condition] holds. */
fun waitUntil(timeoutMillis: Long = 10_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        if (System.currentTimeMillis() > end) fail("condition not met in $timeoutMillis ms")
        Thread.sleep(20)
    }
}

/** The action bar, whose Toolbar holds the options menu under AppCompat. */
fun MainActivity.toolbar(): Toolbar = findViewById(androidx.appcompat.R.id.action_bar)
