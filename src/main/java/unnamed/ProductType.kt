package unnamed

/**
 * Enumerates the product kinds as fixed constants, N_A among them.
 */
enum class ProductType {
    PREMIUM, TO_HOT, TOURNAMENT, BENJIS, EXTRA_TRACK, CUSTOMIZATION, EXPERT, N_A
}
