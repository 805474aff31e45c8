/*
 * Three request states: running, succeeded or failed.
 */
package com.zenratra.battleme.v2.model.rest

enum class Status {
    RUNNING,
    SUCCESS,
    FAILED
}
