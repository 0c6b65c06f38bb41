/*
 * App-wide constants, plus a builder for resized webcam image URLs.
 */
package ch.haben.webcams.anniviers

object Config {

    const val WEBCAMS_LIST_URL = "https://webcams-api.example/webcams"

    /**
     * 1000 * 60 * 5 = 300000 milliseconds, five minutes.
     */
    const val CACHE_MAX_AGE = 1000 * 60 * 5L

    const val DOWNLOAD_THREADS_NBR = 5

    fun webcamUrlBuilder(id: Int, maxWidth: Int = 400, quality: Quality = Quality.medium) =
        "https://webcams-api.example/resize?id=$id&maxWidth=$maxWidth&quality=${quality.name}&image=true"

}
