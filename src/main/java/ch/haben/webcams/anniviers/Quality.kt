/*
 * Image quality levels; each name goes verbatim into the URL quality parameter.
 */
package ch.haben.webcams.anniviers

enum class Quality {
    normal,
    medium,
    poor
}
