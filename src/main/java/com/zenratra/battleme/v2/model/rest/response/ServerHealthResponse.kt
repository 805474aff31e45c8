package com.zenratra.battleme.v2.model.rest.response

/**
 * Answer of the server health check; nothing in it is read, a successful call is the answer.
 */
class ServerHealthResponse
