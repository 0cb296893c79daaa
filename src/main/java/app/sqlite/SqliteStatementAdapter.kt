/*
 * Adds statement execution to the inherited bindings; q returns the affected row count from
 * executeUpdateDelete.
 */
package app.sqlite

import android.database.sqlite.SQLiteStatement
import n2.g_2

class SqliteStatementAdapter(@JvmField val statement: SQLiteStatement) :
    g_2,
    SqliteProgramAdapter(statement) {

    override fun execute() = statement.execute()

    override fun q(): Int = statement.executeUpdateDelete()
}
