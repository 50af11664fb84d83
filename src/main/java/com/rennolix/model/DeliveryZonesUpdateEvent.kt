/*
 * Event carrying a DeliveryZoneManager to its receivers.
 */
package com.rennolix.model

import com.rennolix.manager.DeliveryZoneManager

class DeliveryZonesUpdateEvent(val deliveryZone: DeliveryZoneManager): Event() {
}
