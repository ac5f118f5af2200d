/*
 * Extension that hands the receiver and the given throwable to d.u.b_2.a.
 */
@file:JvmName("b_2")
package d

public fun Throwable.a(exception: Throwable): Unit = d.u.b_2.a(this, exception)
