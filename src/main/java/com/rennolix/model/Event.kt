/*
 * Memberless open base class extended by event types such as DeliveryZonesUpdateEvent.
 */
package com.rennolix.model

open class Event()
