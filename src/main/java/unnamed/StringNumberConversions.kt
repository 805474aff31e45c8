package unnamed

/**
 * Shorthand for base-10 parsing.
 */
fun String.toIntOrNull(): Int? = toIntOrNull(radix = 10)

/**
 * Parses the string as an [Int] number and returns the result
 * or `null` if the string is not a valid representation of a number.
 *
 * Radix is used to determine in which system the [String] should be parsed.
 */
fun String.toIntOrNull(radix: Int): Int? {
    // The radix is checked before the empty-string test, so a bad radix is handled by checkRadix
    // even for "".
    checkRadix(radix)

    val length = this.length
    // An empty string parses to null.
    if (length == 0) return null

    var index: Int
    var isNegative = false
    var limit = -2147483647
    val firstChar = this[0]
    // '+' and '-' both sort below '0', so only a first character below '0' can be a sign. Any
    // other such character gives null.
    if (firstChar < '0') { // Possible leading "+" or "-"
        // A lone sign with no digits gives null.
        if (length == 1) return null

        index = 1
        if (firstChar == '-') {
            isNegative = true
            // Negatives may reach one further than positives: -2147483648 versus 2147483647.
            limit = Int.MIN_VALUE
        } else if (firstChar != '+') {
            return null
        }
    } else {
        index = 0
    }

    // The value is accumulated negatively so that Int.MIN_VALUE can be reached
    var result = 0
    // -Int.MAX_VALUE / 36; narrowed to the actual radix the first time it is crossed
    var limitBeforeMul = -59652323
    for (i in index until length) {
        val digit = digitOf(this[i], radix)
        if (digit < 0) return null
        // Any result at or above the radix-36 bound can be multiplied by any radix up to 36
        // without overflow. Once it is crossed, the exact limit / radix is computed. Crossing that
        // exact bound again means overflow.
        if (result < limitBeforeMul) {
            if (limitBeforeMul != -59652323) return null
            limitBeforeMul = limit / radix
            if (result < limitBeforeMul) {
                return null
            }
        }

        val next = result * radix
        // This tests next - digit < limit without overflowing, since limit is negative and digit
        // is not. For "2147483648": next = -2147483640 and limit + digit = -2147483639, so the
        // result is null.
        if (next < limit + digit) {
            return null;
        }

        result = next - digit;
    }

    // For "-128": 0, -1, -12, -128, returned unchanged. Without the sign, it is negated to 128.
    return if (isNegative) result else -result
}

/**
 * Parses the string as a signed [Long] number and returns the result
 * or `null` if the string is not a valid representation of a number.
 */
fun String.toLongOrNull(): Long? = toLongOrNull(radix = 10)

/**
 * Parses the string as a signed [Long] number and returns the result
 * or `null` if the string is not a valid representation of a number.
 *
 * Radix is used to determine in which system the [String] should be parsed.
 */
fun String.toLongOrNull(radix: Int): Long? {
    checkRadix(radix)

    val length = this.length
    if (length == 0) return null

    var index: Int
    var isNegative = false
    // Same scheme as the Int version, with Long bounds.
    var limit = -9223372036854775807L
    val firstChar = this[0]
    if (firstChar < '0') { // Possible leading "+" or "-"
        if (length == 1) return null

        index = 1
        if (firstChar == '-') {
            isNegative = true
            limit = Long.MIN_VALUE
        } else if (firstChar != '+') {
            return null
        }
    } else {
        index = 0
    }

    // The value is accumulated negatively so that Long.MIN_VALUE can be reached
    var result = 0L
    // -Long.MAX_VALUE / 36; narrowed to the actual radix the first time it is crossed
    var limitBeforeMul = -256204778801521550L
    for (i in index until length) {
        val digit = digitOf(this[i], radix)
        if (digit < 0) return null
        if (result < limitBeforeMul) {
            if (limitBeforeMul != -256204778801521550L) return null
            limitBeforeMul = limit / radix
            if (result < limitBeforeMul) {
                return null
            }
        }

        val next = result * radix
        if (next < limit + digit) {
            return null;
        }

        result = next - digit;
    }

    return if (isNegative) result else -result
}
