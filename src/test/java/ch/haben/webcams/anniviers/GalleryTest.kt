package ch.haben.webcams.anniviers

import ch.haben.webcams.anniviers.ui.GalleryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GalleryTest {

    @Test
    fun launchShowsGalleryAndMenu() {
        val activity = launchApp()
        waitUntil { activity.toolbar().menu.size() > 0 }
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.main_fragment) is GalleryFragment)
        assertEquals(activity.getString(R.string.app_name), activity.supportActionBar!!.title)
        assertNotNull(activity.toolbar().menu.findItem(R.id.menu_sync))
        assertNotNull(activity.toolbar().menu.findItem(R.id.menu_filter))
    }
}
