package context

import android.content.Context
import android.util.Log
import app.context.AppInitializer
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions

/**
 * Initialises Firebase for the app from its own string resources (google_app_id and the values
 * beside it). Runs once per process.
 */
fun AppInitializer.initialize(context: Context) {
    if (initialized) return
    if (FirebaseApp.getApps(context).isEmpty()) {
        val options = FirebaseOptions.fromResource(context)
        if (options == null) {
            Log.w("AppInitializer", "No Firebase options in resources")
            return
        }
        FirebaseApp.initializeApp(context, options)
    }
    initialized = true
}
