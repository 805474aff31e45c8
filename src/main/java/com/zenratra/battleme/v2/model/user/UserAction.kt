/*
 * Each action owns a distinct single bit, so several can be combined into one Long mask.
 */
package com.zenratra.battleme.v2.model.user

enum class UserAction(val bit: Long) {
    SIGN_UP(0x00000001),
    LOGIN(0x00000002),
    CUSTOM_TRACK_UPLOADED(0x00000004),
    RECORD_TRACK_ATTEMPTED(0x00000008),
    EASY_MIX_ATTEMPTED(0x00000010),
    MASTERCLASS_ATTEMPTED(0x00000020),
    CAREER_SHOWN(0x00000040),
    TUTORIAL_SHOWN(0x00000080);

    companion object {
        /**
         * Returns null, not a default, when no constant name matches exactly.
         */
        fun from(name: String?): UserAction? {
            return UserAction.values().find { it.name == name }
        }
    }
}
