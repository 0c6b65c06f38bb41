/*
 * Shows webcams in a grid, backed by a view model shared with the host activity. Creating the
 * fragment asks the view model to load the webcam list. Once the view exists, the fragment builds
 * an adapter from the view lifecycle scope and the first external cache directory, then feeds it
 * the observed webcam list and selected filter. The adapter's click callback passes the webcam at
 * the clicked position to selectWebcam.
 */
package ch.haben.webcams.anniviers.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ch.haben.webcams.anniviers.R
import ch.haben.webcams.anniviers.ui.adapters.GalleryAdapter
import ch.haben.webcams.anniviers.viewmodels.WebcamsViewmodel

class GalleryFragment : Fragment() {
    private lateinit var adapter: GalleryAdapter

    /**
     * The instance belongs to the activity, so a selection made here is visible to other fragments
     * using it.
     */
    private val webcamsViewModel: WebcamsViewmodel by activityViewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading here rather than in onViewCreated runs it once per fragment instance, not again
        // each time the view is recreated.
        webcamsViewModel.loadWebcamsList()
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View {

        return inflater.inflate(R.layout.gallery_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val folders = ContextCompat.getExternalCacheDirs(requireContext())
        val cacheDir = folders.first()
        Log.d("GalleryFragment", "cache dir: ${cacheDir.absoluteFile}")


        // The callback reads the adapter field itself, which works because it only runs after the
        // lateinit assignment completes.
        adapter = GalleryAdapter(
                lifecycleScope,
                cacheDir
        ) { _, _, position, _ ->
            webcamsViewModel.selectWebcam(adapter.webcams[position])
        }

        // Observing with viewLifecycleOwner detaches these observers when the view is destroyed,
        // so a recreated view does not stack duplicates.
        webcamsViewModel.allWebcams.observe(viewLifecycleOwner) { webcams ->
            adapter.webcams = webcams
        }

        webcamsViewModel.selectedFilter.observe(viewLifecycleOwner) { filter ->
            adapter.filter = filter
        }

        // Set the adapter
        val gallery = view.findViewById<RecyclerView>(R.id.gallery)
        gallery.adapter = adapter
        // The column count comes from resources, so it can differ by device configuration.
        gallery.layoutManager = GridLayoutManager(
                requireContext(),
                resources.getInteger(R.integer.gallery_nbr_columns)
        )
    }
}
