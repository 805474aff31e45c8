/*
 * Holds a version whose parts each lie in 0..255, packed into one int as major<<16 | minor<<8 |
 * patch. Ordering, equality and hashing all use that packed code.
 */
package unnamed

class VersionNumber(val major: Int, val minor: Int, val patch: Int) : Comparable<VersionNumber> {
    private val code = pack(major, minor, patch)

    override fun compareTo(other: VersionNumber): Int {
        // Codes lie in 0..0xFFFFFF, so subtracting them cannot overflow; for example, 1.3.72 minus
        // 1.2.0 gives 256 + 72 = 328.
        return code - other.code
    }

    private fun pack(major: Int, minor: Int, patch: Int): Int {
        require(!(major < 0 || 255 < major || minor < 0 || 255 < minor || patch < 0 || 255 < patch)) {
            "Version components are out of range: $major.$minor.$patch"
        }

        return major shl 16 or (minor shl 8) or (patch)
    }

    // Two versions are equal when their packed codes match
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        val otherVersion = (other as? VersionNumber) ?: return false
        return code == otherVersion.code
    }

    override fun hashCode(): Int = code

    override fun toString() = "$major.$minor.$patch"

    companion object {
        @JvmField
        val CURRENT = VersionNumber(1, 3, 72)
    }
}
