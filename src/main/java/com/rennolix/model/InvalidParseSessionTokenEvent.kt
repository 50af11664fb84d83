/*
 * Event that carries a nullable session token to its receivers.
 */
package com.rennolix.model

class InvalidParseSessionTokenEvent(val sessionToken: String?) : Event()
