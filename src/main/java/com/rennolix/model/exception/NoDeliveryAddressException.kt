/*
 * PreCheckoutException subtype with no message or fields; callers tell it apart by type.
 */
package com.rennolix.model.exception

class NoDeliveryAddressException : PreCheckoutException()
