package d

import java.io.Serializable

/**
 * Holds two values, and equals, hashCode and copy come from the data class over both.
 */
public data class k<out A, out B>(
	public val e: A,
	public val f: B
) : Serializable {

	/**
	 * Returns string representation including both values.
	 */
	public override fun toString(): String = "($e, $f)"
}
