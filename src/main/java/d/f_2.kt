package d

/**
 * A value that is computed on first use.
 */
public interface f_2<out T> {
	public val value: T
}
