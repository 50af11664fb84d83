/*
 * Defines an Event subtype with no fields or behaviour of its own.
 */
package com.rennolix.model

class ServicesInvalidatedEvent : Event()
