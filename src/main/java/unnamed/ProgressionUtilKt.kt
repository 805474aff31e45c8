/*
 * Computes the last element a stepped Int progression actually reaches, using a remainder that is
 * kept non-negative.
 */
package unnamed

/**
 * 返回`a`对`b`取余的结果，余数为负时再加上`b`。
 */
fun mod(a: Int, b: Int): Int {
    val mod = a % b
    return if (mod >= 0) mod else mod + b
}

/**
 * 返回`a`与`b`分别对`c`取模后之差再对`c`取模的结果。
 */
fun differenceModulo(a: Int, b: Int, c: Int): Int {
    return mod(mod(a, c) - mod(b, c), c)
}

/**
 * 如果`start`、`end`和`step`合法，则返回从`start`到`end`的步长为`step`的最后一个元素。
 */
fun progressionLastElement(start: Int, end: Int, step: Int): Int = when {
    // Example: start 1, end 10, step 4 gives differenceModulo(10, 1, 4) = (2 - 1) mod 4 = 1, so
    // the last element is 9 (1, 5, 9).
    step > 0 -> if (start >= end) end else end - differenceModulo(end, start, step)
    step < 0 -> if (start <= end) end else end + differenceModulo(start, end, -step)
    else -> throw IllegalArgumentException("Step is zero.")
}
