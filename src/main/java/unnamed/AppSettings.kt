package unnamed

/**
 * Centralized application settings and state
 */
object AppSettings {

    @JvmStatic
    var sortOrder: AppScreen = AppScreen.N_A

    var filter: PurchaseSection = PurchaseSection.N_A

    var layout: ProductType = ProductType.N_A

    var premium: Boolean = false

    var contentSection: ContentSection = ContentSection.N_A

    /**
     * Unlike the other fields, payment state starts as PAID, not N_A.
     */
    var paymentState: PaymentState = PaymentState.PAID

    var version: Int = 0
}
