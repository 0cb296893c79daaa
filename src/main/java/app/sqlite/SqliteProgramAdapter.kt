/*
 * Wraps an Android SQLiteProgram, mapping each short-named method to the matching close or bind
 * call; subclasses reuse these bindings.
 */
package app.sqlite

import android.database.sqlite.SQLiteProgram
import n2.e_2

open class SqliteProgramAdapter(@JvmField val program: SQLiteProgram) : e_2 {
    override fun close() = program.close()

    /**
     * Android bind indexes start at 1, not 0.
     */
    override fun d(index: Int, value: Long) = program.bindLong(index, value)

    override fun e(index: Int, value: ByteArray) = program.bindBlob(index, value)

    override fun g(index: Int) = program.bindNull(index)

    override fun j0(index: Int, value: String) = program.bindString(index, value)

    override fun t(index: Int, value: Double) = program.bindDouble(index, value)
}
