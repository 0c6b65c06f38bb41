/*
 * Shows one webcam image in a zoomable view, following the webcam selected in the activity-scoped
 * view model. Each time the selection changes to a non-null webcam, a coroutine asks whether the
 * cached image for that webcam's id is fresh. It then tries the external cache and, when nothing
 * is found, downloads the image and writes it to the cache. The bytes are decoded and set on the
 * view on the main thread, or an offline drawable is shown when no image could be obtained.
 * Starting a load cancels the one before it.
 */
package ch.haben.webcams.anniviers.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import ch.haben.webcams.anniviers.Config
import ch.haben.webcams.anniviers.Quality
import ch.haben.webcams.anniviers.R
import ch.haben.webcams.anniviers.network.decodeImage
import ch.haben.webcams.anniviers.network.downloadImage
import ch.haben.webcams.anniviers.network.loadFromCache
import ch.haben.webcams.anniviers.network.saveToCache
import ch.haben.webcams.anniviers.network.verifyCacheFreshness
import ch.haben.webcams.anniviers.viewmodels.WebcamsViewmodel
import it.sephiroth.android.library.imagezoom.ImageViewTouch
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WebcamFragment : Fragment() {

    /**
     * Obtained through activityViewModels, so this fragment shares the same instance with other
     * fragments of its activity.
     */
    private val webcamsViewModel: WebcamsViewmodel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.webcam_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val touchImageView = view.findViewById<ImageViewTouch>(R.id.webcam).apply {
            // FIT_TO_SCREEN scales each new bitmap to fit the view before any zoom is applied.
            displayType = ImageViewTouchBase.DisplayType.FIT_TO_SCREEN
        }
        val directories = ContextCompat.getExternalCacheDirs(requireContext())
        // The first entry is taken once per view and reused for every selection.
        val cacheDir = directories.first()
        // Local to this view's setup, so a recreated view starts with no job to cancel.
        var loadJob: Job? = null
        webcamsViewModel.selectedWebcam.observe(viewLifecycleOwner) { selectedWebcam ->
            if (selectedWebcam != null) {
                // The id as text is the key for both the cache lookup and the cache save below.
                val imageName = selectedWebcam.id.toString()
                // Size and quality are fixed, so requests for one id always build the same URL.
                val imageUrl = Config.webcamUrlBuilder(selectedWebcam.id, 1200, Quality.normal)

                // The coroutine is tied to the fragment's lifecycle, not the view's, so it can
                // still finish and touch touchImageView after the view is destroyed. A new selection
                // cancels the previous one's load, so that it can't finish last and show the wrong
                // webcam.
                loadJob?.cancel()
                loadJob = lifecycleScope.launch {
                    var image: Bitmap?
                    Log.d(TAG, "download - launch")
                    // Its result is only logged; the cache read below decides whether a download
                    // happens.
                    val cacheFreshAndVerified = verifyCacheFreshness(imageName, cacheDir)
                    if (!cacheFreshAndVerified) {
                        Log.d(
                            TAG,
                            "download - cache is not fresh, old image deleted OR image is not found in cache"
                        )
                    }

                    val cachedImage = loadFromCache(imageName, cacheDir)
                    Log.d(TAG, "download - cache verified")

                    // A null here leads to a download.
                    if (cachedImage == null) {
                        Log.d(TAG, "download - downloading...")

                        val downloadedImage = downloadImage(imageUrl, imageName)
                        if (downloadedImage != null) {
                            Log.d(TAG, "download - image downloaded")
                            // The raw bytes are cached before decoding, so they are saved even if
                            // decodeImage returns null.
                            saveToCache(downloadedImage, imageName, cacheDir)
                            Log.d(TAG, "download - image saved to cache")
                            Log.d(TAG, "download - displayed from server")
                            image = decodeImage(downloadedImage)

                        } else {
                            // A failed download leaves image null, which selects the offline
                            // drawable below.
                            image = null
                        }
                    } else {
                        Log.d(TAG, "download - displayed from cache")
                        image = decodeImage(cachedImage)
                    }

                    // View updates run on the main thread.
                    withContext(Dispatchers.Main) {
                        if (image != null) touchImageView.setImageBitmap(image)
                        else touchImageView.setImageResource(R.drawable.offline)
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Tag for the download-step log lines above.
         */
        const val TAG = "WebcamFragment"
    }
}
