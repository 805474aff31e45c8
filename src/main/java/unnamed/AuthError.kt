package unnamed

/**
 * OTHER covers every failure that none of the other constants name.
 */
enum class AuthError {
    // логин не существует или не совпадает пароль
    NAME_OR_PASS,

    // пользователь с таким логином уже зарегистрирован
    USER_EXISTS,

    // пользователь с таким email уже зарегистрирован
    EMAIL_EXISTS,

    // превышен лимит регистраций
    REGISTRATION_LIMIT,

    // токен не действительный
    TOKEN_NOT_VALID,

    // ошибка при авторизации через соцсети
    SOCIAL_AUTH_ERROR,

    // all other errors
    OTHER

}
