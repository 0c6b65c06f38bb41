/*
 * Location filters that the main menu passes to the view model's selectFilter.
 */
package ch.haben.webcams.anniviers.models

enum class Locations {
    ALL,
    GRIMENTZ,
    ZINAL,
    STLUC,
    VERCORIN
}
