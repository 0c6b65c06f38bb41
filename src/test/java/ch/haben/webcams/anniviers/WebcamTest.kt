/*
 * Robolectric tests for the full-size webcam screen that opens from the gallery: what a tapped row
 * shows in the image view and toolbar and writes to the cache, how up and back return to the
 * gallery with the filter kept, the offline picture for a webcam without an image, and that of two
 * quick taps the later one wins. Rows are found by webcam id, and backAtGallery gathers every
 * condition that returning must restore, from fragment and back stack to the view model's cleared
 * selection, menu items and loaded rows.
 */
package ch.haben.webcams.anniviers

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageButton
import androidx.appcompat.app.ActionBar
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import ch.haben.webcams.anniviers.models.Webcam
import ch.haben.webcams.anniviers.ui.GalleryFragment
import ch.haben.webcams.anniviers.ui.WebcamFragment
import ch.haben.webcams.anniviers.viewmodels.WebcamsViewmodel
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import it.sephiroth.android.library.imagezoom.graphics.IBitmapDrawable
import java.io.File
import kotlinx.coroutines.job
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebcamTest {

    /**
     * Throws when no laid-out row shows that id, for example one hidden by the filter.
     */
    private fun MainActivity.row(id: Int): View = rows().first { webcamOf(it).id == id }

    /** Taps the gallery row of webcam [id], as a user does. */
    private fun MainActivity.open(id: Int): Webcam {
        val row = row(id)
        val webcam = webcamOf(row)
        row.performClick()
        // Waits only for the fragment swap; callers wait separately for the picture itself.
        waitUntil { supportFragmentManager.findFragmentById(R.id.main_fragment) is WebcamFragment }
        return webcam
    }

    private fun MainActivity.webcamView(): ImageViewTouch = findViewById(R.id.webcam)

    private fun MainActivity.backAtGallery(webcams: List<Webcam>) =
        supportFragmentManager.findFragmentById(R.id.main_fragment) is GalleryFragment &&
            supportFragmentManager.backStackEntryCount == 0 &&
            ViewModelProvider(this)[WebcamsViewmodel::class.java].selectedWebcam.value == null &&
            supportActionBar!!.subtitle == null &&
            menuItem(R.id.menu_sync).isVisible && menuItem(R.id.menu_filter).isVisible &&
            shownWebcams() == webcams && rowsLoaded()

    @Test
    fun tappingARowOpensTheWebcamFullSize() {
        val activity = launchLoaded()
        val webcam = activity.open(3)
        // 1200 wide marks the full-size picture rather than a thumbnail; the safe cast keeps
        // waiting while the view holds another drawable or none.
        waitUntil { (activity.webcamView().drawable as? IBitmapDrawable)?.bitmap?.width == 1200 }
        assertEquals(1, activity.supportFragmentManager.backStackEntryCount)
        assertEquals("${webcam.nom} ${webcam.description}", activity.supportActionBar!!.subtitle)
        // The up arrow must be on while a webcam is shown.
        assertTrue(activity.supportActionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertFalse(activity.menuItem(R.id.menu_sync).isVisible)
        assertFalse(activity.menuItem(R.id.menu_filter).isVisible)
        // The full picture is cached under the bare id, unlike the "<id>_tn" thumbnails.
        assertTrue(File(activity.externalCacheDir, "3").isFile)
    }

    @Test
    fun upOrBackReturnsToTheFilteredGallery() {
        val activity = launchLoaded()
        activity.tapMenu(R.id.menu_filter_zinal)
        val zinal = stubWebcams().filter { it.location == "zinal" }
        waitUntil { activity.shownWebcams() == zinal && activity.rowsLoaded() }

        activity.open(zinal[0].id)
        val toolbar = activity.toolbar()
        (0 until toolbar.childCount).map(toolbar::getChildAt).first { it is ImageButton }.performClick()
        waitUntil { activity.backAtGallery(zinal) }

        activity.open(zinal[1].id)
        // Back through the dispatcher must restore the same state as up.
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { activity.backAtGallery(zinal) }
    }

    @Test
    fun aWebcamWithoutPictureShowsOffline() {
        val activity = launchLoaded()
        // The test expects webcam 6 to have no picture, so the view must end up with the offline
        // drawable, compared pixel by pixel with sameAs.
        activity.open(6)
        val offline = (ContextCompat.getDrawable(activity, R.drawable.offline) as BitmapDrawable).bitmap
        waitUntil { (activity.webcamView().drawable as? BitmapDrawable)?.bitmap?.sameAs(offline) == true }
    }

    @Test
    fun aQuickSecondTapShowsTheSecondWebcam() {
        val activity = launchLoaded()
        activity.open(2)
        // Waiting for webcam 2's file puts it in the cache, so the later tap loads it from disk
        // rather than from the server.
        waitUntil { File(activity.externalCacheDir, "2").isFile }
        activity.onBackPressedDispatcher.onBackPressed()
        waitUntil { activity.backAtGallery(stubWebcams()) }

        // Webcam 1 is downloaded while webcam 2 comes from the cache, tapped before 1 is shown.
        activity.row(1).performClick()
        // Runs a single main-looper task, so webcam 1's screen has started but its download cannot
        // have finished before the second tap.
        shadowOf(Looper.getMainLooper()).runOneTask()
        activity.row(2).performClick()
        waitUntil {
            val fragment = activity.supportFragmentManager.findFragmentById(R.id.main_fragment)
            // Waits until the fragment's lifecycle scope has no child jobs left, meaning both
            // loads have ended and the drawable is final.
            fragment is WebcamFragment && fragment.lifecycleScope.coroutineContext.job.children.none()
        }
        val cached = File(activity.externalCacheDir, "2").readBytes()
        val second = BitmapFactory.decodeByteArray(cached, 0, cached.size)
        // Webcam 2's cached picture must be the one shown, so the slower download of webcam 1 must
        // not replace it.
        assertTrue((activity.webcamView().drawable as IBitmapDrawable).bitmap.sameAs(second))
    }
}
