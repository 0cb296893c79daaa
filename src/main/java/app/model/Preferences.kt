/*
 * A mutable text value with an enabled flag, starting enabled.
 */
package app.model

class Preferences {
    var text: String = ""
    var enabled: Boolean = true
}
