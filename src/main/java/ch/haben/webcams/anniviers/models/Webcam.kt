/*
 * One webcam record; nom and description form the detail subtitle.
 */
package ch.haben.webcams.anniviers.models

data class Webcam(
    val id: Int,
    val nom: String,
    val description: String,
    val image: String?,
    val url: String,
    val location: String,
    val img: String
)
