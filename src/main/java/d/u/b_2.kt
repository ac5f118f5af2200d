package d.u

/**
 * Platform helpers: records an exception as suppressed by another.
 */
internal object b_2 {
	fun a(cause: Throwable, exception: Throwable) {
		if (cause !== exception) cause.addSuppressed(exception)
	}
}
