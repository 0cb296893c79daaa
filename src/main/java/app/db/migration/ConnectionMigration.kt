package app.db.migration

import n2.c_2

/**
 * Interface that allows implementations to execute migrations in a database connection.
 */
interface ConnectionMigration {

    /**
     * Forwards to [migrateDatabase] when the connection wraps a support database; otherwise does nothing.
     */
    fun migrateConnection(connection: m2.b_2) {
        // Other connection types are skipped silently, with no error.
        if (connection is h2.a_2) {
            migrateDatabase(connection.b())
        }
    }

    fun migrateDatabase(db: c_2)
}
