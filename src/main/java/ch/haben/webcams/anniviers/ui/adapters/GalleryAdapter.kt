/*
 * Shows webcam thumbnails in a RecyclerView, narrowed to one location by the current filter.
 * Setting webcams stores the full list and derives the displayed list from filter, and setting
 * filter re-runs that derivation on the stored full list. On each bind, a ViewHolder cancels its
 * earlier load, shows a progress bar, then in a background coroutine takes the thumbnail bytes
 * from the cache or downloads and caches them. It decodes them and switches to the main thread to
 * show the image or a missing icon. Clicks go to the supplied listener with the bound position.
 */
package ch.haben.webcams.anniviers.ui.adapters

import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import ch.haben.webcams.anniviers.Config
import ch.haben.webcams.anniviers.R
import ch.haben.webcams.anniviers.models.Locations
import ch.haben.webcams.anniviers.models.Locations.*
import ch.haben.webcams.anniviers.models.Webcam
import ch.haben.webcams.anniviers.network.decodeImage
import ch.haben.webcams.anniviers.network.downloadImage
import ch.haben.webcams.anniviers.network.loadFromCache
import ch.haben.webcams.anniviers.network.saveToCache
import ch.haben.webcams.anniviers.network.verifyCacheFreshness

import java.io.File

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class GalleryAdapter(
    private val coroutineScope: CoroutineScope,
    private val cacheDir: File,
    private val clickListener: AdapterView.OnItemClickListener

) :
    RecyclerView.Adapter<GalleryAdapter.ViewHolder>() {

    inner class ViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

        private val image: ImageView = view.findViewById<ImageView>(R.id.gallery_image)
        private val text: TextView = view.findViewById<TextView>(R.id.gallery_image_desc)
        private val missing: ImageView = view.findViewById<ImageView>(R.id.gallery_image_missing)
        private val progress: ProgressBar = view.findViewById<ProgressBar>(R.id.gallery_progress)

        /**
         * Load for the currently bound webcam, kept so a rebind of this recycled holder can cancel
         * it before its result lands on another item.
         */
        private var job: Job? = null

        fun bind(webcam: Webcam, position: Int) {

            // Cache and download share this name, e.g. id "abc" gives "abc_tn".
            val imageName: String = "${webcam.id}_tn"
            val imageUrl: String = Config.webcamUrlBuilder(webcam.id)

            view.setOnClickListener {
                // The parent is passed as null and the id as -1, and the position is the one
                // captured at this bind.
                clickListener.onItemClick(null, view, position, -1)
            }

            // withContext in displayImage checks for cancellation before running its block, so a
            // cancelled load does not overwrite the views reset below.
            job?.cancel()

            // Every content view is hidden and only the progress bar shows until displayImage
            // picks the image or the missing icon.
            image.visibility = View.GONE
            text.visibility = View.GONE
            missing.visibility = View.GONE
            progress.visibility = View.VISIBLE

            // trim drops the stray space when nom or description is empty.
            text.text = "${webcam.nom} ${webcam.description}".trim()

            job = coroutineScope.launch(Dispatchers.Default) {

                Log.d(TAG, "c$position - launch")

                val cacheFresh = verifyCacheFreshness(imageName, cacheDir)
                if (!cacheFresh) Log.d(TAG, "c$position - cache is not fresh, old image deleted OR image is not found in cache")

                val byteArray: ByteArray? = loadFromCache(imageName, cacheDir)

                Log.d(TAG, "c$position - cache verified")

                var bitmap: Bitmap? = null

                // A null result means nothing usable was cached, so the image is fetched from the
                // server.
                if (byteArray == null) {

                    Log.d(TAG, "c$position - downloading...")
                    val srcByteArray = downloadImage(imageUrl, imageName)
                    // A failed download leaves bitmap null, which displayImage shows as the
                    // missing icon.
                    if (srcByteArray != null) {
                        Log.d(TAG, "c$position - image downloaded")
                        // The bytes are cached before decoding, so the next bind reads them from
                        // the cache.
                        saveToCache(srcByteArray, imageName, cacheDir)
                        Log.d(TAG, "c$position - image saved to cache")
                        Log.d(TAG, "c$position - displayed from server")
                        bitmap = decodeImage(srcByteArray)
                    }

                } else {
                    Log.d(TAG, "c$position - displayed from cache")
                    bitmap = decodeImage(byteArray)
                }

                displayImage(bitmap)
            }

        }

        private suspend fun displayImage(bitmap: Bitmap?) {
            // The views are changed only on the main thread.
            withContext(Dispatchers.Main) {
                if (bitmap != null) {
                    image.setImageBitmap(bitmap)
                    image.visibility = View.VISIBLE
                    text.visibility = View.VISIBLE
                } else {
                    missing.visibility = View.VISIBLE
                }
                progress.visibility = View.GONE
            }
        }
    }

    /**
     * Unfiltered list, kept so a later filter change can be applied to every webcam again.
     */
    private var allWebcams: List<Webcam> = emptyList()

    var webcams: List<Webcam> = emptyList()
        set(value) {
            allWebcams = value
            // For example, 10 webcams of which 3 have location "zinal" give 3 items under ZINAL.
            field = when (filter) {
                ALL -> allWebcams
                GRIMENTZ -> allWebcams.filter { it.location == "grimentz" } 
                ZINAL -> allWebcams.filter { it.location == "zinal" }
                STLUC -> allWebcams.filter { it.location == "stluc" }
                VERCORIN -> allWebcams.filter { it.location == "vercorin" }
            }
            notifyDataSetChanged()
        }

    var filter: Locations = ALL
        set(value) {
            field = value
            // Passing the full list through the webcams setter applies the new filter and
            // refreshes the list.
            webcams = allWebcams
        }

    override fun getItemCount() = webcams.size

    override fun getItemViewType(position: Int): Int = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val layoutInflater = LayoutInflater.from(parent.context)
        val cellForRow = layoutInflater.inflate(R.layout.gallery_item, parent, false)

        return ViewHolder(cellForRow)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position indexes the filtered list, not allWebcams.
        holder.bind(webcams[position], position)
    }

    companion object {
        private val TAG = GalleryAdapter::class.java.simpleName
    }
}
