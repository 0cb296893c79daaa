package app.context

/**
 * The app's one-time start-up work; see context.initialize.
 */
object AppInitializer {
    @Volatile
    var initialized = false
}
