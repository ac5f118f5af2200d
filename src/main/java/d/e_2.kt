/*
 * Immutable three-part version number packed into one Int, which alone drives equality, hashing
 * and ordering; toString prints the parts with dots.
 */
package d

public class e_2(
    private val f: Int,
    private val g: Int,
    private val h: Int) : Comparable<e_2> {

  private val e: Int = a(f, g, h)

  // Packs the three components into one comparable number
  private fun a(major: Int, minor: Int, patch: Int): Int {
    // Each part must be 0..255, otherwise IllegalArgumentException is thrown.
    require(!(major < 0 || major > 0xFF ||
        minor < 0 || minor > 0xFF ||
        patch < 0 || patch > 0xFF)) {
      "Version components are out of range: $major.$minor.$patch"
    }
    // Example: 1.3.61 packs to 65536 + 768 + 61 = 66365.
    return major shl 16 or (minor shl 8) or patch
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is e_2) return false

    return e == other.e
  }

  override fun hashCode(): Int = e

  override fun toString(): String = "$f.$g.$h"

  public override fun compareTo(other: e_2): Int = e - other.e

  public companion object a_2 {
    @JvmField
    val i_3: e_2 = e_2(1, 3, 61)
  }
}
