package unnamed

@Suppress("PropertyName")
internal object CoroutineContexts {

    @JvmStatic
    val Default: xQ = wQ.a()

    init {
        // ER.a is read here, its value is not kept
        @Suppress("UNUSED_VARIABLE")
        val dispatcher = ER.a
    }

    @JvmStatic
    val IO: xQ = sS.k.v0()

    /**
     * Read on every access, unlike Default and IO, which are fixed when the object is initialized.
     */
    @JvmStatic
    val Android: tR
        get() = ZR.b
}
