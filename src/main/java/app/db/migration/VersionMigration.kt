/*
 * Represents one migration step between two schema versions, which subclasses complete by
 * overriding one of the two entry points. migrateConnection passes the b() result of an h2.a_2
 * connection on to migrateDatabase and throws j_2 for any other connection. migrateDatabase throws
 * j_2 unless a subclass overrides it.
 */
package app.db.migration

import n2.c_2
import s6.j_2

/**
 * Explicit migration path between two schema versions, from [startVersion] to [endVersion].
 */
abstract class VersionMigration(
    @JvmField val startVersion: Int,
    @JvmField val endVersion: Int
) {

    open fun migrateConnection(connection: m2.b_2) {
        if (connection is h2.a_2) {
            migrateDatabase(connection.b())
        } else {
            throw j_2(
                "Migration functionality with a provided SQLiteDriver requires overriding the " +
                        "migrate(SQLiteConnection) function."
            )
        }
    }

    open fun migrateDatabase(db: c_2) {
        throw j_2(
            "Migration functionality with a SupportSQLiteDatabase (without a provided " +
                    "SQLiteDriver) requires overriding the migrate(SupportSQLiteDatabase) " +
                    "function."
        )
    }
}
