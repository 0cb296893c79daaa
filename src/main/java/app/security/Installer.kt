package app.security

/**
 * An app store, known by the package name of its installer, for checkInstaller.
 */
enum class Installer(val packageName: String) {
    GOOGLE_PLAY("com.android.vending")
}
