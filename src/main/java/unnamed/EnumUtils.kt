package unnamed

/**
 * Enum helpers for values read from the server.
 */
object EnumUtils {

    /** The constant of that name, or the default for null or an unknown name. */
    @JvmStatic
    fun <E : Enum<E>> fromString(enumClass: Class<E>, name: String?, defaultValue: E): E =
        enumClass.enumConstants?.firstOrNull { it.name == name } ?: defaultValue
}
