@file:JvmName("h")
package d

// Creates a lazily computed value guarded by a lock
public fun <T> a(initializer: () -> T): Lazy<T> = l(initializer)
