package unnamed

/**
 * The masked licence key that BillingManager unmasks. Its bytes are not part of these sources, so
 * there is no key: billing runs on the store stand-in.
 */
object BillingKeyData {

    fun getEncodedKey(): ByteArray = ByteArray(0)
}
