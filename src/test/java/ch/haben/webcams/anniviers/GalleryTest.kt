package ch.haben.webcams.anniviers

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import ch.haben.webcams.anniviers.ui.GalleryFragment
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GalleryTest {

    /**
     * Runs after every test because serveWebcams, and the failure test's writes and deletes,
     * change the one data file that the server reads anew on each request; without this, later
     * tests would start from another list.
     */
    @After
    fun restore() {
        restoreStubData()
    }

    /**
     * The width of the bitmap in the row's image view tells a thumbnail fetched from the server
     * (400 wide here) from one read from the cache (the 7-pixel PNG written in the cache test).
     */
    private fun thumbnailWidth(row: View) =
        (row.findViewById<ImageView>(R.id.gallery_image).drawable as BitmapDrawable).bitmap.width

    private fun View.shown() = visibility == View.VISIBLE

    @Test
    fun openingTheAppShowsTheGallery() {
        val activity = launchLoaded()
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_fragment) is GalleryFragment)
        assertEquals(activity.getString(R.string.app_name), activity.supportActionBar!!.title)
        assertNotNull(activity.menuItem(R.id.menu_sync))
        assertNotNull(activity.menuItem(R.id.menu_filter))
        // Six rows means every webcam of the restored data file is laid out at once.
        assertEquals(6, activity.gallery().childCount)
        assertEquals(
            activity.resources.getInteger(R.integer.gallery_nbr_columns),
            (activity.gallery().layoutManager as GridLayoutManager).spanCount
        )
    }

    @Test
    fun rowsShowTheirThumbnailAndCaptionOrTheMissingImage() {
        val activity = launchLoaded()
        val cacheDir = activity.externalCacheDir
        for (row in activity.rows()) {
            val webcam = activity.webcamOf(row)
            val caption = row.findViewById<TextView>(R.id.gallery_image_desc)
            // A webcam with an image gets a 400-pixel thumbnail, a caption of name and
            // description, and an "<id>_tn" file in the external cache; one without an image shows
            // the missing placeholder in place of the image view.
            if (webcam.image != null) {
                assertEquals(400, thumbnailWidth(row))
                assertTrue(caption.shown())
                assertEquals("${webcam.nom} ${webcam.description}", caption.text.toString())
                assertTrue(File(cacheDir, "${webcam.id}_tn").isFile)
            } else {
                assertTrue(row.findViewById<View>(R.id.gallery_image_missing).shown())
                assertFalse(row.findViewById<View>(R.id.gallery_image).shown())
            }
        }
    }

    @Test
    fun thumbnailCacheIsReadWhileFreshAndFetchedAgainWhenStale() {
        val cacheDir = RuntimeEnvironment.getApplication().externalCacheDir
        val tiny = ByteArrayOutputStream().also {
            Bitmap.createBitmap(7, 7, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        // Webcam 1's cached thumbnail is brand new, so the app is expected to use it as is, giving
        // the 7-pixel bitmap.
        File(cacheDir, "1_tn").writeBytes(tiny)
        val stale = File(cacheDir, "2_tn").apply {
            writeBytes(tiny)
            // Six minutes old: the test expects this to be past the freshness limit, so webcam 2
            // is fetched again and its file is rewritten with the larger 400-wide JPEG, which the
            // size assertion checks.
            setLastModified(System.currentTimeMillis() - 6 * 60 * 1000)
        }

        val activity = launchLoaded()
        val rowsById = activity.rows().associateBy { activity.webcamOf(it).id }
        assertEquals(7, thumbnailWidth(rowsById.getValue(1)))
        assertEquals(400, thumbnailWidth(rowsById.getValue(2)))
        assertTrue(stale.length() > tiny.size)
    }

    @Test
    fun syncShowsWhatTheServerReturnsNow() {
        val activity = launchLoaded()
        // The server now drops the first two webcams and appends " (new)" to the rest, so the sync
        // passes only when the adapter equals this list exactly, order included.
        val changed = stubWebcams().drop(2).map { it.copy(description = it.description + " (new)") }
        serveWebcams(changed)
        activity.tapMenu(R.id.menu_sync)
        waitUntil { activity.shownWebcams() == changed && activity.rowsLoaded() }
    }

    @Test
    fun filterShowsOnePlaceAndHoldsThroughARefresh() {
        val activity = launchLoaded()
        val webcams = stubWebcams()
        val places = mapOf(
            R.id.menu_filter_grimentz to "grimentz", R.id.menu_filter_zinal to "zinal",
            R.id.menu_filter_stluc to "stluc", R.id.menu_filter_vercorin to "vercorin"
        )
        // Each place item must show just the webcams of that location, in data-file order, since
        // list equality depends on order.
        for ((item, place) in places) {
            activity.tapMenu(item)
            waitUntil { activity.shownWebcams() == webcams.filter { it.location == place } && activity.rowsLoaded() }
        }
        activity.tapMenu(R.id.menu_filter_all)
        waitUntil { activity.shownWebcams() == webcams && activity.rowsLoaded() }

        activity.tapMenu(R.id.menu_filter_zinal)
        // With zinal still selected, a seventh webcam copied from the third one is served; after
        // the sync, the shown list must be the new data filtered again, not the old filtered list.
        val changed = webcams + webcams[2].copy(id = 7, description = "Alpage")
        serveWebcams(changed)
        activity.tapMenu(R.id.menu_sync)
        waitUntil { activity.shownWebcams() == changed.filter { it.location == "zinal" } && activity.rowsLoaded() }
    }

    @Test
    fun badJsonOrAFailedDownloadLeavesTheGalleryAsItWas() {
        val activity = launchLoaded()
        val webcams = activity.shownWebcams()
        // Taps sync, waits for the view model's log line naming the error, and then checks that
        // the list and the loaded rows are unchanged.
        fun syncFailsWith(error: String) {
            activity.tapMenu(R.id.menu_sync)
            waitUntil { ShadowLog.getLogsForTag("WebcamsViewmodel").any { it.msg.contains(error) } }
            // The pause and the looper run give any update that is posted after the log line time
            // to land, so a late change to the list would still fail the test.
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(webcams, activity.shownWebcams())
            assertTrue(activity.rowsLoaded())
        }
        // Truncated JSON is served with status 200, so the failure comes from parsing; with the
        // file deleted the server answers 500, so the download itself fails.
        stubData.writeText("[{\"id\": ")
        syncFailsWith("parsing json")
        stubData.delete()
        syncFailsWith("downloading json")
    }
}
