package com.rennolix.model

import io.card.payment.CardType

class CreditCard {
    var id: String = ""
    var brand: String = ""
    var gift_card: Boolean = false
    var last4: String = ""

    /**
     * An empty brand gives UNKNOWN.
     */
    val cardType: CardType get() {
        return brand.toCardType()
    }
}

/**
 * Maps a card brand name to its card type; unknown or null brands give UNKNOWN.
 */
fun String?.toCardType(): CardType {
    if (this == null) {
        return CardType.UNKNOWN
    }
    // Upper-casing makes matching case-insensitive, and both "AMEX" and "AMERICAN EXPRESS" give
    // AMEX.
    return when (this.toUpperCase()) {
        "MASTERCARD" -> CardType.MASTERCARD
        "AMERICAN EXPRESS" -> CardType.AMEX
        "JCB" -> CardType.JCB
        "AMEX" -> CardType.AMEX
        "VISA" -> CardType.VISA
        "DISCOVER" -> CardType.DISCOVER
        else -> CardType.UNKNOWN
    }
}
