package d

/**
 * Marks a lazy value that is not computed yet.
 */
internal object o
