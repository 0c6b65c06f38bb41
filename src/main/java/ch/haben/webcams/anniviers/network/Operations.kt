/*
 * Suspend helpers that fetch the webcam list as JSON, turn it into Webcam objects with Gson, and
 * download, cache and decode image bytes. Network and file work runs on Dispatchers.IO, parsing
 * and decoding on Dispatchers.Default, and image downloads on a fixed pool sized from Config.
 * Download and parse errors are logged and returned as null. The cache helpers all resolve a file
 * name inside the given directory, so a caller can check freshness, load on a hit, or download and
 * save on a miss.
 */
package ch.haben.webcams.anniviers.network

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import ch.haben.webcams.anniviers.Config
import ch.haben.webcams.anniviers.models.Webcam
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.net.URL
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.asCoroutineDispatcher

const val TAG = "NetworkOperations"

// Limits image downloads to five at a time
private val downloadDispatcher =
    Executors.newFixedThreadPool(Config.DOWNLOAD_THREADS_NBR).asCoroutineDispatcher()

suspend fun loadJsonList(): String? {
    return withContext(Dispatchers.IO) {
        val url =
            URL("https://android.webcams.example/webcams")

        try {
            // Bytes are decoded with the platform default charset, which is UTF-8 on Android.
            String(url.readBytes())
        } catch (e: Exception) {
            Log.e("WebcamsViewmodel", "Error while downloading json: " + e.message)
            null
        }
    }
}

suspend fun parseJsonList(json: String): List<Webcam>? {
    return withContext(Dispatchers.Default) {
        // The anonymous TypeToken subclass keeps the List<Webcam> element type that erasure would
        // otherwise lose.
        val type = object : TypeToken<List<Webcam>>() {}.type
        try {
            Gson().fromJson<List<Webcam>>(json, type)
        } catch (e: Exception) {
            Log.e("WebcamsViewmodel", "Error while parsing json: " + e.message)
            null
        }
    }
}

suspend fun saveToCache(bytes: ByteArray, fileName: String, cacheDir: File): File {
    return withContext(Dispatchers.IO) {
        val file = File(cacheDir, fileName)
        // An existing file is overwritten, and its new modification time restarts its freshness
        // age.
        file.writeBytes(bytes)
        file
    }
}

suspend fun loadFromCache(fileName: String, cacheDir: File): ByteArray? {
    return withContext(Dispatchers.IO) {
        val file = File(cacheDir, fileName)
        // A missing file, an unreadable file or a directory all count as a cache miss.
        if (file.exists() && file.canRead() && file.isFile) {
            file.readBytes()
        } else {
            null
        }
    }
}

// A cached file older than five minutes is deleted and reported as stale
suspend fun verifyCacheFreshness(fileName: String, cacheDir: File): Boolean {
    return withContext(Dispatchers.IO) {
        val file = File(cacheDir, fileName)
        if (file.exists() && file.canRead() && file.isFile) {
            // abs keeps a future timestamp from reading as fresh forever: now 1000, modified 1500
            // gives age 500.
            val ageInCacheMillis = abs(System.currentTimeMillis() - file.lastModified())
            if (ageInCacheMillis > Config.CACHE_MAX_AGE) {
                file.delete()
                false
            } else {
                true
            }
        } else {
            false
        }
    }
}

suspend fun decodeImage(bytes: ByteArray): Bitmap? {
    return withContext(Dispatchers.Default) {
        // decodeByteArray returns null for bytes it cannot decode.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }
}

suspend fun downloadImage(urlString: String, fileName: String): ByteArray? {
    return withContext(downloadDispatcher) {
        Log.d(TAG, "downloadImage - $fileName <$urlString>")
        val url = URL(urlString)
        try {
            url.readBytes()
        } catch (e: Exception) {
            Log.e(TAG, "Error while downloading image <$urlString> : ${e.message}")
            null
        }
    }
}
