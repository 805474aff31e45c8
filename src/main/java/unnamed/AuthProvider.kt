/*
 * Pairs each lowercase provider key with its SocialProvider constant, unknown included.
 */
package unnamed

enum class AuthProvider(val provider: SocialProvider) {
    plain(SocialProvider.PLAIN),
    vk(SocialProvider.VK),
    fb(SocialProvider.FACEBOOK),
    google(SocialProvider.GOOGLE),
    unknown(SocialProvider.UNKNOWN)
}
