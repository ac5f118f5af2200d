/*
 * Lazy value whose getter first reads volatile f without locking. Only while f still equals o does
 * it lock g (the given object or this), recheck, run the initializer, store the result and drop
 * the initializer.
 */
package d

import java.io.Serializable

internal class l<T>(
	initializer: () -> T,
	lockObject: Any? = null) : Lazy<T>, Serializable {
	private var e: (() -> T)? = initializer
	@Volatile private var f: Any? = o
	private val g = lockObject ?: this

	override val value: T
		get() {
			val _v1 = f
			if (_v1 !== o) {
				@Suppress("UNCHECKED_CAST")
				return _v1 as T
			}

			return synchronized(g) {
				val _v2 = f
				if (_v2 !== o) {
					@Suppress("UNCHECKED_CAST") (_v2 as T)
				} else {
					val typedValue = e!!()
					f = typedValue
					e = null
					typedValue
				}
			}
		}

	override fun isInitialized(): Boolean = f !== o

	override fun toString(): String = if (isInitialized()) value.toString() else "Lazy value not initialized yet."

}
