package datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

/**
 * Creates a [androidx.datastore.core.DataStore] delegate for Preferences.
 *
 * @param name The name of the preferences. The preferences file will be named `{name}.preferences_pb`.
 * @param serializer The handler for when a CorruptionException occurs.
 * @param produceMigrations Produces the list of [DataMigration]s to add to the DataStore.
 * @param scope The scope in which IO operations and transform functions will execute.
 */
class PreferenceDataStoreDelegate(
    private val name: String,
    private val serializer: ReplaceFileCorruptionHandler<Preferences>?,
    private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
    private val scope: CoroutineScope
) : ReadOnlyProperty<Context, DataStore<Preferences>> {
    /**
     * Volatile lets the unlocked fast path see an instance fully published by another thread.
     */
    @Volatile
    private var dataStore: DataStore<Preferences>? = null
    private val lock = Any()

    override fun getValue(thisRef: Context, property: KProperty<*>): DataStore<Preferences> {
        dataStore?.let { return it }

        // Double-checked: only the first caller builds the store and runs produceMigrations. Later
        // receivers all share that instance.
        synchronized(lock) {
            if (dataStore == null) {
                // The application context is kept so that an Activity receiver is not retained by
                // the long-lived store.
                val applicationContext = thisRef.applicationContext
                dataStore = PreferenceDataStoreFactory.create(
                    corruptionHandler = serializer,
                    migrations = produceMigrations.invoke(applicationContext),
                    scope = scope
                ) { applicationContext.preferencesFile(name) }
            }

            // This is non-null because it was assigned above under the same lock.
            return dataStore!!
        }
    }
}
