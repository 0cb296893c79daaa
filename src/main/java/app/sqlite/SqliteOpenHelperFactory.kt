/*
 * Builds a SqliteOpenHelper from the configuration's five values a through e, passed in that
 * order.
 */
package app.sqlite

import n2.d_2

class SqliteOpenHelperFactory : d_2.c_2 {
    override fun a(configuration: d_2.b_2): d_2 {
        with(configuration) {
            return SqliteOpenHelper(
                a,
                b,
                c,
                d,
                e,
            )
        }
    }
}
