/*
 * Shows the webcam list and swaps in a detail fragment whenever the view model's selected webcam
 * changes. Selection state lives in WebcamsViewmodel; the activity mirrors it into the action bar,
 * menu visibility and the fragment back stack. The back stack listener turns a pop into
 * selectWebcam(null), so system back and the Up button both end in a cleared selection. Menu items
 * trigger a list reload or a location filter.
 */
package ch.haben.webcams.anniviers

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import ch.haben.webcams.anniviers.models.Locations
import ch.haben.webcams.anniviers.models.Webcam
import ch.haben.webcams.anniviers.ui.WebcamFragment
import ch.haben.webcams.anniviers.viewmodels.WebcamsViewmodel

class MainActivity : AppCompatActivity() {

    private val webcamsViewmodel: WebcamsViewmodel by viewModels()

    /**
     * Set in onCreateOptionsMenu and null until the menu exists, hence the safe calls in the
     * observer.
     */
    private var syncMenu: MenuItem? = null

    private var filterMenu: MenuItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // A null webcam means list mode and any other value means detail mode.
        webcamsViewmodel.selectedWebcam.observe(
            this
        ) { webcam: Webcam? ->
            if (webcam == null) {
                supportActionBar?.setDisplayHomeAsUpEnabled(false)
                supportActionBar?.subtitle = null
                filterMenu?.isVisible = true
                syncMenu?.isVisible = true
                // Pops the detail fragment only if one is stacked, so clearing an already empty
                // selection changes no fragments.
                if (this.supportFragmentManager.backStackEntryCount >= 1) supportFragmentManager.popBackStack()
            } else {
                supportActionBar?.setDisplayHomeAsUpEnabled(true)
                supportActionBar?.subtitle = "${webcam.nom} ${webcam.description}".trim()
                filterMenu?.isVisible = false
                syncMenu?.isVisible = false
                // Adds the fragment only when the stack is empty, so picking another webcam in
                // detail mode only updates the subtitle.
                if (supportFragmentManager.backStackEntryCount == 0) {
                    supportFragmentManager.beginTransaction().replace(
                        R.id.main_fragment, WebcamFragment()
                    ).addToBackStack(null).commit()
                }
            }
        }

        // Handles system back: popping the detail leaves zero entries, which clears the selection
        // and runs the observer's null branch.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) {
                webcamsViewmodel.selectWebcam(null)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        this.syncMenu = menu.findItem(R.id.menu_sync)
        this.filterMenu = menu.findItem(R.id.menu_filter)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_sync -> {
                webcamsViewmodel.loadWebcamsList()
                true
            }

            R.id.menu_filter_all -> {
                webcamsViewmodel.selectFilter(Locations.ALL)
                true
            }

            R.id.menu_filter_grimentz -> {
                webcamsViewmodel.selectFilter(Locations.GRIMENTZ)
                true
            }

            R.id.menu_filter_zinal -> {
                webcamsViewmodel.selectFilter(Locations.ZINAL)
                true
            }

            R.id.menu_filter_stluc -> {
                webcamsViewmodel.selectFilter(Locations.STLUC)
                true
            }

            R.id.menu_filter_vercorin -> {
                webcamsViewmodel.selectFilter(Locations.VERCORIN)
                true
            }

            // Up appears only in detail mode; clearing the selection lets the observer pop the
            // fragment.
            android.R.id.home -> {
                webcamsViewmodel.selectWebcam(null)
                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }
}
