/*
 * Holds a release's version code and name, changelog lines and download URL.
 */
package com.evlavex.app.model

class Release {
    var versionCode: Int = 0
    lateinit var versionName: String
    lateinit var changelog: List<String>
    var downloadUrl: String = ""
}
