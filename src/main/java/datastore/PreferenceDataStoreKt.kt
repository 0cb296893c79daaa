package datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlin.properties.ReadOnlyProperty

/**
 * Creates a [androidx.datastore.core.DataStore] delegate for Preferences.
 *
 * @param name The name of the preferences.
 * @param produceNewData The handler for when a CorruptionException occurs.
 * @param produceMigrations Produces the list of [DataMigration]s to add to the DataStore.
 * @param scope The scope in which IO operations and transform functions will execute.
 */
public fun preferencesDataStore(
    name: String,
    produceNewData: ReplaceFileCorruptionHandler<Preferences>? = null,
    produceMigrations: (Context) -> List<DataMigration<Preferences>> = { emptyList() },
    scope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
): ReadOnlyProperty<Context, DataStore<Preferences>> {
    // Each call creates a delegate with its own cached instance. Declare one top-level property
    // per name so two DataStores never open the same file.
    return PreferenceDataStoreDelegate(
        name, produceNewData, produceMigrations, scope
    )
}
