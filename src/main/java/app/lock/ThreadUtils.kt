/*
 * Thread helpers: the current thread's id, and a ThreadLocal passed to Y0_2.a.
 */
package app.lock

import S6.Y0_2
import w6.i_2

fun currentThreadId() = Thread.currentThread().id

fun <T> ThreadLocal<T>.threadLocalValue(value: T): i_2.b_2 = Y0_2.a(this, value)
