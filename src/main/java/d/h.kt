@file:JvmName("h")
package d

// Creates a lazily computed value guarded by a lock
public fun <T> a(initializer: () -> T): f_2<T> = l(initializer)
